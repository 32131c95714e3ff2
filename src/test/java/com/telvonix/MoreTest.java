/*
 * Robolectric tests of the More screen, reached through the home screen's drawer, and of the
 * screens and intents its rows start. login walks the first start through the splash and the
 * tutorial's Skip to the login screen; guestHome and registeredHome go on from there to the home
 * screen. openMore then opens the drawer and taps More, after which the options are in home's own
 * view tree. Each test taps one row and checks either the next started activity or, for email
 * rows, the send intent wrapped in a chooser. tearDown drains the app's background work before the
 * next test begins.
 */
package com.telvonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.telvonix.activity.ChangeBackgroundActivity;
import com.telvonix.activity.FeedbackInformationActivity;
import com.telvonix.activity.HomeActivity;
import com.telvonix.activity.SplashActivity;
import com.telvonix.activity.TutorialScreenActivity;
import com.telvonix.lib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

/** On a tall screen, so that the More screen shows all its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MoreTest {

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
	}

	/** Lets the app's background requests post back here, not into the next test's start. */
	@After
	public void tearDown() throws Exception {
		ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Polls at most 100 rounds of settle(100) while the AsyncTask pool still has running or
		// queued tasks, so about 10 s at most; if work remains after that it gives up without
		// failing.
		for (int i = 0; i < 100 && (background.getActiveCount() > 0 || !background.getQueue().isEmpty()); i++) {
			Host.settle(100);
		}
		// A last settle runs whatever the finished tasks posted back.
		Host.settle();
	}

	@Test
	public void moreListsItsOptionsUnderSectionHeaders() throws Exception {
		Activity home = openMore(guestHome());
		List<String> texts = Host.texts(home);
		// The rows are checked as ten consecutive texts starting at Share, so an added, dropped or
		// reordered row fails the test.
		int share = texts.indexOf("Share");
		assertTrue(share >= 0);
		assertEquals(Arrays.asList("Share", "Tell a Friend", "Rate Us", "Support", "Send Feedback", "Quick Guide",
				"Information", "About App", "Email Support", "Terms and Conditions"), texts.subList(share, share + 10));
		// getChildAt(0) is the first laid-out row, whose icon must have been created from the
		// more_tell_a_friend drawable.
		ImageView icon = (ImageView) ((ListView) home.findViewById(R.id.more_options_list)).getChildAt(0).findViewById(R.id.optionImage);
		assertEquals(R.drawable.more_tell_a_friend, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tellAFriendOpensAnEmailChooserWithTheAppText() throws Exception {
		Activity home = openMore(guestHome());
		Host.tapRow(home.findViewById(R.id.more_options_list), "Tell a Friend", false);
		Intent email = chosenEmail();
		assertEquals(home.getString(R.string.tell_friend_content), email.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(home.getString(R.string.tell_friend_sub), email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void rateUsOpensTheMarketLink() throws Exception {
		Activity home = openMore(guestHome());
		Host.tapRow(home.findViewById(R.id.more_options_list), "Rate Us", false);
		// Rate Us starts a view intent directly, with no chooser around it.
		Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.telvonix.mylist", rate.getDataString());
	}

	@Test
	public void feedbackAndSupportEmailTheUserNameAndVersion() throws Exception {
		// A new name per run lets the user-name line of the email body be matched exactly.
		String name = "m" + UUID.randomUUID().toString().substring(0, 8);
		Activity home = openMore(registeredHome(name));
		// Both rows must build the same email: body, first recipient and subject are identical.
		for (String row : new String[] {"Send Feedback", "Email Support"}) {
			Host.tapRow(home.findViewById(R.id.more_options_list), row, false);
			Intent email = chosenEmail();
			// The body joins the registered name and the version with a newline, e.g. "User name:
			// m1a2b3c4d\nApp version: 1.0".
			assertEquals("User name: " + name + "\nApp version: 1.0", email.getStringExtra(Intent.EXTRA_TEXT));
			assertEquals(home.getString(R.string.support_email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			assertEquals(home.getString(R.string.send_feedback_sub), email.getStringExtra(Intent.EXTRA_SUBJECT));
		}
	}

	@Test
	public void quickGuideShowsTheTutorialWithoutSkipAndBackReturns() throws Exception {
		Activity home = openMore(guestHome());
		Host.tapRow(home.findViewById(R.id.more_options_list), "Quick Guide", false);
		Activity guide = Host.follow();
		assertTrue(guide instanceof TutorialScreenActivity);
		// Opened from More, the tutorial hides its skip-to-login control.
		assertEquals(View.GONE, guide.findViewById(R.id.skipToLogin).getVisibility());
		guide.onBackPressed();
		assertTrue(guide.isFinishing());
		// Back finishes the tutorial and starts no other screen.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aboutShowsTheVersionAndTheAboutText() throws Exception {
		Activity home = openMore(guestHome());
		Host.tapRow(home.findViewById(R.id.more_options_list), "About App", false);
		Activity about = Host.follow();
		assertTrue(about instanceof FeedbackInformationActivity);
		assertTrue(Host.texts(about).contains("Version 1.0"));
		ShadowWebView web = shadowOf((WebView) about.findViewById(R.id.txtAboutApp));
		// The about text is loaded into a WebView as data, so it is compared with what the shadow
		// last loaded.
		assertEquals(about.getString(R.string.about_app_content), web.getLastLoadData().data);
	}

	@Test
	public void termsShowsTheTermsText() throws Exception {
		Activity home = openMore(guestHome());
		Host.tapRow(home.findViewById(R.id.more_options_list), "Terms and Conditions", false);
		Activity terms = Host.follow();
		assertTrue(terms instanceof FeedbackInformationActivity);
		Scanner raw = new Scanner(terms.getResources().openRawResource(R.raw.terms_content), "UTF-8");
		// The \A delimiter matches only at the start of input, so next() returns the whole raw
		// resource as one string, which must be shown beside the title.
		assertTrue(Host.texts(terms).containsAll(Arrays.asList("Terms and Conditions", raw.useDelimiter("\\A").next())));
	}

	@Test
	public void changeBackgroundListsItsOptionsWithImages() throws Exception {
		// This screen is launched on its own, without going through login or home.
		Activity screen = Host.launch(ChangeBackgroundActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChangeBackgroundActivity.class));
		assertTrue(Host.texts(screen).containsAll(Arrays.asList("Change Background", "Plain", "Warm")));
		ListView options = (ListView) screen.findViewById(R.id.options_list);
		ImageView first = (ImageView) options.getChildAt(0).findViewById(R.id.option_image);
		ImageView second = (ImageView) options.getChildAt(1).findViewById(R.id.option_image);
		// The first two rows show the main_bg and home_list_bg images, in that order.
		assertEquals(R.drawable.main_bg, shadowOf(first.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.home_list_bg, shadowOf(second.getDrawable()).getCreatedFromResId());
	}

	/** The login screen, reached from the first start through the tutorial's Skip. */
	private static Activity login() throws Exception {
		Host.startServer();
		// ACTION_MAIN starts the splash as the launcher would; each follow takes the screen
		// started next.
		Host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		assertTrue(Host.tap(Host.follow(), "Skip"));
		return Host.follow();
	}

	private static Activity guestHome() throws Exception {
		Activity login = login();
		assertTrue(Host.tap(login, "Continue as Guest"));
		Activity home = next();
		// The login screen's texts become the failure message, showing what it displayed if home
		// never came.
		assertTrue(Host.texts(login).toString(), home instanceof HomeActivity);
		return home;
	}

	/** The home screen of a user just registered through the login screen's register form. */
	private static Activity registeredHome(String name) throws Exception {
		Activity login = login();
		assertTrue(Host.tap(login, "New User? Register"));
		((EditText) login.findViewById(R.id.userName)).setText(name);
		((EditText) login.findViewById(R.id.email)).setText(name + "@example.com");
		((EditText) login.findViewById(R.id.password)).setText("secret1");
		((EditText) login.findViewById(R.id.rePassword)).setText("secret1");
		login.findViewById(R.id.register).performClick();
		// Host.tap reports whether an OK was there to tap, so this waits up to 50 rounds of
		// settle(200) for the server's answer and taps it once; if none came, next() and the
		// assertion below report it.
		for (int i = 0; i < 50 && !Host.tap(login, "OK"); i++) {
			Host.settle(200);
		}
		Activity home = next();
		assertTrue(Host.texts(login).toString(), home instanceof HomeActivity);
		return home;
	}

	/** The screen the app opens next, waited for while the server answers (up to 10 s). */
	private static Activity next() throws Exception {
		Activity next = Host.follow();
		// Returns null after 50 empty rounds, and the callers' instanceof assertions then fail.
		for (int i = 0; i < 50 && next == null; i++) {
			Host.settle(200);
			next = Host.follow();
		}
		return next;
	}

	/** Opens the drawer and taps its More entry. */
	private static Activity openMore(Activity home) {
		((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(home.findViewById(R.id.list_slidermenu), false);
		Host.settle();
		// More opens inside home, so home itself is returned and its view tree holds the options
		// list.
		Host.tapRow(home.findViewById(R.id.list_slidermenu), "More", false);
		return home;
	}

	/** Taps the row of the list that shows this text, as a finger on it would. */

	/** The email the last chooser offers. */
	private static Intent chosenEmail() {
		// getNextStartedActivity removes the intent it returns, so each call sees the next one
		// started.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The email itself travels inside the chooser as its EXTRA_INTENT.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull(email);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		return email;
	}
}
