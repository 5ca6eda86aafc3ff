/*
 * Tests LockActivity, with ShadowLockNow counting lockNow calls. With admin already active, the
 * activity locks once and finishes. Without admin, it asks through ACTION_ADD_DEVICE_ADMIN naming
 * AdminReceiver, locks on an OK result, and on a canceled result shows a toast and finishes. setUp
 * resets the count so each test starts from zero.
 */
package com.bravonex.shaketounlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import com.bravonex.shaketounlock.recevice.AdminReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLockNow.class)
public class LockActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void withAdminLocksAndCloses() {
        // Admin is granted before setupActivity because the lock is already expected right after
        // setup.
        TestSupport.grantAdmin();
        LockActivity activity = Robolectric.setupActivity(LockActivity.class);
        assertEquals(1, ShadowLockNow.locks);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAdminAsksThenLocksWhenGrantedAndClosesWhenRefused() {
        LockActivity activity = Robolectric.setupActivity(LockActivity.class);
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.intent.getAction());
        assertEquals(new ComponentName(activity, AdminReceiver.class),
                ask.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // Nothing may be locked while the admin request is still pending.
        assertEquals(0, ShadowLockNow.locks);

        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(1, ShadowLockNow.locks);

        // The same activity then gets a canceled result, so the refusal path is checked after the
        // granted one.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Activate administrator not successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
