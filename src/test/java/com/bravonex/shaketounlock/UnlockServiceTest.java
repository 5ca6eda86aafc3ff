/*
 * Robolectric tests for UnlockService that feed fake accelerometer and proximity readings through
 * the shadow sensor manager and check the outcome: a screen-off lock is counted by
 * ShadowLockNow.locks, and a wake shows up as a new held wake lock from ShadowPowerManager. setUp
 * resets shared test state, grants admin, turns locking on, registers both sensors with the screen
 * on, and only then starts the service, so its listeners find the sensors.
 */
package com.bravonex.shaketounlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.bravonex.shaketounlock.service.UnlockService;
import com.bravonex.shaketounlock.ultis.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLockNow.class)
public class UnlockServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
    /**
     * Set in setUp; tests send events through it and count the service's registered listeners.
     */
    private ShadowSensorManager sensors;
    private UnlockService service;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.grantAdmin();
        SharePreferenceUtils.getInstance(context).setLock(true);
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        sensors.addSensor(proximity);
        // With the screen interactive, a strong shake locks instead of waking.
        setScreenOn(true);
        // Calling create and then startCommand (flags 0, start id 1) registers the sensor
        // listeners and posts the foreground notification checked in the first test.
        service = Robolectric.buildService(UnlockService.class).create().startCommand(0, 1).get();
    }

    @Test
    public void shakeLocksScreenOnAndWakesScreenOffWithNotification() throws InterruptedException {
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        shake(25); // 25 - g is under the default threshold of 100 - 80
        assertEquals(0, ShadowLockNow.locks);
        shake(40);
        // A 40 reading crosses the threshold, so the first lock is counted.
        assertEquals(1, ShadowLockNow.locks);

        setScreenOn(false);
        // Kept so a wake can be detected as a different wake lock being the latest.
        PowerManager.WakeLock before = ShadowPowerManager.getLatestWakeLock();
        shake(40);
        assertNotSame(before, ShadowPowerManager.getLatestWakeLock());
        assertEquals(true, ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void pocketBlocksLockAndWake() throws InterruptedException {
        // A proximity value of 0 puts the service in the covered state this test calls a pocket,
        // which must stop both the lock and the wake that follow.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(proximity).setValues(new float[]{0}).setTimestamp(1).build(), proximity);
        shake(40);
        setScreenOn(false);
        PowerManager.WakeLock before = ShadowPowerManager.getLatestWakeLock();
        shake(40);
        assertEquals(0, ShadowLockNow.locks);
        // The same latest wake lock means the off-screen shake acquired none.
        assertSame(before, ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void excludedAppInForegroundOrLandscapeBlocksLock() throws InterruptedException {
        TestSupport.setUsageAccess(AppOpsManager.MODE_ALLOWED);
        ManagerAppsActivityTest.installLauncherApp("Maps", "maps.app");
        // Saves Maps as an excluded app in the JSON list under the preference file and key the
        // service reads.
        context.getSharedPreferences("data_app", Context.MODE_PRIVATE).edit()
                .putString("apps_list2", "[{\"name\":\"Maps\",\"packageName\":\"maps.app\"}]").commit();
        TestSupport.foreground("maps.app", 1000);
        shake(40);
        assertEquals(0, ShadowLockNow.locks);

        // With a non-excluded app in front, only landscape can block the next shake.
        TestSupport.foreground("other.app", 500);
        RuntimeEnvironment.setQualifiers("+land");
        shake(40);
        assertEquals(0, ShadowLockNow.locks);
        // The land setting allows locking in landscape, so the third shake gets through.
        SharePreferenceUtils.getInstance(context).setLand(true);
        shake(40);
        assertEquals(1, ShadowLockNow.locks);
    }

    @Test
    public void callsBlockLockUntilIdle() throws InterruptedException {
        callState(TelephonyManager.EXTRA_STATE_RINGING);
        shake(40);
        // Both ringing and off-hook must block; the count stays 0 until the idle state arrives.
        callState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        shake(40);
        assertEquals(0, ShadowLockNow.locks);
        callState(TelephonyManager.EXTRA_STATE_IDLE);
        shake(40);
        assertEquals(1, ShadowLockNow.locks);
    }

    @Test
    public void secondStartKeepsOneSetOfListenersAndDestroyReleasesWakeLock() {
        // A second start with a null intent must not register again: two listeners means one per
        // sensor.
        service.onStartCommand(null, 0, 2);
        assertEquals(2, sensors.getListeners().size());
        service.onDestroy();
        assertEquals(0, sensors.getListeners().size());
        // The wake lock still held at shutdown is released by onDestroy.
        assertEquals(false, ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Waits out ShakeEventListen's 500 ms pause after a shake, which runs on the real clock. */
    private void shake(float x) throws InterruptedException {
        Thread.sleep(600);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, 0, 0}).setTimestamp(1).build(), accelerometer);
    }

    private void setScreenOn(boolean on) {
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
    }

    private void callState(String state) {
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        // Runs the queued broadcast on the main looper so the service sees the call state before
        // the next shake.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
