/*
 * Shows the progress of a deep scan on one screen. onCreateView inflates the layout, keeps the
 * banner ad hidden until it loads, and wires the views in initUi. It then starts
 * AVLEngine.DeepScan with this fragment as the AVLScanListener. From there the engine's callbacks
 * drive every update: ScanStart clears the counters, ScanCount sets the total, and each
 * ScanSingleIng advances the donut. ScanSingleEnd tallies results by type. ScanFinished stores a
 * timestamp through SQLAntivirus and hands control to MainActivity. startTimer is a separate timed
 * animation that ends by opening CleanViruscreen.
 */
package com.alvedex.androidantivirusapp;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedex.database.DBAntivirus;
import com.alvedex.database.SQLAntivirus;
import com.alvedex.prograss.DonutProgress;
import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.AVLScanListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi") public class ScaningprograssFragment extends Fragment
		implements View.OnClickListener, AVLScanListener {
	/**
	 * Set to the newest instance in onCreateView and null before that; the getter below returns it
	 * to other classes.
	 */
	public static ScaningprograssFragment mScaningprograssFragment;
	private DonutProgress donutProgress;
	private ImageView scan_stop_btn, icon_package;
	private TextView scandataText, numVirusDelete, numJunkDelete;
	private AdView adView;
	/**
	 * countProgress counts ScanSingleIng calls and numProgress holds the total from ScanCount;
	 * ScanSingleIng divides the first by the second.
	 */
	int countProgress, numProgress;
	private Timer timer;
	SQLAntivirus db;
	/**
	 * Virus counts results of type 1 and Junk counts results of type 2; ScanStart sets both back
	 * to zero.
	 */
	int Virus = 0;
	int Junk = 0;
	String date = "";

	public static ScaningprograssFragment getScaningprograssFragment() {
		return mScaningprograssFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.scaningprograss_layout,
				container, false);
		mScaningprograssFragment = this;
		AdRequest.Builder adBuilder = new AdRequest.Builder();
		AdRequest adRequest = adBuilder.build();
		adView = rootView.findViewById(R.id.adView);
		// Initiate a generic request to load it with an ad.
		adView.loadAd(adRequest);
		// The ad stays GONE, taking no layout space, until onAdLoaded makes it visible, so a
		// failed load leaves no empty slot.
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}

		});
		initUi(rootView);
		// initUi must run first, because the callbacks write to the views and to db as soon as the
		// engine reports. The static field was set to this a few lines above.
		AVLEngine.DeepScan(getActivity(), mScaningprograssFragment);
		return rootView;
	}

	public void initUi(View rootView) {
		scandataText = rootView.findViewById(R.id.scandataText);
		numVirusDelete = rootView.findViewById(R.id.num_virus_delete);
		numJunkDelete = rootView.findViewById(R.id.num_junk_delete);
		icon_package = rootView.findViewById(R.id.icon_package);
		scan_stop_btn = rootView.findViewById(R.id.scan_stop_btn);
		scan_stop_btn.setOnClickListener(this);
		// The stop button starts disabled, so a tap on it cannot reach onClick until something
		// enables it.
		scan_stop_btn.setEnabled(false);
		donutProgress = rootView
				.findViewById(R.id.donut_progress);
		db = new SQLAntivirus(getActivity());
	}

	public void cancelTimer() {
		// The null check lets cancelTimer run before startTimer has ever created a timer.
		if (timer != null) {
			timer.cancel();
		}
	}

	public void startTimer() {
		timer = new Timer();
		// After a 1000 ms delay the task fires every 100 ms and posts its work to the UI thread,
		// since views may only be changed there.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						donutProgress
								.setProgress(donutProgress.getProgress() + 1);
						// The text shows one more than the progress as a float. For example,
						// progress 98 becomes 99, and countData 100.0 then stops the timer, opens
						// CleanViruscreen and finishes the activity.
						float countData = donutProgress.getProgress() + 1;
						scandataText.setText(countData + "");
						if (countData == 100) {
							cancelTimer();
							Intent intent = new Intent(getActivity(),
									CleanViruscreen.class);
							startActivity(intent);
							getActivity().finish();
						}
					}
				});
			}
		}, 1000, 100);
	}

	@Override
	public void ScanCount(int count) {
		// This total must arrive after ScanStart, which sets it to zero, and before the first
		// ScanSingleIng, or the percentage divides by zero.
		numProgress = count;
	}

	@Override
	public void ScanFinished() {
		// The scan time is stored as a day-first, 24-hour text stamp.
		date = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
				.format(new Date());
		db.addItem(new DBAntivirus(date));
		scandataText.setText("Scan Finished");
		// The donut goes back to 0 here, whereas the SD variant sets it to 100.
		donutProgress.setProgress(0);
		scan_stop_btn.setEnabled(false);
		MainActivity mMainActivity = MainActivity.getMainActivity();
		mMainActivity.ScaningappsystemFragment();
	}

	@Override
	public void ScanSingleEnd(int type, String path, String name, String info) {
		// Any type other than 1 or 2 changes neither count, but both labels are still redrawn.
		if (type == 1) {
			Virus++;
		}
		if (type == 2) {
			Junk++;
		}
		numVirusDelete.setText("" + Virus);
		numJunkDelete.setText("" + Junk);
	}

	@Override
	public void ScanSingleIng(String name, String packageName, String path) {
		try {
			// An unknown package throws NameNotFoundException, which is caught: the previous icon
			// stays, and the name and progress still update.
			Drawable icon = getActivity().getPackageManager().getApplicationIcon(packageName);
			icon_package.setImageDrawable(icon);	
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		scandataText.setText(name + "");
		countProgress++;
		// The multiply comes before the integer divide. With 3 of 12 items this gives 300/12 = 25,
		// where 3/12*100 would give 0.
		donutProgress.setProgress(countProgress * 100 / numProgress);
	}

	@Override
	public void ScanStart() {
		countProgress = 0;
		numProgress = 0;
		Virus = 0;
		Junk = 0;
	}

	@Override
	public void ScanStop() {
		// This resets only the labels and the donut; the Virus and Junk fields keep their values
		// until the next ScanStart.
		scandataText.setText("Stop Scaning");
		donutProgress.setProgress(0);
		numVirusDelete.setText("0");
		numJunkDelete.setText("0");
	}

	@Override
	public void onCrash() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_stop_btn:
			// The stop request is followed at once by the fragment switch, without waiting for the
			// engine's ScanStop callback.
			AVLEngine.StopScan(getActivity());
			MainActivity mainActivity = MainActivity.getMainActivity();
			mainActivity.ScaningappsystemFragment();
			break;
		default:
			break;
		}
	}

}
