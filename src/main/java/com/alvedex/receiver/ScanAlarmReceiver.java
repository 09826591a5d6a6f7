/*
 * Receives the daily alarm broadcast and starts an engine fast scan. It passes the application
 * context because the scan outlives this receiver call. Only the finish event is acted on: it adds
 * a history row stamped with the current local time, so a stopped or crashed scan records nothing.
 */
package com.alvedex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvedex.database.DBAntivirus;
import com.alvedex.database.SQLAntivirus;
import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.AVLScanListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fired by the scheduled-scan alarm: runs a fast scan and stores its date as the last scan.
 */
public class ScanAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final Context appContext = context.getApplicationContext();
		AVLEngine.FastScan(appContext, new AVLScanListener() {

			@Override
			public void ScanFinished() {
				// Day-month-year followed by 24-hour time, in the device's default locale and time
				// zone.
				String date = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
						.format(new Date());
				new SQLAntivirus(appContext).addItem(new DBAntivirus(date));
			}

			@Override
			public void ScanStart() {
			}

			@Override
			public void ScanCount(int count) {
			}

			@Override
			public void ScanSingleIng(String name, String packageName, String path) {
			}

			@Override
			public void ScanSingleEnd(int type, String path, String name, String info) {
			}

			@Override
			public void ScanStop() {
			}

			@Override
			public void onCrash() {
			}
		});
	}
}
