package com.telvonix.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.telvonix.fragment.FilterListFragment;
import com.telvonix.lib.R;

/**
 * Hosts FilterListFragment. Done is left to the fragment's own onOptionsItemSelected, which posts
 * the FilterEvent and finishes this screen.
 */
public class FilterActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		updateTitle(getString(R.string.filter));
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new FilterListFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_edit_product, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		// Not consumed here, so the item also reaches the fragment.
		return super.onOptionsItemSelected(item);
	}
}
