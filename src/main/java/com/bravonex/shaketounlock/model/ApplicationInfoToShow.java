/*
 * A mutable row for the apps list, filled through setters with the name, package, icon and
 * selection. toApplicationInfo turns it into the saved form and leaves out the icon and the flag.
 */
package com.bravonex.shaketounlock.model;

import android.graphics.drawable.Drawable;

/**
 * One row of the excluded-apps list.
 */
public class ApplicationInfoToShow {
    private String name;
    private String packageName;
    private Drawable icon;
    /**
     * True when the row's app is in the saved exclusion list. A tap flips it.
     */
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Copies only the name and package name, so the saved entry's equality follows the package
     * name.
     */
    public ApplicationInfo toApplicationInfo() {
        return new ApplicationInfo(name, packageName);
    }
}
