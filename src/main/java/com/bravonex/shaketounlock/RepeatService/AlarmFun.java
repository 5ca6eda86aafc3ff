/*
 * Keeps the unlock service coming back by scheduling a one-shot exact wakeup alarm that fires a
 * broadcast to AlarmRepeatReceiver. setAlarmRepeat and neverEnding build the same PendingIntent
 * (request code 1111, same action), so each call replaces whatever alarm the other left pending.
 * isMyServiceRunning is the running-service check the receivers use, and getCalendar turns a
 * stored HHMM number into the next time it occurs.
 */
package com.bravonex.shaketounlock.RepeatService;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.AlarmManagerCompat;

import java.util.Calendar;

public class AlarmFun {

	/**
	 * Key of the boolean extra that AlarmRepeatReceiver checks; only intents carrying it as true
	 * lead to a service restart.
	 */
	public static final String REPEATSERVICE="RepeatService";

	/**
	 * Fires once, 60 * 1000 = 60000 ms from now, and wakes the device if it is asleep.
	 */
	public static void setAlarmRepeat(Context mContext) {
			Intent intent = new Intent(mContext, AlarmRepeatReceiver.class);
			intent.setAction("com.alarmfun.repeat");
			intent.putExtra(REPEATSERVICE, true);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
					1111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			// Clears any alarm still pending for this request code and action before the new time
			// is set.
			alarmManager.cancel(pendingIntent);
			AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 1000, pendingIntent);
	}



	/**
	 * Compares fully qualified class names, so the class passed in must be the exact service
	 * class, not a superclass.
	 */
	public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				Log.i("isMyServiceRunning?", "true");
				return true;
			}
		}
		Log.i("isMyServiceRunning?", "false");
		return false;
	}

	/**
	 * Sends a broadcast with this action first, then schedules the same 1111 alarm as
	 * setAlarmRepeat but only 51 ms ahead, replacing any pending 60-second one.
	 */
	public static void neverEnding(Context context) {
		Intent restartServiceIntent = new Intent("haymen.restart.service");
		context.sendBroadcast(restartServiceIntent);
		Intent intent = new Intent(context, AlarmRepeatReceiver.class);
		intent.setAction("com.alarmfun.repeat");
		intent.putExtra(REPEATSERVICE, true);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				1111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 51, pendingIntent);
	}

	/**
	 * time is HHMM packed as one int: 2215 gives h = 22 and m = 15.
	 */
	public static Calendar getCalendar(int time){
		int h = time/100;
		int m = time%100;

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY,h);
		calendar.set(Calendar.MINUTE,m);
		calendar.set(Calendar.SECOND, 0);
		// A time already passed today moves to tomorrow: at 23:00, 2215 yields 22:15 on the next
		// day.
		if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return calendar;
	}


}
