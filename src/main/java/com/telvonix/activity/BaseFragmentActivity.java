/*
 * Base for the app's screens: it replaces the action bar title with a custom ActionBarView and,
 * from onCreate to onDestroy, listens for a list-refresh broadcast. On that broadcast it reloads
 * list images from the database, calls the reloadFragment hook and reloads every attached
 * IListFragment. It registers on the event bus in onResume and unregisters in onDestroy. A second
 * receiver, for notifications, is registered only when a subclass calls
 * registerNotificationReceiver.
 */
package com.telvonix.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.telvonix.database.DBHandler;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.fragment.IListFragment;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.Log;
import com.telvonix.util.UIUtils;
import com.telvonix.view.ActionBarView;

import java.util.List;

public class BaseFragmentActivity extends FragmentActivity {
	protected IListFragment currentFragment = null;
	private static final String TAG = BaseFragmentActivity.class.getSimpleName();
	/**
	 * Created in onCreate; updateTitle and setBackgroundImage use it, so subclasses must call them
	 * after super.onCreate.
	 */
	private ActionBarView actionBarView;
	private String titleString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);

		actionBar.setDisplayShowTitleEnabled(false);
		actionBarView = new ActionBarView(this);
		// The title starts empty until a subclass calls updateTitle.
		updateTitle(titleString);

		actionBar.setCustomView(actionBarView);
		registerRefreshReceiver();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "####Refresh data event");
			DBHandler.getInstance().loadListImages();
			reloadFragment();

			List<Fragment> fragments = getSupportFragmentManager()
					.getFragments();
			// Every attached fragment that implements IListFragment reloads; null entries are
			// skipped.
			for (Fragment fragment : fragments) {
				if (fragment != null && fragment instanceof IListFragment) {
					((IListFragment) fragment).reload();
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		BusProvider.getBusInstance().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		try {
			BusProvider.getBusInstance().unregister(this);
		} catch (Exception e) {
		}
	}

	private void registerRefreshReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telvonix.action.resfresh.list");
		registerReceiver(receiver, filter);
	}

	protected BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the text from the "message" extra.
			String message = intent.getExtras().getString("message");
			boolean showAlert = AppPreferences.getInstance(
					BaseFragmentActivity.this).getBooleanSharedPreferences(
					"show alert", false);
			// The flag is reset to false before the alert shows, so repeated broadcasts give one
			// alert until the flag is set again.
			if (showAlert) {
				AppPreferences.getInstance(BaseFragmentActivity.this)
						.setBooleanSharedPreferences(
								"show alert", false);
				UIUtils.showAlertWithOk(BaseFragmentActivity.this, message);
			}
		}
	};

	public void registerNotificationReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telvonix.action.resfresh.list.notification");
		registerReceiver(notificationReceiver, filter);
	}

	/**
	 * Empty by default; subclasses override it to refresh their own content when the refresh
	 * broadcast arrives.
	 */
	protected void reloadFragment() {

	}

	public void updateTitle(String title) {
		actionBarView.setTitle(title);
	}

	public void setBackgroundImage(int resourceId) {
		actionBarView.setImage(resourceId);

	}
}
