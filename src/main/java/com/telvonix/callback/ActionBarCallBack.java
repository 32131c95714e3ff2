/*
 * Supplies a contextual action mode with the menu_contextual items and the title "Selected".
 * Create and prepare both return true, so the mode starts and shows. Item clicks return false and
 * stay unhandled here.
 */
package com.telvonix.callback;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.telvonix.lib.R;

public class ActionBarCallBack implements ActionMode.Callback {

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.menu_contextual, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		mode.setTitle("Selected");
		return true;
	}

}
