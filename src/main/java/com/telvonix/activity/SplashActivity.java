/*
 * Shows the splash layout, waits half a second, then decides which screen comes next. A delayed
 * task on the activity's handler does three things in order. On first run it imports the bundled
 * database. It then loads the app typefaces into FontManager and routes the user. The first run
 * goes to the tutorial after the first-run flag is cleared. Later runs go to the home screen when
 * a stored cookie and user id both exist, and to login otherwise. The fromnotification extra read
 * at creation is forwarded on the home and login paths.
 */
package com.telvonix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;

import com.telvonix.database.DataBaseHelper;
import com.telvonix.lib.R;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.FontManager;
import com.telvonix.util.IListProperties;
import com.dorvidex.database.DatabaseManager;

public class SplashActivity extends Activity {

	/**
	 * Created with no looper argument during construction on the main thread, so the posted task
	 * runs on the UI thread and can start activities.
	 */
	private Handler handler = new Handler();
	boolean fromNotification = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		if (getIntent().getExtras() != null) {
			fromNotification = getIntent().getBooleanExtra(
					"fromnotification", false);
		}

		// Delay is 500 ms. onDestroy removes this same Runnable field, so the task must keep being
		// posted through that reference.
		handler.postDelayed(startNextScreenTask, 500);
	}

	@Override
	protected void onDestroy() {
		// A screen left within the delay does not route on.
		handler.removeCallbacks(startNextScreenTask);
		super.onDestroy();
	}

	private void startNextScreen() {

		// Defaults to true, so a missing preference counts as a first run.
		boolean isFirstTime = AppPreferences.getInstance(this)
				.getBooleanSharedPreferences("isfirsttime",
						true);

		if (isFirstTime) {

			saveTemplatesToDB();
			// The flag is cleared only here, after the runnable has already read it as true and
			// imported the database, so both steps see the same first run.
			AppPreferences.getInstance(this).setBooleanSharedPreferences(
					"isfirsttime", false);
			Intent intent = new Intent(this, TutorialScreenActivity.class);
			startActivity(intent);
			finish();

		} else {

			Class<?> nextActivity = null;

			if (AppPreferences.getInstance(this).getStringSharedPreference(
					"ilistcookie") != null) {
				// Home is chosen only when both the cookie and the user id are stored; if either
				// is missing the user goes to login.
				final String  userId = AppPreferences.getInstance(this).getStringSharedPreference(
						 "userId");
				if (userId != null) {
					// Process-wide state in IListProperties is filled before Home starts;
					// scanCount comes from the scanCounter preference.
					IListProperties.userId = userId;
					IListProperties.guestUser = false;
					IListProperties.scanCount = AppPreferences.getInstance(this).getIntSharedPreferences("scanCounter");
					String dbPath = getApplicationContext().getDatabasePath(DataBaseHelper.DATABASE_NAME).toString();
					DatabaseManager dbManager = DatabaseManager.getInstance();
					// DatabaseManager is initialised with the on-device path of
					// DataBaseHelper.DATABASE_NAME before Home opens.
					dbManager.init(dbPath);
					nextActivity = HomeActivity.class;
				} else {
					nextActivity = LoginActivity.class;
				}
			} else {
				nextActivity = LoginActivity.class;
			}

			Intent intent = new Intent(this, nextActivity);
			intent.putExtra("fromnotification", fromNotification);
			startActivity(intent);
			finish();

		}

	}

	private Runnable startNextScreenTask = new Runnable() {
		@Override
		public void run() {

			DataBaseHelper dbHelper = new DataBaseHelper();
			boolean isFirstTime = AppPreferences.getInstance(SplashActivity.this)
					.getBooleanSharedPreferences("isfirsttime",
							true);
			// Reads the flag before startNextScreen clears it, so the import runs only on the
			// first launch.
			if (isFirstTime) {
				dbHelper.importDataBase(SplashActivity.this);
			}
			initFonts();

			startNextScreen();
		}
	};

	private void saveTemplatesToDB() {
	}

	/**
	 * Loads eight typefaces from assets by file names kept in string resources. Slot 5 takes
	 * font_type1_light and slot 6 takes font_type5, so slot numbers do not match resource names.
	 */
	private void initFonts() {
		FontManager.setIListTypeface1Bold(Typeface.createFromAsset(
				getAssets(), getString(R.string.font_type1_bold)));
		FontManager.setIListTypeface1(Typeface.createFromAsset(
				getAssets(), getString(R.string.font_type1)));
		FontManager.setIListTypeface2(Typeface.createFromAsset(
				getAssets(), getString(R.string.font_type2)));
		FontManager.setIListTypeface2Bold(Typeface.createFromAsset(
				getAssets(), getString(R.string.font_type2_bold)));
		FontManager.setIListTypeface3(Typeface.createFromAsset(
				getAssets(), getString(R.string.font_type3)));
		FontManager.setIListTypeface4(Typeface.createFromAsset(
				getAssets(), getString(R.string.font_type4)));
		FontManager.setIListTypeface5(Typeface.createFromAsset(
				getAssets(), getString(R.string.font_type1_light)));
		FontManager.setIListTypeface6(Typeface.createFromAsset(
				getAssets(), getString(R.string.font_type5)));
	}

}
