/*
 * Wraps two system calls. turnOffScreen locks the device through DevicePolicyManager, and
 * turnOnScreen wakes it with a short wake lock. getInstance returns a new object holding the given
 * context each time, so callers share no state.
 */
package com.bravonex.shaketounlock.funtion;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * Locks the screen through device admin (the force-lock policy AdminReceiver holds) and wakes it
 * with a wake lock.
 */
public class ScreenHandler {
    private Context context;

    private ScreenHandler(Context context) {
        this.context = context;
    }

    public static ScreenHandler getInstance(Context context) {
        return new ScreenHandler(context);
    }

    public void turnOffScreen() {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // lockNow works only while the app is an active device admin with the force-lock policy.
        // Otherwise the platform throws a SecurityException.
        devicePolicyManager.lockNow();
    }

    /**
     * The wake lock turns the screen on and is released after 3 s; the screen then stays on for
     * the usual timeout.
     */
    public void turnOnScreen() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "SHAKEUNLOCK:on");
        // The timeout releases the lock by itself, so no release call is needed and the lock
        // cannot be left held.
        wakeLock.acquire(3000);
    }
}
