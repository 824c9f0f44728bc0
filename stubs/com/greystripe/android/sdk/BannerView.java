/*
 * Stand-in for the GreyStripe banner view, an ad service that cannot be had here: an empty view.
 */
package com.greystripe.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BannerView extends View {
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
