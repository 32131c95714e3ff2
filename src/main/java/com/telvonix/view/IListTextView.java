/*
 * A TextView that applies the app-wide typeface, bold or regular, when it is built and whenever a
 * text appearance is set. The two typefaces are fetched from FontManager once and shared by all
 * instances through static fields.
 */
package com.telvonix.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.telvonix.util.FontManager;

/**
 * Base Textview Control used in this app
 *
 */
public class IListTextView extends TextView implements IListWidget {
	private static final String TAG = IListTextView.class.getSimpleName();
	//Typeface which is used across app
	private static Typeface ilistTypeFace1 = null;
	private static Typeface ilistTypeFace1Bold = null;

	public IListTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTypeface(context);
	}
	
	public IListTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTypeface(context);
	}
	
	public IListTextView(Context context) {
		super(context);
		initTypeface(context);
	}
	
	@Override
	public void setTextAppearance(Context context, int resid) {
		super.setTextAppearance(context, resid);
		// A text appearance can replace the typeface, so the app font is applied again, keeping
		// the boldness the appearance chose.
		initTypeface(getContext());
	}
	
	private void initTypeface(Context context) {
		// Only the regular face is tested, since both are loaded together on the first instance.
		if (ilistTypeFace1 == null) {
			ilistTypeFace1 = FontManager.getIListTypeface1();
			ilistTypeFace1Bold = FontManager.getIListTypeface1Bold();
		}
		// Bold styling is read from the current typeface; a null typeface counts as regular.
		if (this.getTypeface() != null && this.getTypeface().isBold()) {
			Log.i(TAG, "Bold");
			this.setTypeface(ilistTypeFace1Bold, Typeface.BOLD);
		}
		else {
			Log.i(TAG, "Normal");
			this.setTypeface(ilistTypeFace1, Typeface.NORMAL);
		}
	}
	
}
