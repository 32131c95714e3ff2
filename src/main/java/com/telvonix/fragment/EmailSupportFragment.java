/*
 * Displays a fixed support layout and nothing else: it has no menu (resource id 0), ignores reload
 * and drawer changes, and reports every option item as unhandled by returning false.
 */
package com.telvonix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telvonix.lib.R;

public class EmailSupportFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_email_support, container, false);
	}

	@Override
	public void reload() {
		
	}


	@Override
	public int getMenuResourceId() {
		return 0;
	}


	@Override
	public void onMenuInflated(Menu menu) {
		
	}


	@Override
	public boolean onOptionItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean shown) {

	}
	

}
