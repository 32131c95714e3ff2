/*
 * Shows AddStoreFragment in the map layout and passes a non-zero "store_id" extra on as the
 * fragment's "store_id" argument; with no extra, or 0, the fragment gets no arguments. Home
 * finishes the activity.
 */
package com.telvonix.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.telvonix.fragment.AddStoreFragment;
import com.telvonix.lib.R;

public class AddStoreActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		updateTitle(getString(R.string.store));
		if (savedInstanceState == null) {
			AddStoreFragment fragment = new AddStoreFragment();

			// 0 is the default when the extra is missing, and it means no store is passed on.
			int storeId = getIntent().getIntExtra("store_id", 0);

			if (storeId != 0) {
				Bundle bundle = new Bundle();
				bundle.putInt("store_id", storeId);
				fragment.setArguments(bundle);
			}

			getSupportFragmentManager().beginTransaction()
					.add(R.id.map_container, fragment).commit();
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
