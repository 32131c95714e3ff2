/*
 * onTouchEvent checks each finger lift against the compound drawables of the text field. When the
 * lift lands in a drawable's padding strip, it calls the listener given to
 * setDrawableClickListener. The default EditText handling always runs afterwards, and its result
 * is returned.
 */
package com.telvonix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that reports taps on its compound drawables to a DrawableClickListener.
 */
public class SearchEditText extends EditText {

	public interface DrawableClickListener {

		public static enum DrawablePosition {
			TOP, BOTTOM, LEFT, RIGHT
		}

		public void onClick(DrawablePosition target);
	}

	private DrawableClickListener drawableClickListener;

	public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchEditText(Context context) {
		super(context);
	}

	public void setDrawableClickListener(DrawableClickListener listener) {
		this.drawableClickListener = listener;
	}

	/**
	 * A tap that ends inside the padding strip holding a drawable is reported as a click on it.
	 * The event still goes on to the EditText.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && drawableClickListener != null) {
			// Order: left, top, right, bottom.
			Drawable[] drawables = getCompoundDrawables();
			float x = event.getX();
			float y = event.getY();
			// getTotalPaddingRight includes the drawable's width and padding, so the strip is the
			// whole area to the right of the text. Sides are checked right, left, top, bottom, and
			// the first match wins, so a corner shared by the right and top strips reports only
			// RIGHT.
			if (drawables[2] != null && x >= getWidth() - getTotalPaddingRight()) {
				drawableClickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
			} else if (drawables[0] != null && x <= getTotalPaddingLeft()) {
				drawableClickListener.onClick(DrawableClickListener.DrawablePosition.LEFT);
			} else if (drawables[1] != null && y <= getTotalPaddingTop()) {
				drawableClickListener.onClick(DrawableClickListener.DrawablePosition.TOP);
			} else if (drawables[3] != null && y >= getHeight() - getTotalPaddingBottom()) {
				drawableClickListener.onClick(DrawableClickListener.DrawablePosition.BOTTOM);
			}
		}
		return super.onTouchEvent(event);
	}

}
