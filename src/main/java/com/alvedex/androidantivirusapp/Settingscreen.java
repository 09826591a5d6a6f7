/*
 * Presents the settings menu and routes its rows to other screens. onCreate loads an interstitial
 * ad, which is shown as soon as it finishes loading, then wires the rows to the shared listener.
 * The back row and the scanner row both start MainActivity and finish this screen. The ignore-list
 * row opens WhiteListActivity and the scheduled-scan row opens AlarmActivity, and those two leave
 * this screen on the back stack.
 */
package com.alvedex.androidantivirusapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.cyroza.engine.ui.WhiteListActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Settingscreen extends Activity {
	private Context mContext;
	private ScrollView settingscrolling;
	LinearLayout settingback;
	/**
	 * One shared field that every click overwrites before starting its target.
	 */
	Intent intent;
	private InterstitialAd interstitial;
	private RelativeLayout settingscanner, settingignorelist, scheduledscan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingscreen);
		AdRequest.Builder adBuilder = new AdRequest.Builder();
		AdRequest adRequest = adBuilder.build();
		interstitial = new InterstitialAd(this);
		interstitial
				.setAdUnitId(getResources().getString(R.string.id_ads_interstitial));
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// The ad is shown from inside the load callback, so it appears as soon as loading
				// ends, with no user action needed.
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
			}
		});
		mContext = this;
		// The ad request is sent first, so it loads while the rows are being wired.
		initUi();
	}

	private void initUi() {
		settingback = findViewById(R.id.settingback);
		settingback.setOnClickListener(listener);
		settingscrolling = findViewById(R.id.settingscrolling);
		// Both scrollbars are hidden; scrolling still works.
		settingscrolling.setHorizontalScrollBarEnabled(false);
		settingscrolling.setVerticalScrollBarEnabled(false);
		settingscanner = findViewById(R.id.settingscanner);
		settingscanner.setOnClickListener(listener);
		settingignorelist = findViewById(R.id.settingignorelist);
		settingignorelist.setOnClickListener(listener);
		scheduledscan = findViewById(R.id.scheduledscan);
		scheduledscan.setOnClickListener(listener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back finishes this screen without starting MainActivity, unlike the back row.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}


	/**
	 * This field is set during construction, before onCreate runs, so initUi can attach it to
	 * every row.
	 */
	public View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.settingback:
				// The back row and the scanner row do the same thing: they start MainActivity and
				// close this screen.
				intent = new Intent(Settingscreen.this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.settingscanner:
				intent = new Intent(Settingscreen.this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.settingignorelist:
				// No finish call follows, so returning from the white list lands back on this
				// screen.
				intent = new Intent(Settingscreen.this, WhiteListActivity.class);
				startActivity(intent);
				break;
			case R.id.scheduledscan:
				// The scheduled-scan screen also opens on top of this one, keeping it on the back
				// stack.
				intent = new Intent(Settingscreen.this, AlarmActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
