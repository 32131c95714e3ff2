/*
 * Shows the ChangeBackground fragment under a change-background title; it is added only on a fresh
 * start, because a restore brings back the saved fragment. The menu comes from
 * menu_change_background; the settings item is marked handled without any action, and other items
 * go to the default handling.
 */
package com.telvonix.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.telvonix.fragment.ChangeBackground;
import com.telvonix.lib.R;

public class ChangeBackgroundActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_background);
		updateTitle(getString(R.string.change_background));
		if (savedInstanceState == null) {

			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new ChangeBackground()).commit();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_change_background, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
