/*
 * Stand-in for the GreyStripe ad SDK, an ad service that cannot be had here: it never has an ad
 * to show.
 */
package com.greystripe.android.sdk;

import android.content.Context;

public class GSSDK {
	public static GSSDK initialize(Context context, String appId) {
		return new GSSDK();
	}

	/** Answers false: no ad is shown. */
	public boolean displayAd(Context context) {
		return false;
	}
}
