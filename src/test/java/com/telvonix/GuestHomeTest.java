/*
 * Checks the guest path from launch: Skip on the tutorial, then "Continue as Guest" opens Home
 * after its server call. The drawer's titles must equal the guest drawer array resource. The first
 * fragment must show every list name read straight from the app's SQLite file for user 1. Clicking
 * drawer entries in turn must put the matching fragment into the frame container.
 */
package com.telvonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.telvonix.activity.HomeActivity;
import com.telvonix.activity.SplashActivity;
import com.telvonix.database.DataBaseHelper;
import com.telvonix.fragment.CategoryFragment;
import com.telvonix.fragment.EventsListFragment;
import com.telvonix.fragment.MoreOptionsFragment;
import com.telvonix.fragment.MyFavoritesFragment;
import com.telvonix.lib.R;
import com.telvonix.model.NavigationDrawerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** From the start, "Continue as Guest" opens Home with the guest drawer and the default lists. */
@RunWith(RobolectricTestRunner.class)
public class GuestHomeTest {

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		// The guest login calls the server, so the local server has to answer.
		Host.startServer();
	}

	@Test
	public void continueAsGuestShowsTheDefaultListsAndTheDrawerSwitchesScreens() throws Exception {
		Host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		Host.tap(Host.follow(), "Skip");
		Activity login = Host.follow();
		Host.tap(login, "Continue as Guest");
		// 1.5 seconds let the login's server call return and Home be started.
		Host.settle(1500);
		Activity home = Host.follow();
		assertTrue(home instanceof HomeActivity);

		ListView drawer = (ListView) home.findViewById(R.id.list_slidermenu);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			titles.add(((NavigationDrawerItem) drawer.getAdapter().getItem(i)).getTitle());
		}
		assertEquals(Arrays.asList(home.getResources().getStringArray(R.array.nav_drawer_items_guest)), titles);

		assertTrue(shown(home) instanceof CategoryFragment);
		List<String> texts = Host.texts(home);
		for (String list : defaultLists()) {
			assertTrue(list, texts.contains(list));
		}

		// The entries run in order and end on "My List", so the last click shows that
		// CategoryFragment comes back after the other screens.
		Object[][] entries = {{"Favorites", MyFavoritesFragment.class}, {"Events", EventsListFragment.class},
				{"More", MoreOptionsFragment.class}, {"My List", CategoryFragment.class}};
		for (Object[] entry : entries) {
			shadowOf(drawer).clickFirstItemContainingText((String) entry[0]);
			Host.settle();
			assertTrue((String) entry[0], ((Class<?>) entry[1]).isInstance(shown(home)));
		}
	}

	private static Object shown(Activity home) {
		// The fragment now in the frame container, which is the one the drawer swapped in.
		return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	/** The lists the seed database holds for the default owner. */
	private static List<String> defaultLists() {
		// Reads the database file directly and read-only, apart from the app's own helpers, for
		// the rows owned by user 1.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath(DataBaseHelper.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("select listName from hhi_list where userId = 1", null);
		List<String> names = new ArrayList<String>();
		while (cursor.moveToNext()) {
			names.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		// The list must not be empty, or the check above would pass with nothing to find.
		assertTrue(names.size() > 0);
		return names;
	}
}
