/*
 * Handles the repeat alarm from AlarmFun and starts UnlockService when the feature is enabled,
 * automatic start is on, and the service is not already running. A partial wake lock is held while
 * it decides, so the CPU stays awake until the start call has been made.
 */
package com.bravonex.shaketounlock.RepeatService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;

import com.bravonex.shaketounlock.service.UnlockService;
import com.bravonex.shaketounlock.ultis.SharePreferenceUtils;

public class AlarmRepeatReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(SharePreferenceUtils.getInstance(context).getEnable()) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
			//Acquire the lock
			wakeLock.acquire();
			// Extras can be absent, and a missing key reads as false, so only intents built by
			// AlarmFun with REPEATSERVICE set to true get past this check.
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				boolean isRepeat = bundle.getBoolean(AlarmFun.REPEATSERVICE, false);
				if (isRepeat) {
					//Repeat service
					if (!AlarmFun.isMyServiceRunning(UnlockService.class, context)) {
						if (SharePreferenceUtils.getInstance(context).getAuto()) {
							// From Android O a background start must go through
							// startForegroundService; the notification preference is set to true
							// before that call.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								SharePreferenceUtils.getInstance(context).setNotification(true);
								ContextCompat.startForegroundService(context, new Intent(context, UnlockService.class));
							} else {
								context.startService(new Intent(context, UnlockService.class));
							}
						}
					}
				}
			}
//Release the lock
			wakeLock.release();
		}
	}
}
