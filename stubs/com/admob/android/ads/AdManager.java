/*
 * Stand-in for the AdMob ad service, which cannot be had here: it serves no ads, so the settings
 * the app hands it have nothing to change.
 */
package com.admob.android.ads;

public class AdManager {
	public static void setAllowUseOfLocation(boolean allow) {
	}

	public static void setTestDevices(String[] devices) {
	}
}
