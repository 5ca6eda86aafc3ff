/*
 * Turns accelerometer readings into shake events for an OnShakeListener, using a threshold taken
 * from the sensitivity preference.
 */
package com.bravonex.shaketounlock.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.bravonex.shaketounlock.ultis.SharePreferenceUtils;

public class ShakeEventListen implements SensorEventListener {
    long mLastShakeTime = 0;
    Context mContext;
    private long mShakeTimestamp;
    private static final int SHAKE_SLOP_TIME_MS = 1000;
    private OnShakeListener mShakeEvent;

    public ShakeEventListen(OnShakeListener shakeEvent, Context context) {
        mContext = context;
        mShakeEvent = shakeEvent;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long curTime = System.currentTimeMillis();
        // Readings within 500 ms of the last reported shake are dropped, since mLastShakeTime
        // moves only when a shake fires.
        if ((curTime - mLastShakeTime) > 500) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // Subtracting gravity leaves about zero at rest; for example (20, 5, 3) gives
            // sqrt(434) ≈ 20.83, minus 9.81 ≈ 11.02.
            double lastShake = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2)) - SensorManager.GRAVITY_EARTH;
            // A higher sensitivity lowers the threshold: at 85 it is 15, so the 11.02 reading
            // above is not a shake.
            if (lastShake > 100 - SharePreferenceUtils.getInstance(mContext).getSensitive()) {
                mLastShakeTime = curTime;
                mShakeEvent.onShake();
            }

        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    public interface OnShakeListener {
        public void onShake();
    }


}
