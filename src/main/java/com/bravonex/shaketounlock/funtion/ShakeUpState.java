/*
 * Process-wide singleton that answers the questions the unlock logic asks about device state:
 * screen on, device-admin active, orientation, ongoing call, and whether the foreground app is one
 * the user excluded. The excluded apps are a Gson-serialized list under "apps_list2" in the
 * "data_app" preferences, loaded in the constructor and reloaded by refreshListExcludeApp. Finding
 * the foreground app uses usage statistics when usage access is granted, and the first running
 * process on older releases.
 */
package com.bravonex.shaketounlock.funtion;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravonex.shaketounlock.model.ApplicationInfo;
import com.bravonex.shaketounlock.recevice.AdminReceiver;
import com.bravonex.shaketounlock.recevice.CallStateReceiver;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ShakeUpState{
    /**
     * Created lazily by the first getInstance call; the context passed then is kept for the
     * process's lifetime and later arguments are ignored.
     */
    private static ShakeUpState INSTANCE;
    private static Context context ;
    String listAppStr;

    SharedPreferences pre;
    SharedPreferences.Editor editor;
    /**
     * Becomes null when nothing is stored under "apps_list2", because Gson returns null for a null
     * JSON string; readers check for null.
     */
    private ArrayList<ApplicationInfo> selectedAppsList = new ArrayList<>();
    private ShakeUpState(Context context){
        this.context = context;
        pre = this.context.getSharedPreferences("data_app",
                Context.MODE_PRIVATE);
        editor = pre.edit();
        listAppStr = pre.getString("apps_list2", null);
        Type type= new TypeToken<ArrayList<ApplicationInfo>>() {
        }.getType();
        this.selectedAppsList = new Gson().fromJson(listAppStr, type);
    }

    public static ShakeUpState getInstance(Context context){
        if (INSTANCE == null){
            INSTANCE = new ShakeUpState(context);
        }
        return INSTANCE;
    }
    public final boolean isScreenOn() {
        return ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    public final boolean isLockScreenAdmin() {
        // True only while AdminReceiver is an active device administrator.
        DevicePolicyManager devicePolicyManager=(DevicePolicyManager) this.context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return devicePolicyManager.isAdminActive(new ComponentName(this.context, AdminReceiver.class));
    }

    public final boolean isPortrait() {
        int orientation = this.context.getResources().getConfiguration().orientation;
        // An undefined orientation is treated as portrait.
        return orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_UNDEFINED;
    }

    public final boolean isOngoingCall() {
        return CallStateReceiver.Companion.isOngoingCall();
    }

    /**
     * Releases before Lollipop have no usage-access op, so the answer there is true.
     */
    public final boolean isUsageAccessAllowed(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean granted = false;
            try {
                AppOpsManager appOpsManager = (AppOpsManager) this.context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats",
                        android.os.Process.myUid(), this.context.getPackageName());
                // MODE_DEFAULT means the app op defers to the permission grant, so the
                // PACKAGE_USAGE_STATS permission decides.
                if (mode == AppOpsManager.MODE_DEFAULT) {
                    granted = (context.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
                } else {
                    granted = (mode == AppOpsManager.MODE_ALLOWED);
                }

            } catch (Throwable throwable) {

            }
            // Any exception while checking leaves granted at false.
            return granted;
        } else {
            return true;
        }
    }


    /**
     * Gives "" when usage access is missing or the stats query returns null, null when the query
     * returns an empty list, and a package name otherwise.
     */
    private final String getForegroundPackageName() {
        String currentApp="";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isUsageAccessAllowed()) {
               UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                // The window below is 1000 * 1000 ms = 1000 seconds back from now.
                long time = System.currentTimeMillis();
                // We get usage stats for the last 1000 seconds
                List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
                // Sort the stats by the last time used

                if (stats != null) {

                    // Keyed by last-used time, so lastKey picks the most recent app; entries with
                    // equal times overwrite one another, and the one read later wins.
                    SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                    for (UsageStats usageStats : stats) {
                        mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                    }

                    if (mySortedMap.isEmpty()) {
                        return null;
                    }else {
                        currentApp=mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                    }
                }


            }
        } else {
            ActivityManager.RunningAppProcessInfo appProcessInfo;

            ActivityManager mActivityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);

                List<ActivityManager.RunningAppProcessInfo> appList = mActivityManager.getRunningAppProcesses();
                // On older releases the first entry of the running-process list is taken as the
                // foreground app.
                appProcessInfo = appList.get(0);
                currentApp=appProcessInfo.processName;
        }
        return currentApp;
    }
    /**
     * Exact package-name match against the saved list; a null or "" foreground name matches
     * nothing, so the answer is false.
     */
    public final boolean isExcludedAppInForeground() {
        String appInForeground = this.getForegroundPackageName();
        Log.e("shaketounlock","appInForeground-->"+appInForeground);
        if(this.selectedAppsList != null && this.selectedAppsList.size()>0) {
            for(ApplicationInfo f: this.selectedAppsList){
                if(f.getPackageName().equals(appInForeground)){
                    Log.e("shaketounlock","appInForeground-->"+f.getPackageName()+"--->"+true);
                    return true;
                }
            }
        }
        return false;
    }

/**
 * Call this after the excluded list is saved elsewhere, because the singleton otherwise keeps the
 * list read at construction. If parsing throws, the previous list stays in place.
 */
public void refreshListExcludeApp(){
        try {
            pre = this.context.getSharedPreferences("data_app",
                    Context.MODE_PRIVATE);
            editor = pre.edit();
            listAppStr = pre.getString("apps_list2", null);
            Type type = new TypeToken<ArrayList<ApplicationInfo>>() {
            }.getType();
            this.selectedAppsList = new Gson().fromJson(listAppStr, type);
        }catch (Exception e){

        }
}

}
