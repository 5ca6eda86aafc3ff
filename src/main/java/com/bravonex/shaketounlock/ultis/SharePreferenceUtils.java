/*
 * Stores the app's settings in one private SharedPreferences file named by KEY_DATA and hands them
 * out through a single shared instance. Each getter reads one key with a hard-coded default, so a
 * key that was never written yields that default instead of failing. Each setter writes through
 * the one Editor made in the constructor and commits at once, so the value is on disk before the
 * setter returns. The saved app list is read back by decoding a JSON string with Gson.
 */
package com.bravonex.shaketounlock.ultis;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravonex.shaketounlock.model.ApplicationInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SharePreferenceUtils {
    private SharedPreferences pre;
    private SharedPreferences.Editor editor;
    /**
     * Created lazily by getInstance; the Context given on the first call is the one kept from then
     * on.
     */
    private static SharePreferenceUtils instance;
    private Context mContext;

    private SharePreferenceUtils(Context context) {
        mContext = context;
        pre = context.getSharedPreferences(
                SharePreferenceConstant.KEY_DATA, Context.MODE_PRIVATE);
        // One Editor is reused by every setter; a put is only persisted by the commit after it, so
        // a setter without commit would leave its change pending until some other setter commits.
        editor = pre.edit();
    }

    /**
     * Later calls ignore their context argument and return the instance built on the first call.
     */
    public static SharePreferenceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SharePreferenceUtils(context);
        }
        return instance;
    }

    public String getLanguage() {
        // Falls back to "en" when no language has been saved.
        return pre.getString(SharePreferenceConstant.LANGUAGE, "en");
    }

    public void saveLanguage(String lang) {
        editor.putString(SharePreferenceConstant.LANGUAGE, lang);
        editor.commit();
    }

    /**
     * Reading also clears the flag: the first call on a fresh install returns true and stores
     * false, so every later call, even in the same run, returns false; call it once and keep the
     * result.
     */
    public boolean getFirstRun() {
        boolean flagFirst = pre.getBoolean("first_run_app", true);
        if (flagFirst) {
            editor.putBoolean("first_run_app", false);
            editor.commit();
        }
        return flagFirst;
    }

    /**
     * Returns an empty list when nothing is stored under KEY_APPS_LIST; otherwise Gson rebuilds
     * the list from the stored JSON string.
     */
    public ArrayList<ApplicationInfo> getAppList() {
        ArrayList<ApplicationInfo> appList = new ArrayList<>();
        // The anonymous TypeToken subclass keeps the generic type ArrayList<ApplicationInfo>,
        // which a plain class literal loses to erasure, so Gson can build ApplicationInfo
        // elements.
        Type type = new TypeToken<ArrayList<ApplicationInfo>>() {
        }.getType();
        String json = pre.getString(SharePreferenceConstant.KEY_APPS_LIST, null);
        if (json != null) {
            Gson gson = new Gson();
            appList = gson.fromJson(json, type);
        }
        return appList;
    }

    /**
     * This getter and the ones below return their stated default until the matching setter has run
     * once.
     */
    public boolean getEnable() {
        return pre.getBoolean("Enable", false);
    }

    public int getSensitive() {
        return pre.getInt("Sensitive", 80);
    }

    public boolean getUnlock() {
        return pre.getBoolean("Unlock", true);
    }

    public boolean getPocket() {
        return pre.getBoolean("Pocket", true);
    }

    public boolean getLock() {
        return pre.getBoolean("Lock", false);
    }

    public boolean getLand() {
        return pre.getBoolean("Land", false);
    }

    public boolean getVibrate() {
        return pre.getBoolean("Vibrate", false);
    }

    public boolean getNotification() {
        return pre.getBoolean("Notification", true);
    }

    public boolean getAuto() {
        return pre.getBoolean("Auto", false);
    }

    /**
     * TimeOn and TimeOff are plain ints with defaults 600 and 2300; nothing here checks their
     * range or their order.
     */
    public int getTimeOn() {
        return pre.getInt("TimeOn", 600);
    }

    public int getTimeOff() {
        return pre.getInt("TimeOff", 2300);
    }

    /**
     * commit writes synchronously and returns whether it succeeded; that result is dropped here
     * and in every setter below.
     */
    public void setEnable(boolean isCheck) {
        editor.putBoolean("Enable", isCheck);
        editor.commit();
    }

    public void setSensitive(int value) {
        editor.putInt("Sensitive", value);
        editor.commit();
    }

    public void setUnlock(boolean isCheck) {
        editor.putBoolean("Unlock", isCheck);
        editor.commit();
    }

    public void setPocket(boolean isCheck) {
        editor.putBoolean("Pocket", isCheck);
        editor.commit();
    }

    public void setLock(boolean isCheck) {
        editor.putBoolean("Lock", isCheck);
        editor.commit();
    }

    public void setLand(boolean isCheck) {
        editor.putBoolean("Land", isCheck);
        editor.commit();
    }

    public void setVibrate(boolean isCheck) {
        editor.putBoolean("Vibrate", isCheck);
        editor.commit();
    }

    public void setNotification(boolean isCheck) {
        editor.putBoolean("Notification", isCheck);
        editor.commit();
    }

    public void setAuto(boolean isCheck) {
        editor.putBoolean("Auto", isCheck);
        editor.commit();
    }

    public void setTimeOn(int value) {
        editor.putInt("TimeOn", value);
        editor.commit();
    }

    public void setTimeOff(int value) {
        editor.putInt("TimeOff", value);
        editor.commit();
    }

    public boolean getGuide() {
        return pre.getBoolean("Guide", true);
    }

    public void setGuide(boolean isCheck) {
        editor.putBoolean("Guide", isCheck);
        editor.commit();
    }

    /**
     * Written under "Screenon", the same key getTimeScreenOn reads with default 2.
     */
    public void setTimeScreenOn(int value) {
        editor.putInt("Screenon", value);
        editor.commit();
    }

    public int getTimeScreenOn() {
        return pre.getInt("Screenon", 2);
    }
}
