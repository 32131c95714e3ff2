/*
 * setViewPager registers the indicator as the pager's page-change listener. The callbacks then
 * mirror the pager's page and scroll offset into currentPage and pageOffset, redraw, and pass each
 * event on to the optional listener from setOnPageChangeListener. onMeasure and onDraw share one
 * geometry: circle centers sit 3 * radius apart, with half the stroke width added at each edge.
 * The page count is read from the pager's adapter, so notifyDataSetChanged must be called for a
 * count change to resize and redraw.
 */
package com.telvonix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.telvonix.lib.R;

/**
 * A row of circles, one per page of the bound ViewPager, with the current page's circle filled.
 * Reads centered, radius, pageColor, fillColor, strokeColor, strokeWidth and snap from the
 * CirclePageIndicator attributes. Without snap the filled circle follows the scrolling; with it,
 * it moves when a page is selected. The row is always horizontal.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private boolean centered;
	private boolean snap;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	private float pageOffset;
	/**
	 * The last state from onPageScrollStateChanged; it starts at 0, the idle state.
	 */
	private int scrollState;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
		centered = a.getBoolean(R.styleable.CirclePageIndicator_centered, true);
		snap = a.getBoolean(R.styleable.CirclePageIndicator_snap, false);
		radius = a.getDimension(R.styleable.CirclePageIndicator_radius, 3 * density);
		pagePaint.setStyle(Paint.Style.FILL);
		// Transparent by default, so onDraw skips filling the unselected circles unless a
		// pageColor is set.
		pagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, 0x00000000));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, 0xFFDDDDDD));
		strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, density));
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, 0xFFFFFFFF));
		a.recycle();
	}

	private int getPageCount() {
		if (viewPager == null || viewPager.getAdapter() == null) {
			// Without a pager or an adapter, the view measures as padding plus stroke and draws
			// nothing.
			return 0;
		}
		return viewPager.getAdapter().getCount();
	}

	/**
	 * Circles are 2 * radius wide with one radius between them.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		float stroke = strokePaint.getStrokeWidth();
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * radius
				+ Math.max(count - 1, 0) * radius + stroke);
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + stroke);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float stroke = strokePaint.getStrokeWidth();
		float rowWidth = count * 2 * radius + (count - 1) * radius;
		float left = getPaddingLeft() + stroke / 2;
		if (centered) {
			// Splits the spare width evenly on both sides of the row.
			left += (getWidth() - getPaddingLeft() - getPaddingRight() - stroke - rowWidth) / 2;
		}
		float cy = getPaddingTop() + stroke / 2 + radius;

		for (int i = 0; i < count; i++) {
			// Centers step by 3 * radius, which is one diameter plus the gap.
			float cx = left + radius + i * 3 * radius;
			if (pagePaint.getAlpha() > 0) {
				canvas.drawCircle(cx, cy, radius, pagePaint);
			}
			if (stroke > 0) {
				canvas.drawCircle(cx, cy, radius, strokePaint);
			}
		}
		// Drawn last, over the strokes. With a pageOffset of 0.5 between pages 1 and 2, its center
		// sits halfway between their circles.
		canvas.drawCircle(left + radius + (currentPage + pageOffset) * 3 * radius, cy, radius, fillPaint);
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		// requestLayout is needed because the measured width depends on the new page count.
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// setViewPager must be called first, since viewPager is dereferenced here.
		viewPager.setCurrentItem(item);
		currentPage = item;
		pageOffset = 0;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (!snap) {
			currentPage = position;
			pageOffset = positionOffset;
			invalidate();
		}
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Without snap, onPageScrolled already moves the fill during a scroll, so a selection
		// takes effect here only while scrollState is idle.
		if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			pageOffset = 0;
			invalidate();
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

}
