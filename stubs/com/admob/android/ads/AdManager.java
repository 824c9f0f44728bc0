/*
 * Stand-in for the AdMob ad service, which cannot be had here: it keeps the settings the app
 * hands it and serves no ads.
 */
package com.admob.android.ads;

public class AdManager {
	static boolean allowUseOfLocation;
	static String[] testDevices = new String[0];

	public static void setAllowUseOfLocation(boolean allow) {
		allowUseOfLocation = allow;
	}

	public static void setTestDevices(String[] devices) {
		testDevices = devices;
	}
}
