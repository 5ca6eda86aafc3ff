/*
 * Robolectric tests that drive MainActivity's controls the way a user would and check the side
 * effects: saved preferences, services started or stopped, alarms in ShadowAlarmManager, and
 * activities launched. setUp resets the singletons and then creates the activity, so its pref is
 * fresh. The listeners run synchronously, so each effect can be checked right after the call.
 */
package com.bravonex.shaketounlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.Switch;

import com.bravonex.shaketounlock.RepeatService.AlarmRepeatReceiver;
import com.bravonex.shaketounlock.service.UnlockService;
import com.bravonex.shaketounlock.ultis.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        TestSupport.reset();
        // setupActivity runs onCreate, so the controls show stored values and have their listeners
        // attached before a test changes them.
        activity = Robolectric.setupActivity(MainActivity.class);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void enableStartsServiceWithRepeatAlarmAndDisableStopsIt() {
        Switch enable = activity.findViewById(R.id.main_sw_enable);
        // setChecked fires onChecked because onCreate attached the listener.
        enable.setChecked(true);
        assertTrue(SharePreferenceUtils.getInstance(activity).getEnable());
        assertEquals(UnlockService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // The next scheduled alarm is the repeat alarm set by AlarmFun, which targets
        // AlarmRepeatReceiver.
        Intent repeat = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AlarmRepeatReceiver.class.getName(), repeat.getComponent().getClassName());

        enable.setChecked(false);
        assertFalse(SharePreferenceUtils.getInstance(activity).getEnable());
        assertEquals(UnlockService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void autoArmsAlarmsAtChosenTimesAndCancelsThem() {
        // The times are picked before Auto is turned on, so startAlarm arms the alarms with them.
        // 7:15 is stored as 715 and 22:45 as 2245.
        pickTime(R.id.main_btn_time_on, 7, 15);
        pickTime(R.id.main_btn_time_off, 22, 45);
        ((Switch) activity.findViewById(R.id.main_sw_auto)).setChecked(true);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Exactly two alarms are expected: the on alarm and the off alarm. No repeat alarm is set,
        // because enable was never touched.
        assertEquals(2, scheduled.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            // The "TimeOn" extra tells the on alarm apart from the off alarm.
            boolean on = shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("TimeOn", false);
            assertEquals(on ? 7 : 22, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(on ? 15 : 45, at.get(Calendar.MINUTE));
        }

        ((Switch) activity.findViewById(R.id.main_sw_auto)).setChecked(false);
        // Turning Auto off must cancel both alarms.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void sensitivitySeekBarShowsAndSavesWhatTheListenerReads() {
        SharePreferenceUtils.getInstance(activity).setSensitive(37);
        // A second activity is built after the value is stored, because the one from setUp has
        // already read the old value.
        SeekBar sensitive = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.main_sb_sensitive);
        assertEquals(37, sensitive.getProgress());
        // setProgress from code still reaches onProgressChanged, which saves the value without
        // checking fromUser.
        sensitive.setProgress(50);
        assertEquals(50, SharePreferenceUtils.getInstance(activity).getSensitive());
    }

    @Test
    public void excludedAppsAsksForUsageAccessFirst() {
        // Usage access is first denied through AppOps, then allowed, and the same button is
        // clicked each time.
        TestSupport.setUsageAccess(AppOpsManager.MODE_IGNORED);
        activity.findViewById(R.id.main_btn_apps).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        TestSupport.setUsageAccess(AppOpsManager.MODE_ALLOWED);
        activity.findViewById(R.id.main_btn_apps).performClick();
        assertEquals(ManagerAppsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockWithoutAdminOpensLockActivity() {
        ((Switch) activity.findViewById(R.id.main_sw_lock)).setChecked(true);
        assertTrue(SharePreferenceUtils.getInstance(activity).getLock());
        // Admin is not granted after reset, so turning the lock switch on opens LockActivity.
        assertEquals(LockActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the picker by clicking the button, sets the time, and presses OK, which calls
     * onTimeSet as a user tap would.
     */
    private void pickTime(int button, int hour, int minute) {
        activity.findViewById(button).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
