// A plain stand-in for the Google Mobile Ads SDK that serves no ad.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads: isLoaded() is false and show() shows nothing.
 */
public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		// Fixed false, unlike the SDK once an ad loads.
		return false;
	}

	public void show() {
	}

	public void setAdListener(AdListener listener) {
	}
}
