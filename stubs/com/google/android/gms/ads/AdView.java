// Stand-in for AdMob's com.google.android.gms.ads.AdView (Google Play services), which is not
// part of this build. It is an empty view: no ad is ever fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner ad view, declared in layouts.
 */
public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		// Unlike the library's AdView, this one neither reads nor requires the ad size and unit id
		// attributes.
		super(context, attrs);
	}

	/**
	 * Loads an ad: there is no ad service, so nothing is shown.
	 */
	public void loadAd(AdRequest request) {
	}
}
