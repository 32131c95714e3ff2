/*
 * Robolectric tests of product search and barcode scanning against the local test server, checked
 * through what the screens show and what DBHandler stores. Each test reaches home as a guest or as
 * a member registered by a direct HTTP call, and creates its own lists straight in the database
 * with ownList. It then searches by word, or feeds a scanner answer back to the screen that asked
 * for it. search, scan, awaitRows and await poll with Host.settle for up to 60 s until the
 * server's answer shows, and return what they find without asserting, so the tests' own assertions
 * report a timeout. setUp starts a fresh process and the server before every test.
 */
package com.telvonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.telvonix.activity.BarcodeSearchActivity;
import com.telvonix.activity.HomeActivity;
import com.telvonix.activity.ProductListActivity;
import com.telvonix.activity.SearchResultActivty;
import com.telvonix.database.DBHandler;
import com.telvonix.lib.R;
import com.telvonix.model.Image;
import com.telvonix.model.ItemDetails;
import com.telvonix.model.List;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.IListProperties;
import com.telvonix.util.ProfileManager;
import com.telvonix.weblayer.Security;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		Host.startServer();
	}

	/**
	 * The activities are destroyed while this test's application still stands: destroyed in the
	 * next test's, BaseFragmentActivity.onDestroy throws on its receiver before SearchResultActivty
	 * leaves the bus, which then hands the next test's events to a stale screen.
	 */
	@After
	public void tearDown() throws Exception {
		Host.newProcess();
	}

	@Test
	public void searchFromHomeShowsTheMatchesWithTheTotalAndMoreLoadsTheNextPage() throws Exception {
		// The search screen rotated before the search.
		Activity search = Host.controller(openSearch(guestHome())).recreate().get();
		Host.settle();
		// The single letter e matches 13 products, of which the first page shows 10.
		ListView results = search(search, "e");
		assertTrue(Host.texts(search).contains("Total 13 items"));
		// Ten result rows plus one footer row that carries the more button.
		assertEquals(10 + 1, results.getAdapter().getCount());
		// A tap on the footer row beside its button opens no product.
		results.performItemClick(null, 10, 10);
		Host.settle();

		// getView builds a fresh footer view from the adapter instead of finding the one on
		// screen; clicking its button asks for the next page.
		results.getAdapter().getView(10, null, results).findViewById(R.id.MoreRes_show_moreButton).performClick();
		// 13 + 1 is all 13 matches plus the footer; awaitRows does not assert, so the next line
		// reports a timeout.
		awaitRows(results, 13 + 1);
		assertEquals(13 + 1, results.getAdapter().getCount());
	}

	@Test
	public void aWordWithNoMatchShowsTheNoResultsMessage() throws Exception {
		Activity search = openSearch(guestHome());
		search(search, "caviar");
		assertTrue(Host.texts(search).contains(search.getString(R.string.no_results)));
	}

	@Test
	public void aProductFromAListsAddDialogShowsItsDetailsAndAddPutsItIntoThatList() throws Exception {
		Activity home = guestHome();
		// The list is written to the database rather than made through the dialog, so this object
		// can be used later to query its items.
		List picnic = ownList(home, "Picnic");
		// The decor view is searched, so the row is found wherever home shows it.
		Host.tapRow(home.getWindow().getDecorView(), "Picnic", false);
		Activity list = Host.follow();
		assertTrue(list instanceof ProductListActivity);

		shadowOf(list).clickMenuItem(R.id.addNew);
		Host.settle();
		// The search is started from the list's add dialog, and the test later finds the added
		// item in Picnic.
		Host.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Search Products", false);
		Activity search = Host.follow();
		assertTrue(search instanceof SearchResultActivty);
		ListView results = search(search, "milk");
		// Clicking position 0 opens the first match's details on the same search screen.
		results.performItemClick(null, 0, 0);
		Host.settle();
		assertTrue(Host.texts(search).contains("Whole Milk"));

		// Started from a list, addProduct adds at once and shows item_added, with no list to
		// choose.
		shadowOf(search).clickMenuItem(R.id.addProduct);
		Host.settle();
		assertTrue(Host.texts(search).contains(search.getString(R.string.item_added)));
		ArrayList<ItemDetails> items = DBHandler.getInstance().getItemArray(picnic);
		assertEquals(1, items.size());
		assertEquals("Whole Milk", items.get(0).getName());
		// The stored item carries two images for this product.
		assertEquals(2, DBHandler.getInstance().getImageArray(items.get(0).getId()).size());
	}

	@Test
	public void addFromHomePutsTheProductWithItsImagesIntoTheChosenList() throws Exception {
		Activity home = guestHome();
		List picnic = ownList(home, "Picnic");
		// With a second own list, adding from the home search asks which list to use.
		ownList(home, "Camping");

		Activity search = openSearch(home);
		ListView results = search(search, "bananas");
		results.performItemClick(null, 0, 0);
		Host.settle();
		shadowOf(search).clickMenuItem(R.id.addProduct);
		Host.settle();
		// The Picnic label's parent is its row, whose selectList control marks the choice.
		ViewGroup row = (ViewGroup) Host.find(search.getWindow().getDecorView(), "Picnic").getParent();
		row.findViewById(R.id.selectList).performClick();
		// Camping's row, scrolled out of sight and reused for the chosen Picnic, leaves Picnic chosen.
		Host.reuse((AbsListView) row.getParent(), "Camping", "Picnic");
		// done stores the product only in the chosen list, so Picnic holds exactly one item
		// afterwards.
		shadowOf(search).clickMenuItem(R.id.done);
		assertTrue(Host.texts(search).contains(search.getString(R.string.item_added)));

		ArrayList<ItemDetails> items = DBHandler.getInstance().getItemArray(picnic);
		assertEquals(1, items.size());
		assertEquals("Bananas", items.get(0).getName());
		ArrayList<Image> images = DBHandler.getInstance().getImageArray(items.get(0).getId());
		assertEquals(1, images.size());
		// Only the end of the stored image URL is compared.
		assertTrue(images.get(0).getImageURL().endsWith("/images/bananas_1.png"));
	}

	@Test
	public void aScanFromHomeShowsTheProductCountsTheScanAndAddPutsItIntoTheChosenList() throws Exception {
		Activity home = memberHome();
		List picnic = ownList(home, "Picnic");
		Activity found = scan(home, R.id.scanProductImage, "4006381333931");
		assertTrue(found instanceof BarcodeSearchActivity);
		assertTrue(Host.texts(found).contains("Whole Milk"));
		// A found code counts one scan in the scanCounter preference.
		assertEquals(1, AppPreferences.getInstance(found).getIntSharedPreferences("scanCounter"));

		shadowOf(found).clickMenuItem(R.id.addProduct);
		Host.settle();
		((ViewGroup) Host.find(found.getWindow().getDecorView(), "Picnic").getParent()).findViewById(R.id.selectList).performClick();
		shadowOf(found).clickMenuItem(R.id.done);
		// OK in the closing alert finishes the barcode screen.
		Host.tap(found, found.getString(R.string.ok));
		assertTrue(found.isFinishing());
		ArrayList<ItemDetails> items = DBHandler.getInstance().getItemArray(picnic);
		assertEquals(1, items.size());
		assertEquals("4006381333931", items.get(0).getBarCode());
	}

	@Test
	public void aScanFromAListsAddDialogPutsTheProductIntoThatList() throws Exception {
		Activity home = memberHome();
		List picnic = ownList(home, "Picnic");
		Host.tapRow(home.getWindow().getDecorView(), "Picnic", false);
		Activity list = Host.follow();
		shadowOf(list).clickMenuItem(R.id.addNew);
		Host.settle();
		Host.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Scan Barcode", false);
		// 0 because the dialog row has already asked for the scanner; scan only answers it.
		Activity found = scan(list, 0, "8710398527110");
		assertTrue(Host.texts(found).contains("Bananas"));

		shadowOf(found).clickMenuItem(R.id.addProduct);
		Host.settle();
		assertTrue(Host.texts(found).contains(found.getString(R.string.item_added)));
		ArrayList<ItemDetails> items = DBHandler.getInstance().getItemArray(picnic);
		assertEquals(1, items.size());
		assertEquals("Bananas", items.get(0).getName());
	}

	@Test
	public void anUnknownCodeShowsTheNoResultsMessage() throws Exception {
		Activity home = memberHome();
		// An unknown code starts no screen, so scan returns null, and the counter stays 0, so an
		// unmatched code is not counted.
		assertNull(scan(home, R.id.scanProductImage, "1234567890128"));
		assertTrue(Host.texts(home).contains(home.getString(R.string.no_results)));
		assertEquals(0, AppPreferences.getInstance(home).getIntSharedPreferences("scanCounter"));
	}

	@Test
	public void backFromTheScannerChangesNothing() throws Exception {
		Activity home = memberHome();
		java.util.List<String> before = Host.texts(home);
		// A null code answers as Back, with RESULT_CANCELED.
		assertNull(scan(home, R.id.scanProductImage, null));
		// The home texts are compared whole, before and after.
		assertEquals(before, Host.texts(home));
		assertEquals(0, AppPreferences.getInstance(home).getIntSharedPreferences("scanCounter"));
	}

	@Test
	public void guestsGetTheSignInAlertInsteadOfTheScanner() throws Exception {
		Activity home = guestHome();
		shadowOf(home).clickMenuItem(R.id.scanProductImage);
		Host.settle();
		assertTrue(Host.texts(home).contains(home.getString(R.string.please_sign_in)));
		// Guests never get as far as asking for the scanner.
		assertNotScanning(home);
	}

	@Test
	public void pastTheScanLimitTheAppOffersToBuyScansAndBillingAnswersUnpaid() throws Exception {
		Activity home = memberHome();
		// 200 scans made, no scans bought
		AppPreferences.getInstance(home).setIntSharedPreferences("scanCounter", 200);
		// At 200 scans with none bought, the scan item shows the scan_upgrade_title alert instead
		// of the scanner.
		shadowOf(home).clickMenuItem(R.id.scanProductImage);
		Host.settle();
		assertTrue(Host.texts(home).contains(home.getString(R.string.scan_upgrade_title)));
		// After accepting the offer, scans stay disallowed and no purchase is recorded.
		Host.tap(home, home.getString(R.string.ok));
		Host.settle();
		assertNotScanning(home);
		assertFalse(ProfileManager.getInstance(home).isScanAllowed());
		assertEquals(0, ProfileManager.getInstance(home).getAccountInfo().getNoOfPurchase());
	}

	/** A list of the user's own, as the add-list dialog would have stored it, shown on the home screen. */
	private static List ownList(Activity home, String name) {
		List list = new List();
		// getNextListId supplies the id, and IListProperties.userId ties the list to the current
		// user, so home shows it among the user's own lists.
		list.setId(List.getNextListId());
		list.setName(name);
		list.setUserId(IListProperties.userId);
		DBHandler.getInstance().insertObject(list);
		// The refresh action makes home reload its lists and show the new one.
		home.sendBroadcast(new Intent("com.telvonix.action.resfresh.list"));
		Host.settle();
		return list;
	}

	/** The app's start up to the home screen as a guest. */
	private static Activity guestHome() throws Exception {
		Activity login = Host.firstLaunch();
		Host.tap(login, "Continue as Guest");
		Activity home = await();
		// Prefixing "" puts the screen reached, or null, into the failure message.
		assertTrue("" + home, home instanceof HomeActivity);
		return home;
	}

	/** The app's start up to the home screen, logged in as a new user of the server. */
	private static Activity memberHome() throws Exception {
		// A random number keeps the user name new on each run.
		String name = "scan" + Math.abs(new Random().nextInt());
		JSONObject user = new JSONObject().put("appId", "ilistandroid").put("device", "Android").put("userName", name)
				.put("password", Security.md5("secret1")).put("email", name + "@example.com");
		// The account is created with a direct POST to the server's registration API, so the app's
		// register form is not used.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + Host.PORT + "/ilist/userApi/registration").openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-type", "application/json");
		connection.getOutputStream().write(user.toString().getBytes("UTF-8"));
		// getResponseCode sends the request and waits for the answer; anything but 200 stops the
		// test here.
		assertEquals(200, connection.getResponseCode());

		Activity login = Host.firstLaunch();
		((EditText) login.findViewById(R.id.userName)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText("secret1");
		// The filled name and password are submitted with the view whose id is register.
		login.findViewById(R.id.register).performClick();
		Activity home = await();
		assertTrue("" + home, home instanceof HomeActivity);
		return home;
	}

	/**
	 * Opens the scanner from the menu item (0: it is already asked for) and gives the starting
	 * screen the scanner's answer for this code (null: back), as the system would; returns the
	 * screen that follows, if any.
	 */
	private static Activity scan(Activity screen, int menuItem, String code) throws Exception {
		if (menuItem != 0) {
			shadowOf(screen).clickMenuItem(menuItem);
			Host.settle();
		}
		// The newest launch for a result must be the ZBar scanner with request code 2001.
		ShadowActivity.IntentForResult scanner = lastStartedForResult(screen);
		assertEquals(ZBarScannerActivity.class.getName(), scanner.intent.getComponent().getClassName());
		assertEquals(2001, scanner.requestCode);
		// Clearing the started activities means follow below returns only a screen the scan answer
		// opens.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		if (code == null) {
			shadowOf(screen).receiveResult(scanner.intent, Activity.RESULT_CANCELED, null);
			// After Back nothing is awaited; a fixed settle lets any reaction run.
			Host.settle(2000);
		} else {
			// The answer carries the code in the SCAN_RESULT extra.
			shadowOf(screen).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
			// Waits up to 60 s until a screen is started or no_results shows, whichever comes
			// first.
			for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end
					&& shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null
					&& !Host.texts(screen).contains(screen.getString(R.string.no_results));) {
				Host.settle();
			}
		}
		// Null when the scan answer started no screen.
		return Host.follow();
	}

	private static void assertNotScanning(Activity screen) {
		ShadowActivity.IntentForResult last = lastStartedForResult(screen);
		// Null means nothing was started for a result; otherwise it must be some screen other than
		// the scanner.
		assertTrue(last == null || !last.intent.getComponent().getClassName().equals(ZBarScannerActivity.class.getName()));
	}

	/** The last activity that the screen started for a result, if any; older ones are dropped. */
	private static ShadowActivity.IntentForResult lastStartedForResult(Activity screen) {
		// Draining the rest after taking the first means later calls see only launches made after
		// this one.
		ShadowActivity.IntentForResult last = shadowOf(screen).getNextStartedActivityForResult();
		while (shadowOf(screen).getNextStartedActivityForResult() != null) {
			// Robolectric hands out the most recent first.
		}
		return last;
	}

	private static Activity openSearch(Activity home) throws Exception {
		// The searchList menu item opens the search screen.
		shadowOf(home).clickMenuItem(R.id.searchList);
		Activity search = Host.follow();
		assertTrue(search instanceof SearchResultActivty);
		return search;
	}

	/** Types the word and sends it with the keyboard's search key, then waits for the answer. */
	private static ListView search(Activity search, String word) {
		// The search box has the id searchList, the same as the home menu item.
		EditText box = (EditText) search.findViewById(R.id.searchList);
		box.setText(word);
		// IME_ACTION_SEARCH stands for the keyboard's search key, which starts the request.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView results = (ListView) search.findViewById(R.id.list_search_result);
		// The adapter stays null until results arrive, and a word with no match shows no_results
		// instead; either ends the wait, which lasts up to 60 s.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && results.getAdapter() == null
				&& !Host.texts(search).contains(search.getString(R.string.no_results));) {
			Host.settle();
		}
		// The list is returned even if neither came, with a null adapter in that case.
		return results;
	}

	private static void awaitRows(ListView list, int rows) {
		// Stops at the target count or after 60 s, without failing.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && list.getAdapter().getCount() < rows;) {
			Host.settle();
		}
	}

	private static Activity await() throws Exception {
		Activity next = null;
		// The assignment inside the condition keeps the last follow result, null if no screen came
		// within 60 s.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && (next = Host.follow()) == null;) {
			Host.settle();
		}
		return next;
	}
}
