/*
 * Schedules and cancels the two daily alarms that turn the feature on and off at the times stored
 * in preferences. Each alarm goes to AlarmReceiver with the same action but its own request code
 * (23111 for on, 23112 for off), so the two never replace each other. Each is one-shot and exact,
 * and the stored time comes as an HHMM number decoded by getCalendar.
 */
package com.bravonex.shaketounlock.funtion;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.AlarmManagerCompat;

import com.bravonex.shaketounlock.recevice.AlarmReceiver;
import com.bravonex.shaketounlock.ultis.SharePreferenceUtils;

import java.util.Calendar;

public class ShakeAuto {
    /**
     * Extra keys that tell the on alarm from the off alarm; each alarm carries only its own key,
     * set to true.
     */
    public static final String TIMEON="TimeOn";
    public static final String TIMEOFF="TimeOff";

    /**
     * Rebuilds both alarms from the current preference values, so it can be called again after the
     * times change.
     */
    public static void startAlarm(Context context) {

        setAlarmOn(context);
        setAlarmOff(context);
    }

    public static void stopAlarm(Context context) {
        CancelAlarmTurnOn(context);
        CancelAlarmTurnOff(context);
    }



    /**
     * The intent has no extra, yet it still matches the alarm made by setAlarmOn, because
     * PendingIntent matching ignores extras and compares request code, action and component.
     */
    public static void CancelAlarmTurnOn(Context mContext) {
        Intent intent = new Intent(mContext,AlarmReceiver.class);
        intent.setAction("com.shakeunlock.alarmmanager");


        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,23111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
    /**
     * Matches setAlarmOff's alarm through request code 23112.
     */
    public static void CancelAlarmTurnOff(Context mContext) {
        Intent intent = new Intent(mContext,AlarmReceiver.class);
        intent.setAction("com.shakeunlock.alarmmanager");


        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,23112, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }


    /**
     * Decodes HHMM the same way as AlarmFun.getCalendar: 630 gives 06:30, today if that is still
     * ahead and tomorrow otherwise.
     */
    public static Calendar getCalendar(int time){
        int h = time/100;
        int m = time%100;

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY,h);
        calendar.set(Calendar.MINUTE,m);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar;
    }

    /**
     * With a stored on-time of 700 at 08:00, the alarm is set for 07:00 the next day.
     */
    public static void setAlarmOn(Context mContext) {
        Calendar calendar = getCalendar(SharePreferenceUtils.getInstance(mContext).getTimeOn());
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        intent.setAction("com.shakeunlock.alarmmanager");
        intent.putExtra(TIMEON, true);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,23111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first clears a stale time from earlier settings before the exact alarm is
        // set.
        alarmManager.cancel(pendingIntent);
        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }
    /**
     * Mirrors setAlarmOn with the off-time, the TIMEOFF extra and request code 23112.
     */
    public static void setAlarmOff(Context mContext) {
        Calendar calendar = getCalendar(SharePreferenceUtils.getInstance(mContext).getTimeOff());
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        intent.setAction("com.shakeunlock.alarmmanager");
        intent.putExtra(TIMEOFF, true);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,23112, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }


}
