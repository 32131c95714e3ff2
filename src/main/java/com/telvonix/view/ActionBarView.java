/*
 * A LinearLayout that inflates the action_bar_text layout and fills itself with it. Its outlined
 * title label shows text through setTitle and a background image through setImage.
 */
package com.telvonix.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.telvonix.lib.R;

/**
 * Action bar view providing a text label that can also show an image
 */
public class ActionBarView extends LinearLayout {
	private OutLineTextView titleTextView;
	public ActionBarView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * initializes layout
	 */
	private void init() {
		// Inflated with no parent, so the layout's own root params are dropped and the
		// MATCH_PARENT params below apply.
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.action_bar_text, null);
		titleTextView = (OutLineTextView) layout.findViewById(R.id.title);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		addView(layout, layoutParams); 
	}

	public void setTitle(String title){
		titleTextView.setText(title);
	}
	
	public void setImage(int imageId) {
		// Sets the label's background, so the image sits behind any title text.
		titleTextView.setBackgroundResource(imageId);
	}
}
