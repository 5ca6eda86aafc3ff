/*
 * Starts UnlockService whenever its broadcast arrives and the feature is enabled. Unlike the other
 * receivers, it does not check whether the service already runs and does not set the notification
 * preference.
 */
package com.bravonex.shaketounlock.RepeatService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.bravonex.shaketounlock.service.UnlockService;
import com.bravonex.shaketounlock.ultis.SharePreferenceUtils;

public class UpgradeReceiver extends BroadcastReceiver {
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Without this check a disabled feature would still be switched back on by this broadcast.
        if (SharePreferenceUtils.getInstance(context).getEnable()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, new Intent(context, UnlockService.class));
            } else {
                context.startService(new Intent(context, UnlockService.class));
            }
        }
    }

}
