/*
 * A Button subclass marked as one of the app's widgets. Every constructor calls initTypeface.
 */
package com.telvonix.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Base Button control
 */
public class IListButton extends Button implements IListWidget {
	private static final String TAG = IListButton.class.getSimpleName();
	//Typeface which is used across app
	private static Typeface ilistTypeFace1 = null;
	private static Typeface ilistTypeFace1Bold = null;

	public IListButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTypeface(context);
	}
	
	public IListButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTypeface(context);
	}
	
	public IListButton(Context context) {
		super(context);
		initTypeface(context);
	}
	
	/**
	 * The body is empty, so a button keeps whatever typeface its style or theme gives it.
	 */
	private void initTypeface(Context context) {
	}
}
