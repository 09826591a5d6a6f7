/*
 * Scans external storage and shows its progress. onCreateView inflates the SD layout, hides the ad
 * until it loads, wires the views, and calls sdScan. When storage is mounted, sdScan passes its
 * root as a one-item list to AVLEngine.SDCardScan with this fragment as the listener. Otherwise it
 * shows a toast and no scan starts. The callbacks then show each file path, advance the donut by a
 * raw count rather than a percentage, tally results by type, and on finish store a timestamp and
 * switch MainActivity's fragment.
 */
package com.alvedex.androidantivirusapp;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvedex.database.DBAntivirus;
import com.alvedex.database.SQLAntivirus;
import com.alvedex.prograss.DonutProgress;
import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.AVLScanListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi") public class ScaningprograssFragmentSD extends
		Fragment implements View.OnClickListener, AVLScanListener {
	/**
	 * Set in onCreateView to the newest instance and returned by the getter below.
	 */
	public static ScaningprograssFragmentSD mScaningprograssFragment;
	private DonutProgress donutProgress;
	private ImageView scan_stop_btn;
	private TextView scandataText, numVirusDelete, numJunkDelete;
	private AdView adView;
	/**
	 * Only countProgress drives the donut here; numProgress is stored by ScanCount but never used
	 * for the display.
	 */
	int countProgress, numProgress;
	private Timer timer;
	SQLAntivirus db;
	/**
	 * Virus counts type 1 results and Junk counts type 2 results; ScanStart zeros both.
	 */
	int Virus = 0;
	int Junk = 0;
	String date = "";

	public static ScaningprograssFragmentSD getScaningprograssFragment() {
		return mScaningprograssFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.scaningprograss_sd_layout,
				container, false);
		mScaningprograssFragment = this;
		AdRequest.Builder adBuilder = new AdRequest.Builder();
		AdRequest adRequest = adBuilder.build();
		adView = rootView.findViewById(R.id.adView);
		// Initiate a generic request to load it with an ad.
		adView.loadAd(adRequest);
		// The ad is GONE until onAdLoaded shows it, so an unfilled banner takes no space.
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}

		});
		initUi(rootView);
		sdScan();
		return rootView;
	}

	public void initUi(View rootView) {
		scandataText = rootView.findViewById(R.id.scandataText);
		numVirusDelete = rootView.findViewById(R.id.num_virus_delete);
		numJunkDelete = rootView.findViewById(R.id.num_junk_delete);
		scan_stop_btn = rootView.findViewById(R.id.scan_stop_btn);
		// Unlike the app-scan variants, the stop button is not disabled here, so a tap can stop
		// the scan at once.
		scan_stop_btn.setOnClickListener(this);
		donutProgress = rootView
				.findViewById(R.id.donut_progress);
		db = new SQLAntivirus(getActivity());
	}

	public void sdScan() {
		List<String> list = new ArrayList<String>();
		String sdpath = getSDPath();
		// TextUtils.isEmpty covers both the null that getSDPath returns for unmounted storage and
		// an empty path.
		if (!TextUtils.isEmpty(sdpath)) {
			list.add(sdpath);
			AVLEngine.SDCardScan(getActivity(), mScaningprograssFragment,list);
		} else {
			Toast.makeText(getActivity(), "sdcard no exists", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private String getSDPath() {
		// Only the MEDIA_MOUNTED state counts as present, so read-only or removed storage yields
		// null.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	public void cancelTimer() {
		// The check allows cancelling before any timer has been created.
		if (timer != null) {
			timer.cancel();
		}
	}

	public void startTimer() {
		timer = new Timer();
		// The task starts after 1000 ms, repeats every 100 ms, and moves to the UI thread before
		// touching views.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						donutProgress
								.setProgress(donutProgress.getProgress() + 1);
						// A stored progress of 99 gives countData 100.0, which ends the timer and
						// opens CleanViruscreen.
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
		// This total is kept but never drives the display in this class.
		numProgress = count;
	}

	@Override
	public void ScanFinished() {
		date = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
				.format(new Date());
		db.addItem(new DBAntivirus(date));
		scandataText.setText("Scan Finished");
		// The donut is set to 100 here, while the app-scan fragments reset it to 0.
		donutProgress.setProgress(100);
		scan_stop_btn.setEnabled(false);
		MainActivity mMainActivity = MainActivity.getMainActivity();
		mMainActivity.ScaningappsystemFragment();
	}

	@Override
	public void ScanSingleEnd(int type, String path, String name, String info) {
		// Types other than 1 or 2 leave both counts unchanged, but the labels are still redrawn.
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
		// The file path is shown rather than the name, and no app icon is looked up.
		scandataText.setText(path + "");
		countProgress++;
		// Progress equals the raw file count and stops moving at 99. By the 150th file it still
		// shows 99, until ScanFinished sets 100.
		if (countProgress < 100) {
			donutProgress.setProgress(countProgress);
		}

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
		// Only the labels and the donut are reset; the counters wait for the next ScanStart.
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
			// Control moves to MainActivity's fragment straight after the stop request.
			AVLEngine.StopScan(getActivity());
			MainActivity mainActivity = MainActivity.getMainActivity();
			mainActivity.ScaningappsystemFragment();
			break;
		default:
			break;
		}
	}
}
