/*
 * Shows a time picker and, on Save, registers a repeating wake-up alarm that broadcasts to
 * ScanAlarmReceiver once a day, starting at the next occurrence of the picked time, and then
 * closes the screen. Saving again replaces the earlier schedule rather than adding a second one,
 * because the PendingIntent always has request code 0, the same intent and FLAG_UPDATE_CURRENT.
 */
package com.alvedex.androidantivirusapp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alvedex.receiver.ScanAlarmReceiver;

import java.util.Calendar;

/**
 * Scheduled scan: Save sets a daily alarm at the picked time that runs a fast scan.
 */
public class AlarmActivity extends Activity {
	private TimePicker timePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_layout);
		timePicker = findViewById(R.id.timePicker);
		findViewById(R.id.alarm_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveAlarm();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void saveAlarm() {
		int hour = timePicker.getCurrentHour();
		int minute = timePicker.getCurrentMinute();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		// Seconds and milliseconds are zeroed so the alarm fires at the start of the minute. This
		// also means a time in the current minute counts as past: at 09:30:15, picking 09:30 gives
		// 09:30:00.000, which is not after now, so the first run moves to tomorrow.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// A time already past today starts tomorrow.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				new Intent(this, ScanAlarmReceiver.class),
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP measures wall-clock time and wakes the device. INTERVAL_DAY repeats the alarm
		// every 24 hours after the first trigger.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);
		// %02d pads each part to two digits, so 7 and 5 show as 07:05.
		Toast.makeText(this, String.format("Scheduled scan at %02d:%02d", hour, minute),
				Toast.LENGTH_SHORT).show();
		finish();
	}
}
