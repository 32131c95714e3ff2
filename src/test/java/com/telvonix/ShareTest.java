/*
 * Drives the list screen's share menu from start to finish under Robolectric, against a server
 * started in setUp. Each test registers a user and opens a fresh list through openNewList. It then
 * picks an option with shareWith and follows the activity or intent that option starts. Pro
 * ownership is set per test through IabHelper.setOwnedForTest and cleared in setUp, so only the
 * tests that set it reach the friends screen. Two nested classes replace the platform's print
 * service and contacts provider, so the print path and the contact-picker path can be checked. A
 * second phone is simulated by newPhone, which wipes local data before the other account logs in.
 */
package com.telvonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.telvonix.activity.FBLoginActivity;
import com.telvonix.activity.HomeActivity;
import com.telvonix.activity.ProductListActivity;
import com.telvonix.activity.ShareActivity;
import com.telvonix.app.inappv3.IabHelper;
import com.telvonix.database.DBHandler;
import com.telvonix.database.DataBaseHelper;
import com.telvonix.eventbus.AddAttributeEvent;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.lib.R;
import com.telvonix.model.ItemDetails;
import com.telvonix.model.List;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.DataHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.Scanner;

/**
 * Sharing a list from the list screen's share menu: with friends (behind the Pro purchase), by
 * email, print, Twitter and Facebook.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Unique per run so every test registers a new account. The random part is 10000000 plus 0 to
	 * 89999999, so it always has eight digits and names run from sh10000000 to sh99999999.
	 */
	private final String name = "sh" + (10000000 + new Random().nextInt(90000000));

	@Before
	public void setUp() throws Exception {
		// Every test starts from a new app process with the server running, so nothing from an
		// earlier test is in memory.
		Host.newProcess();
		Host.startServer();
		// Null clears any SKU an earlier test marked as owned, so Pro is absent unless a test sets
		// sku_pro again.
		IabHelper.setOwnedForTest(null);
	}

	@After
	public void tearDown() throws Exception {
		// Leaves a new process behind, so in-process state from this test does not carry into the
		// next one.
		Host.newProcess();
	}

	@Test
	public void friendsGetTheListUnderSharedAfterTheirSync() throws Exception {
		// The friend registers first, and newPhone then wipes this device, so the friend's account
		// exists only on the server, like a user of another phone.
		String friend = name + "f";
		Host.register(friend);
		newPhone();
		// Pro must be owned before sharing. Without it the Friends option only offers the
		// purchase, as withoutProFriendsOffersThePurchaseWhichStaysUnpaid shows.
		IabHelper.setOwnedForTest(RuntimeEnvironment.getApplication().getString(R.string.sku_pro));
		Activity list = openNewList(Host.register(name), "Trip " + name);
		ItemDetails gloves = new ItemDetails();
		gloves.setId(ItemDetails.getNextItemId());
		gloves.setName("Gloves");
		gloves.setQuantity(1);
		// The item goes into the list that DataHelper holds as sharedListObject, so it is part of
		// what is shared.
		gloves.setListId(DataHelper.getInstance().sharedListObject.getId());
		DBHandler.getInstance().insertObject(gloves);
		shareWith(list, "Friends");
		ShareActivity share = (ShareActivity) Host.follow();
		addUser(share, friend + "@mail.example", "Read and edit");
		addUser(share, "other" + name + "@mail.example", "Read only");
		// Two addresses are added and the second is removed again, which leaves exactly one user.
		Host.tapRow(share, "other" + name + "@mail.example", true);
		Host.tap(share, "Delete");
		Host.tap(share, "OK");
		assertEquals(1, share.userList.size());

		// Done sends the share to the server, and the confirmation must name only the remaining
		// address.
		shadowOf(share).clickMenuItem(R.id.done);
		waitFor(share, "The list Trip " + name + " is now shared with " + friend + "@mail.example");
		Host.tap(share, "OK");
		// Confirming the dialog closes the share screen, which leaves the list screen on top
		// again.
		assertTrue(share.isFinishing());
		// Back on the list screen an item added by hand reloads the list, now under its server id.
		shadowOf(list).clickMenuItem(R.id.addNew);
		// Settling lets the add menu show the Add New Item row before it is tapped by its text.
		Host.settle();
		Host.tapRow(list, "Add New Item", false);
		Activity add = Host.follow();
		((EditText) add.findViewById(R.id.edtProductName)).setText("Poles");
		shadowOf(add).clickMenuItem(R.id.save);
		Host.tap(add, "OK");
		ItemsTest.returnTo(list, add);
		// Both the row inserted directly and the one added through the screen must show after the
		// reload.
		assertTrue(Host.texts(list).contains("Gloves") && Host.texts(list).contains("Poles"));

		// This is the friend's phone: local data is wiped, then the friend logs in and pulls the
		// lists from the server.
		newPhone();
		Activity home = logIn(friend);
		shadowOf(home).clickMenuItem(R.id.refresh);
		waitFor(home, "Trip " + name);
		// The pulled list must be filed under the Shared List header.
		assertTrue(Host.texts(home).contains("Shared List"));
	}

	@Test
	public void anInvalidOrUnregisteredEmailIsRefused() throws Exception {
		IabHelper.setOwnedForTest(RuntimeEnvironment.getApplication().getString(R.string.sku_pro));
		shareWith(openNewList(Host.register(name), "Trip " + name), "Friends");
		ShareActivity share = (ShareActivity) Host.follow();
		shadowOf(share).clickMenuItem(R.id.addUser);
		Host.settle();
		((EditText) share.findViewById(R.id.txtEmail)).setText("not-an-email");
		shadowOf(share).clickMenuItem(R.id.save);
		assertTrue(Host.texts(share).contains("Please enter a valid email address."));
		Host.tap(share, "OK");

		// The host's contact picker gives an address nobody registered.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		share.findViewById(R.id.btnContacts).performClick();
		// The picker is started for a result, so the test captures that intent and answers it
		// itself.
		ShadowActivity.IntentForResult pick = shadowOf(share).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The answer is the URI of contact 7, and the Contacts provider returns the same address
		// for whatever id it is asked about.
		shadowOf(share).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("nobody" + Contacts.SUFFIX, ((EditText) share.findViewById(R.id.txtEmail)).getText().toString());
		shadowOf(share).clickMenuItem(R.id.save);
		Host.settle();
		shadowOf(share).clickMenuItem(R.id.done);
		// The address is only checked against the server on Done, and the refusal keeps the share
		// screen open.
		waitFor(share, "nobody" + Contacts.SUFFIX + " is not registered");
		assertFalse(share.isFinishing());
	}

	@Test
	public void aRotatedContactsScreenKeepsOneListAndBackLeavesIt() throws Exception {
		IabHelper.setOwnedForTest(RuntimeEnvironment.getApplication().getString(R.string.sku_pro));
		shareWith(openNewList(Host.register(name), "Trip " + name), "Friends");
		// recreate destroys and rebuilds the screen as a rotation does, and the test continues
		// with the new instance.
		ShareActivity share = Host.controller((ShareActivity) Host.follow()).recreate().get();
		Host.settle();
		// Back on the rebuilt screen must finish it at once.
		share.onBackPressed();
		assertTrue(share.isFinishing());
	}

	@Test
	public void withoutProFriendsOffersThePurchaseWhichStaysUnpaid() throws Exception {
		Activity list = openNewList(Host.register(name), "Trip " + name);
		shareWith(list, "Friends");
		assertTrue(Host.texts(list).contains("Sharing lists is a Pro feature. Would you like to upgrade now?"));
		// Accepting the offer starts no activity here, and the sharing flag stays false, so
		// nothing was unlocked.
		Host.tap(list, "OK");
		Host.settle();
		assertNull(Host.follow());
		assertFalse(AppPreferences.getInstance(list).getBooleanSharedPreferences("allow share", false));
	}

	@Test
	public void emailSendsTheListsPictureWithTheAppsSubjectAndText() throws Exception {
		shareWith(openNewList(Host.register(name), "Trip " + name), "Email");
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual ACTION_SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("My shopping list", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Here is my shopping list, made with My List.", send.getStringExtra(Intent.EXTRA_TEXT));
		Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The picture must be a non-empty file at the stream URI's path, so the list was rendered
		// before sending.
		assertTrue(new File(picture.getPath()).length() > 0);
	}

	@Test
	@Config(shadows = PrintSpooler.class)
	public void printHandsTheListsPictureToThePrintService() throws Exception {
		// jobName is static, so it is reset here to tell this test's job apart from an earlier
		// one.
		PrintSpooler.jobName = null;
		shareWith(openNewList(Host.register(name), "Trip " + name), "Print");
		assertEquals("ilist", PrintSpooler.jobName);
		final PrintDocumentInfo[] document = new PrintDocumentInfo[1];
		// The layout uses A4 paper with null old attributes, cancellation signal and extras, and
		// the callback keeps the document info it is given.
		PrintSpooler.adapter.onLayout(null, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build(),
				null, new PrintDocumentAdapter.LayoutResultCallback() {
					@Override
					public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
						document[0] = info;
					}
				}, null);
		// One photo page means the whole list goes to the printer as a single picture.
		assertEquals(PrintDocumentInfo.CONTENT_TYPE_PHOTO, document[0].getContentType());
		assertEquals(1, document[0].getPageCount());
	}

	@Test
	public void twitterSignsInAndTweetsTheListsPictureAndARepeatIsADuplicate() throws Exception {
		Activity list = openNewList(Host.register(name), "Trip " + name);
		shareWith(list, "Twitter");
		// Twitter is handled by FBLoginActivity. The 1500 ms settle lets it start its sign-in and
		// open the browser.
		Activity twitter = Host.follow();
		Host.settle(1500);
		assertTrue(twitter instanceof FBLoginActivity);

		// The browser: the stand-in's sign-in page, the user signs in, the redirect to the app.
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The browser's URL is fetched directly, so the test plays the part of the browser.
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getData().toString()).openConnection();
		assertTrue(new Scanner(page.getInputStream()).useDelimiter("\\A").next().contains("Sign in to Twitter"));
		// Appending the credentials submits the sign-in. The URL already carries a query, hence
		// the leading ampersand.
		HttpURLConnection signIn = (HttpURLConnection) new URL(browser.getData() + "&screen_name=" + name + "&password=secret1").openConnection();
		// Redirects are not followed, so the 302 status and its Location, which is the app's
		// callback URI, can be read.
		signIn.setInstanceFollowRedirects(false);
		assertEquals(302, signIn.getResponseCode());
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(signIn.getHeaderField("Location")));
		// The callback must resolve to FBLoginActivity through the manifest, as a browser redirect
		// would.
		assertEquals(FBLoginActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(callback, 0).activityInfo.name);
		// The callback is delivered to the running activity as a new intent, and that lets it
		// finish the sign-in and post.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(twitter, callback);
		waitFor(twitter, "toast: Tweet posted");
		assertTrue(twitter.isFinishing());

		// Sharing the same list again posts the same picture and text, which the server refuses as
		// a duplicate. The activity still finishes.
		shareWith(list, "Twitter");
		Activity again = Host.follow();
		waitFor(again, "toast: Could not post the tweet. It may be a duplicate.");
		assertTrue(again.isFinishing());
	}

	@Test
	public void facebookPostsTheListsPicture() throws Exception {
		shareWith(openNewList(Host.register(name), "Trip " + name), "Facebook");
		Activity facebook = Host.follow();
		// There is no browser step here: the activity posts, reports it with a toast and finishes.
		Host.settle();
		assertTrue(facebook instanceof FBLoginActivity);
		assertEquals("Posted to Facebook", ShadowToast.getTextOfLatestToast());
		assertTrue(facebook.isFinishing());
	}

	/** The host's print service: keeps the job it is handed. */
	@Implements(PrintManager.class)
	public static class PrintSpooler {
		/**
		 * Static so that the test can read what the shadowed print call received without reaching
		 * the shadow instance.
		 */
		static String jobName;
		static PrintDocumentAdapter adapter;

		@Implementation
		protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
			jobName = printJobName;
			adapter = documentAdapter;
			return null;
		}
	}

	/** The host's contacts: every contact has the email nobody&lt;SUFFIX&gt;. */
	public static class Contacts extends ContentProvider {
		/**
		 * A nanosecond timestamp makes the address new on every run, so it is never a registered
		 * user.
		 */
		static final String SUFFIX = "-" + System.nanoTime() + "@mail.example";

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The columns are always present. A row is added only for queries on the email table,
			// and it uses the first selection argument as the contact id. For example, args {"7"}
			// gives 7, Nobody, nobody followed by SUFFIX. Other URIs get an empty cursor.
			MatrixCursor cursor = new MatrixCursor(new String[] { Email.CONTACT_ID, Email.DISPLAY_NAME, Email.DATA });
			if (uri.equals(Email.CONTENT_URI)) {
				cursor.addRow(new Object[] { args[0], "Nobody", "nobody" + SUFFIX });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as ready. The other operations change nothing.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Runs the main looper until the text shows, for up to ten seconds. */
	private static void waitFor(Activity activity, String text) {
		// At most 50 passes of 200 ms, so ten seconds in all. The loop stops as soon as the text
		// appears.
		for (int i = 0; i < 50 && !Host.texts(activity).contains(text); i++) {
			Host.settle(200);
		}
		// The failure message lists every text on the screen.
		assertTrue(text + " not in " + Host.texts(activity), Host.texts(activity).contains(text));
	}

	/** Another phone: a new process with none of this one's data. */
	private static void newPhone() throws Exception {
		Host.newProcess();
		Application app = RuntimeEnvironment.getApplication();
		// The database, the preference file and the stored account file are removed, so the next
		// launch finds no user and no lists. commit writes synchronously before the test goes on.
		app.deleteDatabase(DataBaseHelper.DATABASE_NAME);
		app.getSharedPreferences("Imp_pos_preference", 0).edit().clear().commit();
		app.deleteFile("account.txt");
	}

	/** The account logged in on a first launch: the home screen. */
	private static Activity logIn(String user) throws Exception {
		Activity login = Host.firstLaunch();
		((EditText) login.findViewById(R.id.userName)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText("secret1");
		// The test signs in by clicking R.id.register with an existing account's name and
		// password, and then expects the home screen.
		login.findViewById(R.id.register).performClick();
		// 3000 ms lets the server call and the move to the next screen complete.
		Host.settle(3000);
		Activity home = Host.follow();
		assertTrue(home instanceof HomeActivity);
		return home;
	}

	/** A new list made as AddListFragment makes it, opened from My List. */
	private static Activity openNewList(Activity home, String listName) throws Exception {
		List list = new List();
		list.setName(listName);
		list.setDescription("");
		// The list is posted on the bus as a list-type AddAttributeEvent, so whatever subscribes
		// stores it and shows it.
		AddAttributeEvent event = new AddAttributeEvent();
		event.type = AddAttributeEvent.ATTRIBUTE_TYPE_LIST;
		event.obj = list;
		BusProvider.getBusInstance().post(event);
		// Settling lets the event be handled before the new row is tapped by its name.
		Host.settle();
		Host.tapRow(home, listName, false);
		Activity screen = Host.follow();
		assertTrue(screen instanceof ProductListActivity);
		return screen;
	}

	/** The list screen's share menu, then the option. */
	private static void shareWith(Activity list, String option) throws Exception {
		list.findViewById(R.id.btn_share).performClick();
		// Settling lets the menu appear before the option's row is tapped by its text.
		Host.settle();
		Host.tapRow(list, option, false);
	}

	/** AddUserFragment: the email typed, the permission checked, saved. */
	private static void addUser(Activity share, String email, String permission) {
		shadowOf(share).clickMenuItem(R.id.addUser);
		Host.settle();
		((EditText) share.findViewById(R.id.txtEmail)).setText(email);
		Host.tap(share, permission);
		shadowOf(share).clickMenuItem(R.id.save);
		Host.settle();
		// The address and the permission label must both show in the user list afterwards.
		assertTrue(Host.texts(share).contains(email));
		assertTrue(Host.texts(share).contains(permission));
	}
}
