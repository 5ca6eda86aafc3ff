/*
 * Starts UnlockService on any broadcast it receives, as long as the feature is enabled and the
 * service is not already running. It uses the same version split and notification flag as
 * AlarmRepeatReceiver, but does not check the automatic-start preference.
 */
package com.bravonex.shaketounlock.RepeatService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.bravonex.shaketounlock.service.UnlockService;
import com.bravonex.shaketounlock.ultis.SharePreferenceUtils;

public class SensorReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
if(SharePreferenceUtils.getInstance(context).getEnable()){
        if(!AlarmFun.isMyServiceRunning(UnlockService.class, context))
        {
            // Android O and later require a foreground-service start from a receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                SharePreferenceUtils.getInstance(context).setNotification(true);
                ContextCompat.startForegroundService(context, new Intent(context, UnlockService.class));
            } else
            {
                context.startService(new Intent(context, UnlockService.class));
            }
        }
    }
    }
}
