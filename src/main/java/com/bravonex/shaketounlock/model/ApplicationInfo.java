/*
 * A plain value with a display name and package name, which Gson reads and writes through the
 * fields.
 */
package com.bravonex.shaketounlock.model;

/**
 * One excluded app as saved with Gson under "apps_list2"; two entries with the same package name
 * are equal.
 */
public class ApplicationInfo {
    private String name;
    private String packageName;

    public ApplicationInfo(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        // The name is ignored. A null packageName on this side would throw NullPointerException.
        return o instanceof ApplicationInfo && packageName.equals(((ApplicationInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, which hash sets and maps need to treat equal
        // entries as one.
        return packageName.hashCode();
    }
}
