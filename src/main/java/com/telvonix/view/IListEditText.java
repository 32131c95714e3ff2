package com.telvonix.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.telvonix.util.FontManager;
import com.telvonix.util.Log;

/**
 * Base EditText control used in this app
 */
public class IListEditText extends EditText implements IListWidget {
	private static final String TAG = IListEditText.class.getSimpleName();
	//Typeface which is used across app
	private static Typeface ilistTypeFace1 = null;
	private static Typeface ilistTypeFace1Bold = null;

	public IListEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTypeface(context);
	}
	 
	public IListEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTypeface(context);
	}
	
	public IListEditText(Context context) {
		super(context);
		initTypeface(context);
	}
	
	/**
	 * Setting a text appearance can replace the typeface, so the app font is applied again
	 * afterwards.
	 */
	@Override
	public void setTextAppearance(Context context, int resid) {
		super.setTextAppearance(context, resid);
		initTypeface(context);
	}
	
	/**
	 * The fonts are fetched once and shared by every instance. A bold current typeface gets the
	 * bold face; anything else, including none, gets the regular one.
	 */
	private void initTypeface(Context context) {
		if (ilistTypeFace1 == null) {
			ilistTypeFace1 = FontManager.getIListTypeface1() ;
			ilistTypeFace1Bold = FontManager.getIListTypeface1Bold();
		}
		if (this.getTypeface() != null && this.getTypeface().isBold()) {
			Log.i(TAG, "Bold");
			this.setTypeface(ilistTypeFace1Bold, Typeface.BOLD);
		}
		
		else {
			Log.i(TAG, "Normal");
			this.setTypeface(ilistTypeFace1, Typeface.NORMAL);
		}
	}
	
	/**
	 * Custom keycode for back key used in keyboard 
	 */
	public static int BACK_KEY = 10001;
	
	View.OnKeyListener onKeyListener = null;
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View#setOnKeyListener(android.view.View.OnKeyListener)
	 */
	@Override
	public void setOnKeyListener(View.OnKeyListener l) {
		super.setOnKeyListener(l);
		onKeyListener = l;
		Log.i(TAG, "setOnKeyListener Called");
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View#onKeyPreIme(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyPreIme");
		//Overriding the back key release and setting normal keypress operation on other key events 
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (onKeyListener != null) {
				//Keycode is set to our local back key, so when user presses the device back key it reaches the registered listener  
				onKeyListener.onKey(this, BACK_KEY, event);
			}
			return false;
		}
		else {
			// let the superclass work 
			return super.onKeyPreIme(keyCode, event);
		}
	}
}
