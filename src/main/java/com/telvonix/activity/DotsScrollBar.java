package com.telvonix.activity;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvonix.lib.R;

/**
 * Draws a page position as a row of dots: page_h for the current page, page_n for the others.
 */
public class DotsScrollBar {

	/**
	 * Adds one dot per page to the layout; it does not remove the dots already there.
	 */
	public static void createDotScrollBar(Context context, LinearLayout layout, int current, int total) {
		int margin = (int) (4 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < total; i++) {
			ImageView dot = new ImageView(context);
			dot.setImageResource(i == current ? R.drawable.page_h : R.drawable.page_n);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			layout.addView(dot, params);
		}
	}

}
