/*
 * Swaps DevicePolicyManager.lockNow for a counter, so tests can check that a lock was requested
 * without a real device policy.
 */
package com.bravonex.shaketounlock;

import android.app.admin.DevicePolicyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/** Counts DevicePolicyManager.lockNow calls, which Robolectric does not record. */
@Implements(DevicePolicyManager.class)
public class ShadowLockNow extends ShadowDevicePolicyManager {
    /**
     * Static, because Robolectric creates the shadow instance itself. It is shared across tests,
     * which is why TestSupport.reset sets it back to 0.
     */
    static int locks;

    @Implementation
    protected void lockNow() {
        locks++;
    }
}
