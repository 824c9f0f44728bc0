/*
 * Stand-in for the AdMob banner view, an ad service that cannot be had here: a plain grey bar
 * that a layout can inflate, showing no ad.
 */
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.GRAY);
	}
}
