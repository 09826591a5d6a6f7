/*
 * Asks the ConnectivityManager for the active network.
 */
package com.cyroza.engine.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state helper.
 */
public class NetworkUtil
{
	/**
	 * The type of the connected network (ConnectivityManager.TYPE_*), -1 without one.
	 */
	public static int getNetworkType(Context context) {
		final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = manager.getActiveNetworkInfo();
		// There are two ways to get -1: no active network at all, or an active network that is not
		// yet connected.
		return info != null && info.isConnected() ? info.getType() : -1;
	}
}
