/*
 * Builds the settings screen from SharePreferenceUtils. onCreate reads each stored value into a
 * switch or seek bar, and one shared listener per control kind picks the preference by view id and
 * writes the change back. The enable switch also starts or stops UnlockService and sets the repeat
 * alarm through AlarmFun, while the Auto switch and the time picker arm or cancel the ShakeAuto
 * alarms. The lock switch and the excluded-apps button first ask ShakeUpState for device admin or
 * usage access, and open the screen that grants it when it is missing. Every handler reads pref,
 * so it has to be set in onCreate before any listener can run.
 */
package com.bravonex.shaketounlock;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bravonex.shaketounlock.RepeatService.AlarmFun;
import com.bravonex.shaketounlock.funtion.ShakeAuto;
import com.bravonex.shaketounlock.funtion.ShakeUpState;
import com.bravonex.shaketounlock.service.UnlockService;
import com.bravonex.shaketounlock.ultis.SharePreferenceUtils;

/**
 * The settings screen: each control shows its stored value and saves a change at once.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Fetched once in onCreate and used by every listener, so it is null before onCreate runs.
     */
    private SharePreferenceUtils pref;
    /**
     * Kept as fields because showTimes rewrites their labels after each pick, not just at
     * start-up.
     */
    private Button btnTimeOn;
    private Button btnTimeOff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come before the initSwitch and initSeekBar calls below, which read the stored
        // values through it.
        pref = SharePreferenceUtils.getInstance(this);
        // CallStateReceiver hears calls only with this permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Asked only when the permission is missing, and only on API 23 and later, where
            // runtime permissions exist.
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
        initSwitch(R.id.main_sw_enable, pref.getEnable());
        initSwitch(R.id.main_sw_unlock, pref.getUnlock());
        initSwitch(R.id.main_sw_lock, pref.getLock());
        initSwitch(R.id.main_sw_pocket, pref.getPocket());
        initSwitch(R.id.main_sw_land, pref.getLand());
        initSwitch(R.id.main_sw_auto, pref.getAuto());
        initSeekBar(R.id.main_sb_sensitive, pref.getSensitive());
        initSeekBar(R.id.main_sb_screen_on, pref.getTimeScreenOn());
        btnTimeOn = findViewById(R.id.main_btn_time_on);
        btnTimeOff = findViewById(R.id.main_btn_time_off);
        btnTimeOn.setOnClickListener(onClick);
        btnTimeOff.setOnClickListener(onClick);
        findViewById(R.id.main_btn_apps).setOnClickListener(onClick);
        // Needs btnTimeOn and btnTimeOff, so it runs only after both are found.
        showTimes();
    }

    private void initSwitch(int id, boolean checked) {
        Switch sw = findViewById(id);
        // The value is set before the listener is attached. In the other order onCreate would fire
        // onChecked for every stored true value, and for enable it would start the service and
        // reset the repeat alarm on each launch.
        sw.setChecked(checked);
        sw.setOnCheckedChangeListener(onChecked);
    }

    private void initSeekBar(int id, int progress) {
        SeekBar seekBar = findViewById(id);
        // Progress is set before the listener for the same reason as in initSwitch, so the
        // starting value is not written back.
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(onSeek);
    }

    /** Times are stored as hours * 100 + minutes and shown as HH:MM. */
    private void showTimes() {
        // Example: a stored 2245 gives 2245 / 100 = 22 and 2245 % 100 = 45 as the two format
        // arguments.
        btnTimeOn.setText(getString(R.string.time_on, pref.getTimeOn() / 100, pref.getTimeOn() % 100));
        btnTimeOff.setText(getString(R.string.time_off, pref.getTimeOff() / 100, pref.getTimeOff() % 100));
    }

    /**
     * One listener serves all six switches. The switch id chooses the preference, and any id not
     * listed falls to default and does nothing.
     */
    CompoundButton.OnCheckedChangeListener onChecked = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.main_sw_enable:
                    if (isChecked) {
                        // Enable is stored before the service starts, so anything that reads
                        // getEnable during the start already sees true.
                        pref.setEnable(true);
                        // Started the way AlarmReceiver and SensorReceiver start it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            pref.setNotification(true);
                            ContextCompat.startForegroundService(MainActivity.this, new Intent(MainActivity.this, UnlockService.class));
                        } else {
                            startService(new Intent(MainActivity.this, UnlockService.class));
                        }
                        // The repeat alarm is set after each start. Turning the switch off does
                        // not cancel it in this method.
                        AlarmFun.setAlarmRepeat(MainActivity.this);
                    } else {
                        // Enable is cleared first so that onDestroy schedules no restart.
                        pref.setEnable(false);
                        stopService(new Intent(MainActivity.this, UnlockService.class));
                    }
                    break;
                case R.id.main_sw_unlock:
                    // The unlock, pocket and land switches only store their flag. No service or
                    // alarm is touched.
                    pref.setUnlock(isChecked);
                    break;
                case R.id.main_sw_lock:
                    pref.setLock(isChecked);
                    // Locking needs device admin, which LockActivity asks for.
                    if (isChecked && !ShakeUpState.getInstance(MainActivity.this).isLockScreenAdmin()) {
                        startActivity(new Intent(MainActivity.this, LockActivity.class));
                    }
                    break;
                case R.id.main_sw_pocket:
                    pref.setPocket(isChecked);
                    break;
                case R.id.main_sw_land:
                    pref.setLand(isChecked);
                    break;
                case R.id.main_sw_auto:
                    // Auto is stored first. startAlarm arms the on and off alarms from the stored
                    // times, which gives two alarms, and stopAlarm cancels them.
                    pref.setAuto(isChecked);
                    if (isChecked) {
                        ShakeAuto.startAlarm(MainActivity.this);
                    } else {
                        ShakeAuto.stopAlarm(MainActivity.this);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both seek bars share this listener. Any id other than the sensitivity bar is treated as the
     * screen-on time bar. Because fromUser is not checked, a change made in code is saved too.
     */
    SeekBar.OnSeekBarChangeListener onSeek = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == R.id.main_sb_sensitive) {
                pref.setSensitive(progress);
            } else {
                pref.setTimeScreenOn(progress);
            }
        }

        // Nothing is needed on touch start or stop, because onProgressChanged already saves every
        // step.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_btn_time_on:
                    // The dialog opens at the stored time, so a pick starts from the current
                    // setting.
                    pickTime(true, pref.getTimeOn());
                    break;
                case R.id.main_btn_time_off:
                    pickTime(false, pref.getTimeOff());
                    break;
                case R.id.main_btn_apps:
                    // The exclusion check reads usage stats, so access to them comes first.
                    if (!ShakeUpState.getInstance(MainActivity.this).isUsageAccessAllowed()) {
                        // Without usage access only the system settings page opens.
                        // ManagerAppsActivity opens on a later tap, once access is granted.
                        startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                    } else {
                        startActivity(new Intent(MainActivity.this, ManagerAppsActivity.class));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * timeOn chooses which preference the pick is saved to. time is the stored hours * 100 +
     * minutes, split back into the dialog's starting hour and minute, and the final true gives a
     * 24-hour view.
     */
    private void pickTime(final boolean timeOn, int time) {
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (timeOn) {
                    // Example: 7:15 is stored as 7 * 100 + 15 = 715. Minutes stay below 100, so
                    // the two parts never overlap.
                    pref.setTimeOn(hourOfDay * 100 + minute);
                } else {
                    pref.setTimeOff(hourOfDay * 100 + minute);
                }
                // The labels are refreshed from the preferences, so they show exactly what was
                // saved.
                showTimes();
                // A changed time re-arms the alarms while Auto is on.
                if (pref.getAuto()) {
                    ShakeAuto.startAlarm(MainActivity.this);
                }
            }
        }, time / 100, time % 100, true).show();
    }
}
