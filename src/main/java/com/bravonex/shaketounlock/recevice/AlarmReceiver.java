/*
 * Starts or stops UnlockService when a scheduled alarm broadcast arrives, chosen by the boolean
 * extras "TimeOn" and "TimeOff". A partial wake lock is held from the start of onReceive until
 * both extras have been checked. The enabled preference is set to match, and ShakeAuto.setAlarmOn
 * or setAlarmOff is called afterwards.
 */
package com.bravonex.shaketounlock.recevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.bravonex.shaketounlock.funtion.ShakeAuto;
import com.bravonex.shaketounlock.service.UnlockService;
import com.bravonex.shaketounlock.ultis.SharePreferenceUtils;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
        wakeLock.acquire();

        Bundle bundle = intent.getExtras();
        boolean timeOn;


        // Both checks read the same bundle, so an intent with both extras true starts the service
        // and then stops it.
        if (bundle != null) {
            timeOn = bundle.getBoolean("TimeOn", false);
            if (timeOn) {
                Log.e("shakeshake", "Mo roi ne");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // On Android 8 and above the notification flag is set first because
                    // UnlockService calls startForeground only when it is true, and a service
                    // started with startForegroundService has to call it.
                    SharePreferenceUtils.getInstance(context).setNotification(true);
                    ContextCompat.startForegroundService(context, new Intent(context, UnlockService.class));

                } else {
                    context.startService(new Intent(context, UnlockService.class));
                }
                SharePreferenceUtils.getInstance(context).setEnable(true);
                ShakeAuto.setAlarmOn(context);
            }

        }

        if (bundle != null) {
            timeOn = bundle.getBoolean("TimeOff", false);
            if (timeOn) {
                Log.e("shakeshake", "tat roi ne");
                Intent service = new Intent(context, UnlockService.class);
                // Enabled is cleared before stopService because UnlockService.onDestroy schedules
                // a restart through AlarmFun.neverEnding while it is still true.
                SharePreferenceUtils.getInstance(context).setEnable(false);
                context.stopService(service);
                ShakeAuto.setAlarmOff(context);
            }
        }
        wakeLock.release();
    }

}
