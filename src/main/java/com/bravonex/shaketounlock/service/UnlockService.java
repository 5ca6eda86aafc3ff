/*
 * Runs in the background, holding a partial wake lock, and acts on shakes reported by a
 * ShakeEventListen on the accelerometer. With the screen on, a shake turns it off when all option
 * checks pass; with the screen off, a shake turns it on if the unlock option is set. A proximity
 * listener sets flagPocket, which suppresses both actions while the sensor is covered and the
 * pocket option is on. onCreate must run before onStartCommand, which builds and registers the
 * listeners; onDestroy and onTaskRemoved schedule a restart through AlarmFun.neverEnding while the
 * enabled preference is true.
 */
package com.bravonex.shaketounlock.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bravonex.shaketounlock.MainActivity;
import com.bravonex.shaketounlock.R;
import com.bravonex.shaketounlock.RepeatService.AlarmFun;
import com.bravonex.shaketounlock.funtion.ScreenHandler;
import com.bravonex.shaketounlock.funtion.ShakeUpState;
import com.bravonex.shaketounlock.ultis.SharePreferenceUtils;

public class UnlockService extends Service implements SensorEventListener {
    /**
     * Delay in milliseconds before the shake listener is unregistered and registered again after
     * the screen goes off.
     */
    public static final int SCREEN_OFF_RECEIVER_DELAY = 500;
    public static final int SCREEN_ON_RECEIVER_DELAY = 500;
    Handler mHandler;
    private DevicePolicyManager mDevicePolicyManager;
    private ShakeEventListen mShakeEventListen;
    SensorManager mSensorManagerShake;
    SensorManager mSensorManagerProxi;
    private SensorEventListener mProximityListen;
    private Sensor mSensorShake;
    private Sensor mSensorProxi;
    private SensorEventListener mSensorEventListener;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Written only by the proximity listener; true while the sensor is covered and the pocket
     * option is on, and then every shake is ignored.
     */
    boolean flagPocket = false;
    /**
     * True allows a shake to turn the screen off. It is cleared after each turn-off and set again
     * by the screen-on timer, so one shake cannot turn the screen off again straight after it
     * comes back on.
     */
    boolean flagLock = true;

    @Override
    public void onCreate() {
        super.onCreate();
        mSensorManagerShake = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Both fields hold the same system service; keeping them apart only pairs each
        // registration with its own listener.
        mSensorManagerProxi = (SensorManager) getSystemService(SENSOR_SERVICE);
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Created here, acquired in onStartCommand and released in onDestroy, it keeps the CPU
        // running so the listeners can still be called with the screen off.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SHAKEUNLOCK");
        mSensorShake = mSensorManagerShake.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorProxi = mSensorManagerProxi.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off broadcasts are only delivered to receivers registered at runtime, so
        // this receiver lives and dies with the service.
        registerReceiver(mReceiver, filter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        unregisterShakeListener();
                        registerShakeListener();
                        Log.e("delayshake", "unregisterShakeListener and registerShakeListener ");
                    }
                };
                // A Handler built with no arguments uses the current thread's looper, so the task
                // runs on the thread that received the broadcast, after the delay.
                Handler handler = new Handler();
                handler.postDelayed(task, SCREEN_OFF_RECEIVER_DELAY);
            }
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        flagLock = true;
                    }
                };
                Handler handler = new Handler();
                // getTimeScreenOn is read in seconds and converted to milliseconds, so 3 gives
                // 3000 ms during which a shake cannot turn the screen off.
                handler.postDelayed(task, SharePreferenceUtils.getInstance(UnlockService.this).getTimeScreenOn() * 1000);
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start replaces the listeners, so the previous ones are unregistered first.
        unregisterShakeListener();
        // The old proximity listener must be unregistered before the field is replaced, or it
        // would stay registered with no reference left to remove it.
        mSensorManagerProxi.unregisterListener(mProximityListen);
        // Each start builds a fresh shake detector, so its debounce time starts again from zero.
        mShakeEventListen = new ShakeEventListen(new OnShakeScreen(), this);
        mProximityListen = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                Sensor sensor = sensorEvent.sensor;
                if (SharePreferenceUtils.getInstance(UnlockService.this).getPocket()) {
                    if (sensor.getType() == Sensor.TYPE_PROXIMITY) {
                        // Proximity values are distances in centimetres, so under 1 is treated as
                        // covered, as when the phone is in a pocket.
                        if (sensorEvent.values[0] < 1) {
                            flagPocket = true;
                        } else {
                            flagPocket = false;
                        }
                    } else {
                        flagPocket = false;
                    }
                } else {
                    flagPocket = false;
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
            }
        };
        registerShakeListener();
        // The proximity sensor uses the normal rate, slower than the UI rate used for the
        // accelerometer, since only near or far matters.
        mSensorManagerProxi.registerListener(mProximityListen, mSensorProxi, SensorManager.SENSOR_DELAY_NORMAL);
        // The wake lock is reference counted, so acquiring it again on a repeated start would
        // leave it held after the single release in onDestroy.
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        // The foreground notification is shown only when the notification preference is set, which
        // AlarmReceiver does before a foreground start.
        if (SharePreferenceUtils.getInstance(this).getNotification()) {
            startInForeground();
        }
        // START_STICKY asks the system to recreate the service after killing it for memory.
        return START_STICKY;
    }

    private void unregisterShakeListener() {
        mSensorManagerShake.unregisterListener(mShakeEventListen);
    }

    private void registerShakeListener() {
        mSensorManagerShake.registerListener(mShakeEventListen, mSensorShake, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        unregisterShakeListener();
        mWakeLock.release();
        mSensorManagerProxi.unregisterListener(mProximityListen);
        // The enabled check lets a deliberate stop, which clears the preference first, end the
        // service for good.
        if (SharePreferenceUtils.getInstance(this).getEnable()) {
            AlarmFun.neverEnding(this);
        }
        super.onDestroy();
    }

    /**
     * Schedules a restart of the service while the feature is enabled.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (SharePreferenceUtils.getInstance(this).getEnable()) {
            AlarmFun.neverEnding(this);
        }
        super.onTaskRemoved(rootIntent);
    }

    /**
     * The service itself is never passed to registerListener, so this callback and
     * onAccuracyChanged stay empty; sensor events go to mShakeEventListen and mProximityListen.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

    }

    class OnShakeScreen implements ShakeEventListen.OnShakeListener {
        @Override
        public void onShake() {
            // A covered proximity sensor blocks both turning the screen off and turning it on.
            if (!flagPocket) {
                if (ShakeUpState.getInstance(UnlockService.this).isScreenOn()) {
                    if (flagLock == true) {
                        // When the lock option is off this is false, so a shake never turns the
                        // screen off.
                        boolean isStartAllowedByWaveOrLock = SharePreferenceUtils.getInstance(UnlockService.this).getLock() ?
                                ShakeUpState.getInstance(UnlockService.this).isLockScreenAdmin() : false;


                        // The landscape option allows any orientation; without it only portrait
                        // allows turning the screen off.
                        boolean isStartAllowedByOrientation = SharePreferenceUtils.getInstance(UnlockService.this).getLand() ?
                                true : ShakeUpState.getInstance(UnlockService.this).isPortrait();

                        boolean isStartAllowedByNoOngoingCall = !ShakeUpState.getInstance(UnlockService.this).isOngoingCall();

                        boolean isStartAllowedByNoExcludedApp = !ShakeUpState.getInstance(UnlockService.this).isExcludedAppInForeground();

                        // The screen is turned off only when all four conditions hold.
                        boolean startLockingScreen = isStartAllowedByWaveOrLock
                                && isStartAllowedByOrientation
                                && isStartAllowedByNoOngoingCall
                                && isStartAllowedByNoExcludedApp;

                        Log.e("SHAKEUNLOCK", "startAllowedByWaveOrLockModes " +
                                String.valueOf(isStartAllowedByWaveOrLock));
                        Log.e("SHAKEUNLOCK", "startAllowedByOrientation " +
                                String.valueOf(isStartAllowedByOrientation));
                        Log.e("SHAKEUNLOCK", "startAllowedByNoOngoingCall " +
                                String.valueOf(isStartAllowedByNoOngoingCall));
                        Log.e("SHAKEUNLOCK", "startAllowedByNoExcludedApp " +
                                String.valueOf(isStartAllowedByNoExcludedApp));

                        if (startLockingScreen) {
                            Log.d("shakshake", "Tat man hinh");
                            ScreenHandler.getInstance(UnlockService.this).turnOffScreen();
                            // Cleared here and set back only by the screen-on timer, so further
                            // shakes do nothing until the screen has been on for the configured
                            // time.
                            flagLock = false;
                        }
                    }
                } else {
                    // When the screen is off, a shake turns it on only if the unlock option is
                    // set. flagLock is not consulted here.
                    if (SharePreferenceUtils.getInstance(UnlockService.this).getUnlock()) {
                        ScreenHandler.getInstance(UnlockService.this).turnOnScreen();
                    }
                    Log.d("shakshake", "Mo man hinh");
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    private void startInForeground() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // A tap on the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Notification notification = null;
        // The app name string is used both as the builder's channel ID and as the channel created
        // below, so the two must stay equal.
        NotificationCompat.Builder ntfBuilder = new NotificationCompat.Builder(this, getResources().getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("is Enabled")
                .setTicker("TICKER")
                .setContentIntent(pendingIntent);
        notification = ntfBuilder.build();
        // Notification channels exist only from Android 8, so older versions use the builder's
        // settings alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = getResources().getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getResources().getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription("is Enabled");

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

        }
        // The notification ID passed to startForeground must not be 0; 1 is used for this
        // service's single notification.
        startForeground(1,notification);
    }
}
