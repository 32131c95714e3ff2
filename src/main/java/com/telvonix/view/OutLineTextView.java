/*
 * Draws text with an outline by painting it twice: first as a white stroke, then filled in the
 * view's own text color. Every instance shares one typeface, fetched once from FontManager and set
 * again after setTextAppearance, so a text appearance style cannot leave a different typeface.
 */
package com.telvonix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telvonix.lib.R;
import com.telvonix.util.FontManager;

public class OutLineTextView extends TextView {

	private static final String TAG = OutLineTextView.class.getSimpleName();
	/**
	 * Static, so the font is looked up only for the first instance and then reused.
	 */
	private static Typeface ilistTypeFace6 = null;

	public OutLineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTypeface(context);
	}

	public OutLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTypeface(context);
	}

	public OutLineTextView(Context context) {
		super(context);
		initTypeface(context);
	}

	@Override
	public void setTextAppearance(Context context, int resid) {
		super.setTextAppearance(context, resid);
		initTypeface(getContext());
	}

	private void initTypeface(Context context) {
		if (ilistTypeFace6 == null)
			ilistTypeFace6 = FontManager.getIListTypeface6();
		setTypeface(ilistTypeFace6, Typeface.NORMAL);
	}

	@Override
	protected void onDraw(Canvas pCanvas) {

		// Read before the color is switched to white, so the second pass can restore it.
		final int textColor = getTextColors().getDefaultColor();

		// First pass draws a white outline, second pass fills with the real text color
		setTextColor(Color.WHITE);

		// The stroke width is parsed from a string resource and applied only when is_set_storke is
		// true; otherwise the paint's current width is used. A non-integer string throws
		// NumberFormatException.
		if (getResources().getBoolean(R.bool.is_set_storke))
			getPaint().setStrokeWidth(Integer.parseInt(getResources().getString(R.string.title_stroke_size)));

		getPaint().setStyle(Paint.Style.STROKE);
		super.onDraw(pCanvas);

		setTextColor(textColor);
		// Width 0 and FILL return the paint to normal for the fill pass, which is drawn over the
		// outline.
		getPaint().setStrokeWidth(0);
		getPaint().setStyle(Paint.Style.FILL);

		super.onDraw(pCanvas);
	}
}
