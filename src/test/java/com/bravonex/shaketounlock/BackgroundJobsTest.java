/*
 * Robolectric tests for work that runs without the settings screen: the ShakeAuto on and off
 * alarms, restart after the service is destroyed, start on boot or package replace, and the admin
 * receiver's declared policy. Alarms are driven through ShadowAlarmManager, and the main looper is
 * idled so queued broadcasts reach their receivers before each check. Services are not run; their
 * start and stop requests are read from ShadowApplication's queues.
 */
package com.bravonex.shaketounlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.bravonex.shaketounlock.funtion.ShakeAuto;
import com.bravonex.shaketounlock.recevice.AdminReceiver;
import com.bravonex.shaketounlock.service.UnlockService;
import com.bravonex.shaketounlock.ultis.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * context and app are the same application object. app is its shadow, which holds the started
     * and stopped service queues.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private SharePreferenceUtils pref;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // Reset comes first so that getInstance builds a fresh SharePreferenceUtils bound to this
        // test's context.
        TestSupport.reset();
        pref = SharePreferenceUtils.getInstance(context);
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void timedOnStartsAndOffStopsServiceEachRearmed() {
        // A time one minute in the past forces each alarm's next run onto the following day.
        // Example: at 10:30 the stored time is 1029, and after firing, the alarm must be back at
        // 10:29 but later than now.
        Calendar minuteAgo = Calendar.getInstance();
        minuteAgo.add(Calendar.MINUTE, -1);
        int time = minuteAgo.get(Calendar.HOUR_OF_DAY) * 100 + minuteAgo.get(Calendar.MINUTE);
        pref.setTimeOn(time);
        pref.setTimeOff(time);
        // Both alarms are armed directly, without going through the Auto switch.
        ShakeAuto.startAlarm(context);

        // The on alarm must store enable as true and request a start of UnlockService.
        fire(ShakeAuto.TIMEON);
        assertTrue(pref.getEnable());
        assertEquals(UnlockService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertRearmed(ShakeAuto.TIMEON, minuteAgo);

        // The off alarm reverses it, storing enable as false and requesting a stop of
        // UnlockService.
        fire(ShakeAuto.TIMEOFF);
        assertFalse(pref.getEnable());
        assertEquals(UnlockService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertRearmed(ShakeAuto.TIMEOFF, minuteAgo);
    }

    @Test
    public void destroyedServiceRestartsOnlyWhileEnabled() {
        // With enable not set, destroying the service must schedule no alarm and start nothing.
        ServiceController<UnlockService> disabled = Robolectric.buildService(UnlockService.class).create().startCommand(0, 1);
        disabled.destroy();
        // Idles the looper so any broadcast sent from onDestroy is delivered before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(app.getNextStartedService());

        // Both flags are set because each restart path below checks one of them.
        pref.setEnable(true);
        pref.setAuto(true);
        Robolectric.buildService(UnlockService.class).create().startCommand(0, 1).destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The restart broadcast reaches SensorReceiver, which starts the service again.
        assertEquals(UnlockService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        // The repeat alarm reaches AlarmRepeatReceiver, which starts it too while Auto is on.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UnlockService.class.getName(), app.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void upgradeOrBootStartsOnlyAnEnabledService() {
        // With enable not set after reset, boot must start nothing.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getNextStartedService());

        pref.setEnable(true);
        // The enabled case uses the package-replaced action, so both actions are covered by one
        // test.
        context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UnlockService.class.getName(), app.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void adminReceiverOffersForceLock() throws Exception {
        // Looks up the app's receiver for the admin-enabled action together with its metadata,
        // which DeviceAdminInfo parses for the declared policies. get(0) takes the first match.
        ResolveInfo receiver = context.getPackageManager().queryBroadcastReceivers(
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(context.getPackageName()),
                PackageManager.GET_META_DATA).get(0);
        DeviceAdminInfo info = new DeviceAdminInfo(context, receiver);
        assertEquals(AdminReceiver.class.getName(), info.getReceiverName());
        // The force-lock policy is what DevicePolicyManager.lockNow in ScreenHandler requires.
        assertTrue(info.usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));
    }

    /**
     * Fires the alarm that carries the extra, then idles so its broadcast is handled before
     * returning.
     */
    private void fire(String extra) {
        alarms.fireAlarm(alarmWith(extra));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * After a fire, the alarm with that extra must be scheduled again, later than now, at the same
     * hour and minute as at. Only the hour and minute fields are compared.
     */
    private void assertRearmed(String extra, Calendar at) {
        long triggerAt = alarmWith(extra).triggerAtTime;
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(triggerAt);
        assertTrue(triggerAt > System.currentTimeMillis());
        assertEquals(at.get(Calendar.HOUR_OF_DAY), next.get(Calendar.HOUR_OF_DAY));
        assertEquals(at.get(Calendar.MINUTE), next.get(Calendar.MINUTE));
    }

    /**
     * Finds the scheduled alarm whose saved intent has the boolean extra set to true. It throws
     * AssertionError when none matches, so a missing alarm fails with a clear message.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmWith(String extra) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getBooleanExtra(extra, false)) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm with " + extra);
    }
}
