/*
 * Robolectric tests that drive the app's screens and then check both what is shown and the
 * server's own record. Each test reaches the login screen through the splash and tutorial, acts on
 * views by their shown text, and calls Host.settle after each action that sends a request. When a
 * test needs an existing account, it makes one directly with post, with the password hashed by
 * Security.md5, which serverProfile also uses to log in. Every test instance has its own random
 * user name, so accounts made by different tests do not collide on the server.
 */
package com.telvonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvonix.activity.HomeActivity;
import com.telvonix.activity.LoginActivity;
import com.telvonix.activity.MyProfileActivity;
import com.telvonix.activity.SplashActivity;
import com.telvonix.activity.TermsActicity;
import com.telvonix.lib.R;
import com.telvonix.model.NavigationDrawerItem;
import com.telvonix.util.AppPreferences;
import com.telvonix.weblayer.Security;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The account jobs from the app's start: register, log in, forgot password, terms, profile, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Six digits from 100000 to 999999, so the name is always 10 characters, inside the 4 to 15
	 * character limit that the register cases check.
	 */
	private final String name = "acct" + (100000 + new Random().nextInt(900000));
	private final String email = name + "@mail.example";

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		// Every test runs against the server started here; post connects to it on Host.PORT.
		Host.startServer();
	}

	@After
	public void tearDown() throws Exception {
		Host.newProcess();
	}

	@Test
	public void registerCreatesTheAccountAndOpensHomeLoggedIn() throws Exception {
		Activity login = toLogin();
		Host.tap(login, "New User? Register");
		fillRegister(login, name, email, "secret1", "secret1");
		submit(login);
		// The shown texts are the assertion message, so a failure reports what was on screen.
		assertTrue(Host.texts(login).toString(), Host.texts(login).contains("Registered Successfully"));
		Host.tap(login, "OK");
		Host.settle(1500);
		Activity home = Host.follow();
		assertTrue(home instanceof HomeActivity);
		assertTrue(drawerTitles(home).contains("Logout"));
		assertNotNull(prefs().getStringSharedPreference("ilistcookie"));
		// Also checks the server side: logging in with the hashed password returns the email the
		// form sent.
		assertEquals(email, serverProfile("secret1").getString("email"));
	}

	@Test
	public void registerFormChecksShowTheirMessagesAndATakenNameShowsTheServersError() throws Exception {
		createAccount();
		Activity login = toLogin();
		Host.tap(login, "New User? Register");
		// Each case is user, email, password, repeat and expected message. All but the last break
		// one form rule; the last reuses the taken name with a different email, so only the server
		// can refuse it.
		String[][] cases = {
				{"abc", email, "secret1", "secret1", "User name should be at least 4 characters"},
				{"abcdefghijklmnop", email, "secret1", "secret1", "User name should not exceed 15 characters"},
				{"abcd", "not-an-email", "secret1", "secret1", "Please enter a valid email address."},
				{"abcd", email, "abc", "abc", "Password should be at least 6 characters"},
				{"abcd", email, "secret1234567890", "secret1234567890", "Password should not exceed 15 characters"},
				{"abcd", email, "secret1", "secret2", "The passwords do not match."},
				{name, "other" + email, "secret1", "secret1", "The user name " + name + " is already taken"}};
		for (String[] c : cases) {
			fillRegister(login, c[0], c[1], c[2], c[3]);
			submit(login);
			assertTrue(c[4] + Host.texts(login), Host.texts(login).contains(c[4]));
			// Dismisses the dialog so that the next case reads its own message.
			Host.tap(login, "OK");
		}
		// No case may move from the login screen to another activity.
		assertEquals(null, Host.follow());
	}

	@Test
	public void logInStoresTheAccountPullsTheListsOpensHomeAndALaterLaunchGoesStraightHome() throws Exception {
		String cookie = createAccount();
		// A list added to the account directly on the server, so seeing its name on home shows
		// that the login pulled the lists.
		JSONObject list = new JSONObject().put("listId", -2).put("listName", "Trip " + name).put("listDesc", "");
		post("listApi/addAttributes", new JSONObject().put("appId", "ilistandroid").put("lists", new JSONArray().put(list)), cookie);
		Activity login = toLogin();
		logIn(login, name, "secret1");
		Activity home = Host.follow();
		assertTrue(home instanceof HomeActivity);
		assertTrue(Host.texts(home).toString(), Host.texts(home).contains("Trip " + name));
		assertTrue(drawerTitles(home).contains("My Account"));
		assertNotNull(prefs().getStringSharedPreference("ilistcookie"));
		assertTrue(Integer.parseInt(prefs().getStringSharedPreference("userId")) > 1);
		assertTrue(accountFile().contains(email));
		assertFalse(accountFile().contains("secret1"));

		// Launching the splash again after a new process must go straight to home.
		Host.newProcess();
		Host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		// The test leaves for home at once, with no tap on Skip or Login.
		assertTrue(Host.follow() instanceof HomeActivity);
		// The home screen's profile updates left the password as it was.
		assertEquals(email, serverProfile("secret1").getString("email"));
	}

	@Test
	public void logInWithAWrongPasswordShowsTheServersErrorAndAnEmptyFieldTheFormsMessage() throws Exception {
		createAccount();
		Activity login = toLogin();
		// An empty password must be refused with the form's own message.
		logIn(login, name, "");
		assertTrue(Host.texts(login).contains("Please enter your password."));
		Host.tap(login, "OK");
		logIn(login, name, "wrong99");
		// The wrong password goes to the server, and its error text is expected here.
		assertTrue(Host.texts(login).contains("Invalid user name or password"));
		assertEquals(null, prefs().getStringSharedPreference("password"));
		assertEquals(null, Host.follow());
	}

	@Test
	public void forgotPasswordShowsTheServersMessageOrItsError() throws Exception {
		createAccount();
		Activity login = toLogin();
		for (String address : new String[] {email, "nobody" + email}) {
			Host.tap(login, "Forgot password?");
			((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtEmail)).setText(address);
			Host.tap(login, "Send");
			Host.settle(1500);
			List<String> texts = Host.texts(login);
			// Runs once with the registered email and once with an unknown one; the expected text
			// depends on which address is in use.
			assertTrue(texts.toString(), address.equals(email)
					? texts.contains("Instructions to reset the password of " + name + " have been sent to " + email)
					: texts.contains(address + " is not registered"));
			Host.tap(login, "OK");
		}
	}

	@Test
	public void theTermsLinkOnTheRegisterFormShowsTheTerms() throws Exception {
		Activity login = toLogin();
		Host.tap(login, "New User? Register");
		TextView terms = (TextView) login.findViewById(R.id.terms);
		ClickableSpan[] spans = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
		// The terms link is a ClickableSpan inside the text rather than a view, so the first
		// span's onClick is called directly.
		spans[0].onClick(terms);
		Activity shown = Host.follow();
		assertTrue(shown instanceof TermsActicity);
		InputStream raw = shown.getResources().openRawResource(R.raw.terms_content);
		// The screen must show the raw resource's full text unchanged.
		assertEquals(new String(raw.readAllBytes(), StandardCharsets.UTF_8), field(shown, R.id.txtTerms));
	}

	@Test
	public void myProfileShowsTheAccountAndKeepsAnEdit() throws Exception {
		createAccount();
		Activity home = loggedInHome();
		Activity profile = openProfile(home);
		assertEquals(name, field(profile, R.id.profile_user_name));
		assertEquals(email, field(profile, R.id.profile_email));

		// Opens edit mode through the options menu item.
		shadowOf(profile).clickMenuItem(R.id.edit);
		((EditText) profile.findViewById(R.id.profileFirstName)).setText("Ada");
		((EditText) profile.findViewById(R.id.profile_last_name)).setText("Lovelace");
		((EditText) profile.findViewById(R.id.profile_password)).setText("secret2");
		Host.tap(profile, "Save");
		Host.settle(1500);
		assertTrue(Host.texts(profile).toString(), Host.texts(profile).contains("Your profile was updated successfully."));
		Host.tap(profile, "OK");
		// OK on the success message closes the profile screen.
		assertTrue(profile.isFinishing());

		// Opening the profile again must bring back the saved names.
		Activity again = openProfile(home);
		assertEquals("Ada", field(again, R.id.profileFirstName));
		assertEquals("Lovelace", field(again, R.id.profile_last_name));
		// Only the new password logs in on the server, and the profile there carries the edited
		// last name.
		assertEquals("Lovelace", serverProfile("secret2").getString("lastName"));
		// The new password must not be written to the account file either.
		assertFalse(accountFile().contains("secret2"));

		// A rotation keeps the one profile on screen.
		again = Host.controller(again).recreate().get();
		Host.settle();
		// A child count of 1 shows the recreated activity did not add a second profile view on top
		// of a restored one.
		assertEquals(1, ((ViewGroup) again.findViewById(R.id.container)).getChildCount());
		assertEquals("Lovelace", field(again, R.id.profile_last_name));
	}

	@Test
	public void logOutAsksThenShowsLoginAndTheNextLaunchShowsTheLoginForm() throws Exception {
		createAccount();
		Activity home = loggedInHome();
		// The drawer is a ListView, so its shadow clicks the item by title.
		shadowOf(drawer(home)).clickFirstItemContainingText("Logout");
		Host.settle();
		assertTrue(Host.texts(home).contains("Are you sure you want to log out?"));
		Host.tap(home, "OK");
		assertTrue(Host.follow() instanceof LoginActivity);

		Host.newProcess();
		Host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		Activity login = Host.follow();
		assertTrue(login instanceof LoginActivity);
		// A userName field shows that the login form itself is on screen.
		assertNotNull(login.findViewById(R.id.userName));
	}

	/** Splash, the tutorial and Skip, as on a first launch. */
	private Activity toLogin() throws Exception {
		Host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		Host.tap(Host.follow(), "Skip");
		Activity login = Host.follow();
		assertTrue(login instanceof LoginActivity);
		return login;
	}

	private Activity loggedInHome() throws Exception {
		Activity login = toLogin();
		logIn(login, name, "secret1");
		Activity home = Host.follow();
		assertTrue(home instanceof HomeActivity);
		return home;
	}

	private Activity openProfile(Activity home) throws Exception {
		shadowOf(drawer(home)).clickFirstItemContainingText("My Account");
		Host.settle();
		shadowOf((ListView) home.findViewById(R.id.myAccountList)).clickFirstItemContainingText("My Profile");
		Host.settle();
		Activity profile = Host.follow();
		assertTrue(profile instanceof MyProfileActivity);
		return profile;
	}

	private static void logIn(Activity login, String user, String password) {
		((EditText) login.findViewById(R.id.userName)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		Host.tap(login, "Login");
		Host.settle(1500);
	}

	/** The form's Register button (its title shows the same text). */
	private static void submit(Activity login) {
		login.findViewById(R.id.register).performClick();
		Host.settle(1500);
	}

	private static void fillRegister(Activity login, String user, String mail, String password, String again) {
		((EditText) login.findViewById(R.id.userName)).setText(user);
		((EditText) login.findViewById(R.id.email)).setText(mail);
		((EditText) login.findViewById(R.id.password)).setText(password);
		((EditText) login.findViewById(R.id.rePassword)).setText(again);
	}

	private static ListView drawer(Activity home) {
		return (ListView) home.findViewById(R.id.list_slidermenu);
	}

	private static List<String> drawerTitles(Activity home) {
		List<String> titles = new ArrayList<String>();
		ListView list = drawer(home);
		// Reads titles from the adapter items rather than the views, so items scrolled off screen
		// still count.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((NavigationDrawerItem) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	private static String field(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** What the app keeps of the account in its files. */
	private static String accountFile() throws Exception {
		// getFileStreamPath resolves the name inside the app's private files directory.
		return new String(Files.readAllBytes(RuntimeEnvironment.getApplication()
				.getFileStreamPath("account.txt").toPath()), StandardCharsets.UTF_8);
	}

	private static AppPreferences prefs() {
		// The preference store these tests read the cookie, user id and password keys from.
		return AppPreferences.getInstance(RuntimeEnvironment.getApplication());
	}

	/** An account on the server, as an earlier registration would have left it; its cookie. */
	private String createAccount() throws Exception {
		JSONObject body = new JSONObject();
		body.put("userName", name);
		body.put("email", email);
		// Sends the MD5 of secret1, the password most tests then type into the form.
		body.put("password", Security.md5("secret1"));
		// Returns result.cookie from the server's answer, for calls made as this account.
		return post("userApi/registration", body, null).getJSONObject("result").getString("cookie");
	}

	/** The profile the server gives for the account, logged in with this password. */
	private JSONObject serverProfile(String password) throws Exception {
		JSONObject body = new JSONObject();
		body.put("userName", name);
		body.put("password", Security.md5(password));
		// getJSONObject throws JSONException when the answer lacks result or profile, which fails
		// the test.
		return post("userApi/login", body, null).getJSONObject("result").getJSONObject("profile");
	}

	/** A request as the app sends it; the server's answer. */
	private static JSONObject post(String operation, JSONObject body, String cookie) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + Host.PORT + "/ilist/" + operation).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		if (cookie != null) {
			// The cookie goes in a custom header, not a Cookie header.
			connection.setRequestProperty("X-ILIST-COOKIE", cookie);
		}
		OutputStream out = connection.getOutputStream();
		out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		// For a status other than 200 the error stream is read, so error answers are parsed as
		// JSON too instead of getInputStream throwing.
		InputStream in = connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream();
		return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}
}
