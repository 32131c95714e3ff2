/*
 * Runs the tutorial as seven TutorialFragment pages in a ViewPager. Each page gets one drawable
 * under the "Toturial Image" argument key, is supplied through TutorialPagerAdapter and is tied to
 * a CirclePageIndicator. The skip control opens the login screen and finishes this activity; it is
 * hidden when the intent sets isFromMoreScreen to true. As a page-change listener the activity
 * acts only when scrolling settles into the idle state.
 */
package com.telvonix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.telvonix.adapter.TutorialPagerAdapter;
import com.telvonix.fragment.TutorialFragment;
import com.telvonix.lib.R;
import com.telvonix.view.CirclePageIndicator;
import com.telvonix.view.IListTextView;
import com.telvonix.view.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class TutorialScreenActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private IListTextView skipBtn;
	private LinearLayout mDotsScrollbarHolder;
	private int currentPage, totalNumberOfPages;
	private PageIndicator pageIndicator;
	private ViewGroup dots_scrollbar_holder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView; the framework rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tutorial);
		skipBtn = (IListTextView) findViewById(R.id.skipToLogin);
		skipBtn.setOnClickListener(this);
		setupPager();
		 // Defaults to false, so the skip control stays visible unless the caller sets the extra.
		 boolean isFromMoreScreen = getIntent().getBooleanExtra("isFromMoreScreen", false);
		 if (isFromMoreScreen) {
			skipBtn.setVisibility(View.GONE);
		 }
		
	}
	
	/**
	 * A fresh Bundle and fragment are built for each page, so no two pages share arguments. List
	 * order is swipe order, tutorial_1 through tutorial_7.
	 */
	private void setupPager() {
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        Bundle bundle = new Bundle();
        // Every page uses this exact key string for its image resource.
        bundle.putInt("Toturial Image", R.drawable.tutorial_1);
        Fragment fragment = new TutorialFragment();
        fragment.setArguments(bundle);
        fragmentList.add(fragment);
        bundle = new Bundle();
        bundle.putInt("Toturial Image", R.drawable.tutorial_2);
        fragment = new TutorialFragment();
        fragment.setArguments(bundle);
        fragmentList.add(fragment);
        bundle = new Bundle();
        bundle.putInt("Toturial Image", R.drawable.tutorial_3);
        fragment = new TutorialFragment();
        fragment.setArguments(bundle);
        fragmentList.add(fragment);
        bundle = new Bundle();
        bundle.putInt("Toturial Image", R.drawable.tutorial_4);
        fragment = new TutorialFragment();
        fragment.setArguments(bundle);
        fragmentList.add(fragment);
        bundle = new Bundle();
        bundle.putInt("Toturial Image", R.drawable.tutorial_5);
        fragment = new TutorialFragment();
        fragment.setArguments(bundle);
        fragmentList.add(fragment);
        bundle = new Bundle();
        bundle.putInt("Toturial Image", R.drawable.tutorial_6);
        fragment = new TutorialFragment();
        fragment.setArguments(bundle);
        fragmentList.add(fragment);
        bundle = new Bundle();
        bundle.putInt("Toturial Image", R.drawable.tutorial_7);
        fragment = new TutorialFragment();
        fragment.setArguments(bundle);
        fragmentList.add(fragment);
        // The pages are managed by this activity's support fragment manager.
        TutorialPagerAdapter cardAdapter = new TutorialPagerAdapter(getSupportFragmentManager(), fragmentList);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(cardAdapter);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // The adapter is set first, so the indicator binds to a pager that already holds all seven
        // pages.
        pageIndicator.setViewPager(pager);
    }
	
	/**
	 * Empties the dot holder, then asks DotsScrollBar to draw the dots again for the given
	 * position out of totalNumberOfPages.
	 */
	public void updateIndicator(int currentPosition) {
		dots_scrollbar_holder.removeAllViews();
		DotsScrollBar.createDotScrollBar(this, mDotsScrollbarHolder, currentPosition, totalNumberOfPages);
		
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		// Only SCROLL_STATE_IDLE is handled, so the indicator is redrawn once when a swipe settles
		// rather than during dragging or settling.
		switch (state) {
		    case ViewPager.SCROLL_STATE_IDLE:
	    		updateIndicator(currentPage);
		        break;
		}
		
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	
	@Override
	public void onPageSelected(int position) {
		
	}

	/**
	 * The skip control is the only view given this listener, so any click here means skip.
	 */
	@Override
	public void onClick(View v) {
		goToLogin();
		
	}
	
	/**
	 * finish() removes the tutorial from the back stack, so pressing back on login does not return
	 * here.
	 */
	private void goToLogin() {
		Intent loginIntent = new Intent(this, LoginActivity.class);
		startActivity(loginIntent);
		finish();
	}
	
}
