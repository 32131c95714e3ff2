package com.telvonix.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.telvonix.fragment.MapLoaderFragment;
import com.telvonix.lib.R;

/**
 * Picks an event venue on a map. MapLoaderFragment gets the extra "event_location_address" as an
 * argument and itself sets the result "current_location_address" and finishes.
 */
public class MapActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		updateTitle(getString(R.string.title_activity_map));
		if (savedInstanceState == null) {
			MapLoaderFragment fragment = new MapLoaderFragment();
			Bundle bundle = new Bundle();
			bundle.putString("event_location_address", getIntent().getStringExtra("event_location_address"));
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.map_container, fragment).commit();
			currentFragment = fragment;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (currentFragment != null) {
			getMenuInflater().inflate(currentFragment.getMenuResourceId(), menu);
			currentFragment.onMenuInflated(menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		if (currentFragment != null && currentFragment.onOptionItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
