/*
 * A loading spinner: a background image with a spinner image stacked on top, rotated by a Handler
 * message loop. spin sets isSpinning and posts a message. Each message turns the spinner spinSpeed
 * degrees further and reposts itself after delayMillis, until stopSpinning clears the flag and
 * drops any queued message. init calls spin, so spinning starts on construction.
 */
package com.telvonix.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvonix.lib.R;

public class LoadingIndicator extends RelativeLayout {

	private static final String TAG = LoadingIndicator.class.getSimpleName();

	private Context mContext;
	ImageView spinnerImage;

	/**
	 * Degrees per step (5); with delayMillis 0, each step is reposted straight to the message
	 * queue.
	 */
	private int spinSpeed;
	private int delayMillis;

	/**
	 * The angle wraps only once it exceeds 360. For example, 355 becomes 360 and stays there for
	 * one step, then 365 resets to 0.
	 */
	int progress = 0;

	boolean isSpinning = false;

	public LoadingIndicator(Context context) {
		super(context);
		spinSpeed = 5;
		delayMillis = 0;
		mContext = context;
		init();
	}

	public LoadingIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		spinSpeed = 5;
		delayMillis = 0;
		mContext = context;
		init();
	}

	public boolean isSpinning() {
		return isSpinning;
	}

	/**
	 * Resets the angle without stopping the loop; the next message continues from 0.
	 */
	public void resetCount() {
		progress = 0;
		invalidate();
	}

	/**
	 * Removing what-0 messages ends the loop even when one is queued; a message already being
	 * handled sees isSpinning false and does not repost.
	 */
	public void stopSpinning() {
		isSpinning = false;
		progress = 0;
		spinHandler.removeMessages(0);
	}

	public void spin() {
		isSpinning = true;
		spinHandler.sendEmptyMessage(0);
	}

	private void init() {
		ImageView backgoundImage = new ImageView(mContext);
		backgoundImage.setBackgroundResource(R.drawable.indicator_background);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		backgoundImage.setLayoutParams(params);

		spinnerImage = new ImageView(mContext);
		spinnerImage.setLayoutParams(params);

		// The rule is added to the single params object that both images and this layout hold, so
		// both images end up centred.
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(backgoundImage);

		spinnerImage.setBackgroundResource(R.drawable.indicator_spinner);
		this.addView(spinnerImage);

		this.setBackgroundColor(Color.TRANSPARENT);

		spin();
	}

	// Advances the spinner by spinSpeed degrees per message while spinning
	private Handler spinHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			LoadingIndicator.this.spinnerImage.invalidate();
			if (isSpinning) {
				progress += spinSpeed;
				if (progress > 360)
					progress = 0;
				rotate(progress);
				spinHandler.sendEmptyMessageDelayed(0, delayMillis);
			}
		}
	};

	private void rotate(int degrees) {
		spinnerImage.setRotation(degrees);
	}

}
