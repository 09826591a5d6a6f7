// A plain stand-in for the Google Mobile Ads SDK that serves no ad.
package com.google.android.gms.ads;

/**
 * Ad events; the stand-in never raises one.
 */
public class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
