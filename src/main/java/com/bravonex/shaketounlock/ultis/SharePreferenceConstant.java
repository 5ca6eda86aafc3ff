/*
 * Holds the preference file name and key strings shared by the preference helper.
 */
package com.bravonex.shaketounlock.ultis;

public class SharePreferenceConstant {
    public static final String KEY_DATA = "data_app";
    public static final String KEY_APPS_LIST = "apps_list2";
    public static final String LANGUAGE = "language";
}
