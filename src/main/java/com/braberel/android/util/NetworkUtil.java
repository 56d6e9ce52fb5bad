package com.braberel.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.braberel.android.PoolApplication;

public final class NetworkUtil {

	/**
	 * Prevent instantiation.
	 */
	private NetworkUtil() {
	}

	/**
	 * Check if the device is connected to a network
	 * 
	 * @return true if connected to a network
	 */
	public static boolean isNetworkConnected() {
		// Uses the application context, so this works without an activity.
		final ConnectivityManager connectivityManager = (ConnectivityManager) PoolApplication.getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network the info is null, which counts as not connected.
		if ((networkInfo != null) && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the device is connected to Wifi
	 *
	 * @return true if connected to Wifi
	 */
	public static boolean haveWifiConnection() {
		final ConnectivityManager connectivityManager = (ConnectivityManager) PoolApplication.getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// Checks the Wi-Fi network itself, not whether Wi-Fi is the active default network.
		final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if ((networkInfo != null) && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}
}
