/*
 * Runs the same progress screen as the deep-scan fragment, but starts AVLEngine.FastScan. After
 * onCreateView inflates the layout and wires the views, the engine reports through the
 * AVLScanListener callbacks. ScanStart resets the counters and ScanCount supplies the total.
 * ScanSingleIng shows the current app and its percentage, and ScanSingleEnd counts the results.
 * ScanFinished logs a timestamp in SQLAntivirus and switches MainActivity's fragment. startTimer
 * runs a separate timed animation toward CleanViruscreen.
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

@SuppressLint("NewApi") public class ScaningprograssFragmentFast extends Fragment
		implements View.OnClickListener, AVLScanListener {
	/**
	 * Holds the instance most recently created in onCreateView and is null before that.
	 */
	public static ScaningprograssFragmentFast mScaningprograssFragment;
	private DonutProgress donutProgress;
	private ImageView scan_stop_btn, icon_package;
	private TextView scandataText, numVirusDelete, numJunkDelete;
	private AdView adView;
	/**
	 * countProgress grows by one per ScanSingleIng call; numProgress is the total that ScanCount
	 * reports.
	 */
	int countProgress, numProgress;
	private Timer timer;
	SQLAntivirus db;
	/**
	 * These are the counts of type 1 and type 2 results, both cleared by ScanStart.
	 */
	int Virus = 0;
	int Junk = 0;
	String date = "";

	public static ScaningprograssFragmentFast getScaningprograssFragment() {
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
		// Hiding the ad until onAdLoaded fires keeps the layout free of an unfilled banner.
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}

		});
		initUi(rootView);
		// The views and db must already exist here, since the engine calls back into them.
		AVLEngine.FastScan(getActivity(), mScaningprograssFragment);
		return rootView;
	}

	public void initUi(View rootView) {
		scandataText = rootView.findViewById(R.id.scandataText);
		numVirusDelete = rootView.findViewById(R.id.num_virus_delete);
		numJunkDelete = rootView.findViewById(R.id.num_junk_delete);
		icon_package = rootView.findViewById(R.id.icon_package);
		scan_stop_btn = rootView.findViewById(R.id.scan_stop_btn);
		scan_stop_btn.setOnClickListener(this);
		// The button is disabled, so taps cannot trigger onClick's stop path until it is enabled.
		scan_stop_btn.setEnabled(false);
		donutProgress = rootView
				.findViewById(R.id.donut_progress);
		db = new SQLAntivirus(getActivity());
	}

	public void cancelTimer() {
		// Guards the case where no timer was ever started.
		if (timer != null) {
			timer.cancel();
		}
	}

	public void startTimer() {
		timer = new Timer();
		// The first tick comes after 1000 ms and later ticks every 100 ms, each run on the UI
		// thread.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						donutProgress
								.setProgress(donutProgress.getProgress() + 1);
						// For example, a stored progress of 99 gives countData 100.0, which
						// cancels the timer, starts CleanViruscreen and finishes the host
						// activity.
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
		// This value becomes the divisor in ScanSingleIng, so a zero here, or ScanStart arriving
		// after it, makes the percentage divide by zero.
		numProgress = count;
	}

	@Override
	public void ScanFinished() {
		// The day-first, 24-hour stamp is saved as one DBAntivirus row per finished scan.
		date = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
				.format(new Date());
		db.addItem(new DBAntivirus(date));
		scandataText.setText("Scan Finished");
		donutProgress.setProgress(0);
		scan_stop_btn.setEnabled(false);
		MainActivity mMainActivity = MainActivity.getMainActivity();
		mMainActivity.ScaningappsystemFragment();
	}

	@Override
	public void ScanSingleEnd(int type, String path, String name, String info) {
		// Types other than 1 and 2 are not counted, but both labels refresh anyway.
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
			// If the package is not installed, the exception is logged and the old icon remains.
			Drawable icon = getActivity().getPackageManager().getApplicationIcon(packageName);
			icon_package.setImageDrawable(icon);	
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		scandataText.setText(name + "");
		countProgress++;
		// Integer math with the multiply first: 7 of 20 items gives 700/20 = 35 percent.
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
		// The Virus and Junk fields are left as they are; only what is shown is reset.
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
			// The fragment switch happens right after the stop request, not after ScanStop
			// arrives.
			AVLEngine.StopScan(getActivity());
			MainActivity mainActivity = MainActivity.getMainActivity();
			mainActivity.ScaningappsystemFragment();
			break;
		default:
			break;
		}
	}
}
