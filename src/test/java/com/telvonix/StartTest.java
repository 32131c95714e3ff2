/*
 * Checks where SplashActivity leads when the app is launched. On a first launch it opens the
 * tutorial with its pages, after the bundled lists are already in the database, and the tutorial's
 * skip button leads to login. On a later launch with no logged-in user it goes straight to login.
 */
package com.telvonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;

import com.telvonix.activity.LoginActivity;
import com.telvonix.activity.SplashActivity;
import com.telvonix.activity.TutorialScreenActivity;
import com.telvonix.database.DataBaseHelper;
import com.telvonix.lib.R;
import com.telvonix.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts from a new app process.
		Host.newProcess();
	}

	@Test
	public void firstLaunchImportsTheDatabaseShowsTheTutorialAndSkipReachesLogin() throws Exception {
		Host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		Activity tutorial = Host.follow();
		assertTrue(tutorial instanceof TutorialScreenActivity);
		// The tutorial pager has seven pages.
		assertEquals(7, ((ViewPager) tutorial.findViewById(R.id.pager)).getAdapter().getCount());

		// The database is opened read-only straight from its file path, so the check sees what is
		// on disk.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath(DataBaseHelper.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// No one has signed in yet, so any lists under user 1 were already in the database at the
		// first launch.
		Cursor lists = db.rawQuery("select listName from hhi_list where userId = 1", null);
		assertTrue(lists.getCount() > 0);
		lists.close();
		db.close();

		tutorial.findViewById(R.id.skipToLogin).performClick();
		Activity login = Host.follow();
		assertTrue(login instanceof LoginActivity);
		assertNotNull(login.findViewById(R.id.userName));
		assertNotNull(login.findViewById(R.id.btn_guest));
	}

	@Test
	public void laterLaunchWithoutCookieGoesToLogin() throws Exception {
		// Marking the first launch as done skips the tutorial.
		AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setBooleanSharedPreferences("isfirsttime", false);
		Host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		assertTrue(Host.follow() instanceof LoginActivity);
	}
}
