/*
 * Helpers shared by the tests. reset clears the app singletons and the lock counter. The other
 * helpers set platform state through Robolectric shadows: usage access through AppOps, an active
 * admin through DevicePolicyManager, and usage stats that make a package look recently used. Call
 * reset in setUp before anything fetches SharePreferenceUtils or ShakeUpState.
 */
package com.bravonex.shaketounlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Process;

import com.bravonex.shaketounlock.funtion.ShakeUpState;
import com.bravonex.shaketounlock.recevice.AdminReceiver;
import com.bravonex.shaketounlock.ultis.SharePreferenceUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

/** Shared test set-up; reset() drops the app's singletons, which would keep an earlier test's context. */
final class TestSupport {
    static void reset() {
        // The field names must match the static fields in those classes exactly. Reflection fails
        // only at run time if they are renamed.
        ReflectionHelpers.setStaticField(SharePreferenceUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(ShakeUpState.class, "INSTANCE", null);
        // Also zeroes the lockNow counter so counts do not carry over between tests.
        ShadowLockNow.locks = 0;
    }

    static void setUsageAccess(int mode) {
        Context context = RuntimeEnvironment.getApplication();
        // Sets the GET_USAGE_STATS mode for this app's uid and package. MainActivityTest switches
        // between MODE_IGNORED and MODE_ALLOWED.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), mode);
    }

    static void grantAdmin() {
        Context context = RuntimeEnvironment.getApplication();
        // Marks AdminReceiver as an active admin, which LockActivityTest uses for the case where
        // admin is already granted.
        shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(context, AdminReceiver.class));
    }

    /** Makes packageName the latest used app, msAgo before now. */
    static void foreground(String packageName, long msAgo) {
        // Example: msAgo 1000 puts the first, last and last-used times at one second before now,
        // recorded as a daily interval entry.
        long time = System.currentTimeMillis() - msAgo;
        shadowOf((UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(packageName).setFirstTimeStamp(time).setLastTimeStamp(time)
                        .setLastTimeUsed(time).build());
    }
}
