/*
 * Shows a fixed tell-a-friend layout and nothing more: reload, the menu callbacks and drawer
 * changes do nothing, onOptionItemSelected never consumes an item, and no menu resource is
 * supplied.
 */
package com.telvonix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telvonix.lib.R;

public class TellAFriendFragment extends BaseFragment {
	

	public TellAFriendFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tell_a_friend, container, false);
	}

	@Override
	public void reload() {
		
	}
	
	@Override
	public boolean onOptionItemSelected(MenuItem item) {
		return false;
	}
	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean visible) {

	}

	@Override
	public int getMenuResourceId() {
		// Returns 0, which is not a valid resource id, so this fragment names no menu resource.
		return 0;
	}

	@Override
	public void onMenuInflated(Menu menu) {
		
	}
	
	
}
