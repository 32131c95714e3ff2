package com.telvonix.view;

import android.support.v4.view.ViewPager;

/**
 * Extends OnPageChangeListener so the indicator itself can be registered on the bound ViewPager.
 * setOnPageChangeListener passes those events on to a caller that also needs them.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Bind the indicator to a ViewPager.
     * 
     * @param view
     */
    public void setViewPager(ViewPager view);

    /**
     * <p>
     * Bind the indicator to a ViewPager.
     * </p>
     * 
     * @param view
     * @param initialPosition
     *            - the initial ViewPager page
     */
    public void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>
     * Set the current page of both the ViewPager and indicator.
     * </p>
     * 
     * <p>
     * This must be used if you need to set the page before the views are drawn on screen (e.g., default start
     * page).
     * </p>
     * 
     * @param item
     */
    public void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     * 
     * @param listener
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    public void notifyDataSetChanged();

}
