/*
 * A plus/minus counter: two image buttons around a text view that shows an integer from 0 up to
 * max 999. Clicks change the value and notify an OnStepperValueChangeListener, while setVaue sets
 * the value without notifying. When created from XML, the Stepper styleable may replace either
 * button's image. setEditable shows or hides both buttons together.
 */
package com.telvonix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.telvonix.lib.R;
import com.telvonix.util.FontManager;

public class StepperView extends LinearLayout implements View.OnClickListener {

	public interface OnStepperValueChangeListener {
		public void onStepperValueChanged(StepperView stepperView, int value);
	}

	private IListTextView valueTextView;
	private ImageButton minusButton;
	private ImageButton plusButton;
	private OnStepperValueChangeListener onStepperValueChangeListener;
	private int value = 0;
	private int max = 999;
	/**
	 * Held only for callers to tell steppers apart; nothing in this class reads it.
	 */
	private int index;

	private Context mContext;

	public StepperView(Context context) {
		super(context);
		mContext = context;
		init();

	}

	public StepperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Stepper, 0, 0);

		// -1 as the default marks an attribute that was not given.
		int minusImage = a.getResourceId(R.styleable.Stepper_minusImage, -1);
		int plusImage = a.getResourceId(R.styleable.Stepper_plusImage, -1);

		a.recycle();

		init();

		// The images are applied after init, because the buttons exist only once the layout is
		// inflated.
		if (plusImage != -1)
			plusButton.setImageResource(plusImage);

		if (minusImage != -1)
			minusButton.setImageResource(minusImage);
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.stepper_view, this, true);

		valueTextView = (IListTextView) findViewById(R.id.stepper_value);
		Typeface font = FontManager.getIListTypeface3();
		valueTextView.setTypeface(font);
		// This runs before the buttons are looked up; it works because updateValue touches only
		// the text view.
		setVaue(0);
		minusButton = (ImageButton) findViewById(R.id.stepper_minus);
		plusButton = (ImageButton) findViewById(R.id.stepper_plus);

		minusButton.setOnClickListener(this);
		plusButton.setOnClickListener(this);

		minusButton.bringToFront();
		plusButton.bringToFront();
	}

	public void setEditable(boolean isEditable) {
		if (isEditable) {
			minusButton.setVisibility(View.VISIBLE);
			plusButton.setVisibility(View.VISIBLE);
		} else {
			minusButton.setVisibility(View.GONE);
			plusButton.setVisibility(View.GONE);

		}
	}

	/**
	 * No range check and no notification; a negative count is stored, but the text keeps its last
	 * shown value.
	 */
	public void setVaue(int count) {
		value = count;
		updateValue();
	}

	public int getValue() {
		return value;
	}

	@Override
	public void onClick(View view) {

		if (view == minusButton) {
			// Below 0 the listener receives -1, its request to remove the item. updateValue keeps
			// the text at 0, and the value returns to 0 after the notification.
			value--;

		} else if (view == plusButton) {
			// At max (999), a plus click is ignored with no notification.
			if (value + 1 > max)
				return;
			value++;
		}

		// updateValue returns false only when the text view is missing, and then no notification
		// goes out. For example, at 0 a minus click gives -1, the text stays "0", the listener
		// gets -1, and value is then reset to 0.
		if (updateValue())
			sendNotification();
		if (value < 0)
			value = 0;
	}

	private void sendNotification() {
		if (onStepperValueChangeListener != null) {
			onStepperValueChangeListener.onStepperValueChanged(this, value);
		}
	}

	/**
	 * Negative values leave the displayed text unchanged.
	 */
	private boolean updateValue() {
		boolean success = true;
		if (valueTextView != null) {
			if (value >= 0) {
				valueTextView.setText("" + value);
			}
		} else {
			success = false;
		}
		return success;
	}

	public OnStepperValueChangeListener getOnStepperValueChangeListener() {
		return onStepperValueChangeListener;
	}

	public void setOnStepperValueChangeListener(OnStepperValueChangeListener onStepperValueChangeListener) {
		this.onStepperValueChangeListener = onStepperValueChangeListener;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
