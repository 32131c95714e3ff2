/*
 * Tests two-way sync between the local database and the server at Host.PORT. Changes made locally
 * through DBHandler or the screens are sent on refresh, and their local ids, negative for a new
 * list, are replaced by server ids. Data written through call, as another device sends it, appears
 * locally after a refresh. waitForSync polls until no change log is pending and the swipe spinner
 * has stopped, and waitFor polls any condition while the main looper runs. login and loginProfile
 * sign the same account in over HTTP, so a test can read the server's copy. Push registration, an
 * incoming push message and the purchase rows of My Account are checked too.
 */
package com.telvonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.telvonix.activity.HomeActivity;
import com.telvonix.activity.SplashActivity;
import com.telvonix.database.DBHandler;
import com.telvonix.gcm.GCMIntentService;
import com.telvonix.lib.R;
import com.telvonix.model.AccountInfo;
import com.telvonix.model.Category;
import com.telvonix.model.ChangeLog;
import com.telvonix.model.Image;
import com.telvonix.model.ItemDetails;
import com.telvonix.model.ItemStore;
import com.telvonix.model.Store;
import com.telvonix.parser.AttributesParser;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.IListProperties;
import com.telvonix.util.ProfileManager;
import com.telvonix.weblayer.Security;
import com.dorvidex.database.DBHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Sync with the server stand-in through UpdateService, push registration and messages, My Account. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts from a new app process.
		Host.newProcess();
	}

	@After
	public void tearDown() throws Exception {
		Host.newProcess();
	}

	@Test
	public void addsGoToTheServerAndTemporaryIdsAreReplaced() throws Exception {
		Activity home = ListsTest.register();
		ListsTest.submit(home, ListsTest.addListForm(home), "Camping", "Weekend");
		com.telvonix.model.List list = DBHandler.getInstance().getListWithName("Camping", IListProperties.userId);
		// A list made through the add-list form has a negative id until the server assigns one.
		assertTrue(list.getId() < 0);

		// An item with a new category, linked to a new store, with an image, as the item screens save it.
		DBHelper helper = new DBHelper();
		Category category = new Category();
		// The ids given here are local, and after the sync each one is checked to be positive.
		category.setId(Category.getNextCategoryId());
		category.setName("Outdoor");
		category.setUserId(Integer.parseInt(IListProperties.userId));
		DBHandler.getInstance().insertObject(category, helper, true);
		Store store = new Store();
		store.setId(Store.getNextStoreId());
		store.setName("Trail Shop");
		store.setAddress("1 Hill Road");
		store.setUserId(Integer.parseInt(IListProperties.userId));
		DBHandler.getInstance().insertObject(store, helper, true);
		ItemDetails item = new ItemDetails();
		item.setId(ItemDetails.getNextItemId());
		item.setName("Tent");
		item.setQuantity(1);
		item.setListId(list.getId());
		item.setCategoryId(category.getId());
		// A barcode with leading zeros, as most on shelves have.
		item.setValue(ItemDetails.BAR_CODE, "0041220576586");
		DBHandler.getInstance().insertObject(item, helper, true);
		// The link is saved with its own change log entry, which is what the sync sends.
		linkStore(item.getId(), store.getId());
		Image image = new Image();
		image.setImageId(Image.getNextImageId());
		image.setItemId(item.getId());
		image.setImageURL("http://127.0.0.1:8765/images/whole_milk_1.png?size=96");
		DBHandler.getInstance().insertObject(image, helper, true);

		// Refresh starts the sync. waitForSync returns once no change log is left and the spinner
		// has stopped.
		shadowOf(home).clickMenuItem(R.id.refresh);
		waitForSync(home);

		// The list is looked up again by name because its id changes during the sync.
		list = DBHandler.getInstance().getListWithName("Camping", IListProperties.userId);
		assertTrue(list.getId() > 0);
		ItemDetails synced = DBHandler.getInstance().getItemArray(list).get(0);
		assertTrue(synced.getId() > 0);
		Category syncedCategory = DBHandler.getInstance().getcategory(synced.getCategoryId());
		assertEquals("Outdoor", syncedCategory.getName());
		assertTrue(syncedCategory.getId() > 0);
		ArrayList<ItemStore> links = DBHandler.getInstance().getStoreMapArray(synced.getId());
		assertTrue(links.get(0).getStoreId() > 0);
		assertTrue(DBHandler.getInstance().getImageArray(synced.getId()).get(0).getImageId() > 0);

		// The server holds them under those ids.
		String device = login();
		JSONObject lists = call("listApi/getAttributes", new JSONObject().put("appId", "ilistandroid"), device);
		// The server's list must carry the same positive id the device now stores.
		assertTrue(lists.getJSONObject("lists").getJSONArray("newLists").toString().contains("\"listId\":" + list.getId()));
		JSONObject items = call("itemApi/getItems", new JSONObject().put("appId", "ilistandroid"), device);
		JSONObject tent = items.getJSONArray("newItems").getJSONObject(0);
		assertEquals(synced.getId(), tent.getInt("itemId"));
		assertEquals(syncedCategory.getId(), tent.getInt("categoryId"));
		// Compared as a string, so the leading zeros must survive the round trip. A numeric
		// barcode would come back as 41220576586.
		assertEquals("0041220576586", tent.getString("barcode"));
		// itemStores maps each item id, as a string key, to its array of store ids, which here is
		// the single linked store.
		assertEquals("[" + links.get(0).getStoreId() + "]", items.getJSONObject("itemStores").getJSONArray("" + synced.getId()).toString());
		JSONObject images = call("itemApi/getItemImages", new JSONObject().put("appId", "ilistandroid"), device);
		assertEquals(synced.getId(), images.getJSONArray("newImages").getJSONObject(0).getInt("itemId"));
		assertEquals("http://127.0.0.1:8765/images/whole_milk_1.png?size=96", images.getJSONArray("newImages").getJSONObject(0).getString("imagePath"));

		// Edited as the item screen saves it, the item goes to the server again, its barcode intact.
		synced.setQuantity(2);
		DBHandler.getInstance().updateObject(synced, true);
		shadowOf(home).clickMenuItem(R.id.refresh);
		waitForSync(home);
		tent = call("itemApi/getItems", new JSONObject().put("appId", "ilistandroid"), device).getJSONArray("newItems").getJSONObject(0);
		assertEquals(2, tent.getInt("quantity"));
		assertEquals("0041220576586", tent.getString("barcode"));
	}

	@Test
	public void editsAndDeletesGoToTheServer() throws Exception {
		Activity home = ListsTest.register();
		ListsTest.submit(home, ListsTest.addListForm(home), "Camping", "");
		ListsTest.submit(home, ListsTest.addListForm(home), "Garden", "");
		// Synced first, so both lists hold server ids before they are edited and deleted.
		shadowOf(home).clickMenuItem(R.id.refresh);
		waitForSync(home);

		ListsTest.longPress(home, "Camping");
		ListsTest.tapAction(home, "Edit");
		// The edit opens a dialog, which is found as the latest one shown.
		ListsTest.submit(home, (android.app.Dialog) org.robolectric.shadows.ShadowDialog.getLatestDialog(), "Hiking", "Mountains");
		ListsTest.longPress(home, "Garden");
		ListsTest.tapAction(home, "Delete");
		Host.tap(home, "OK");
		shadowOf(home).clickMenuItem(R.id.refresh);
		waitForSync(home);

		JSONObject lists = call("listApi/getAttributes", new JSONObject().put("appId", "ilistandroid"), login()).getJSONObject("lists");
		String mine = lists.getJSONArray("newLists").toString();
		assertTrue(mine.contains("\"listName\":\"Hiking\"") && mine.contains("\"listDesc\":\"Mountains\""));
		// Neither the old name nor the deleted list may remain on the server.
		assertFalse(mine.contains("Camping") || mine.contains("Garden"));
	}

	@Test
	public void aListAddedOnASecondDeviceAppearsAfterRefresh() throws Exception {
		Activity home = ListsTest.register();
		// -2 is a temporary id, as another device would send for a list it has not synced yet.
		call("listApi/addAttributes", new JSONObject().put("appId", "ilistandroid").put("lists",
				new JSONArray().put(new JSONObject().put("listId", -2).put("listName", "Tablet").put("listDesc", "Added there"))), login());
		// The list is not shown until the device pulls from the server.
		assertFalse(Host.texts(home).contains("Tablet"));

		shadowOf(home).clickMenuItem(R.id.refresh);
		waitFor(() -> Host.texts(home).contains("Tablet"));
		List<String> texts = Host.texts(home);
		// The text just above it is the My List header, so the list is filed as the user's own and
		// not as shared.
		assertEquals("My List", texts.get(texts.indexOf("Tablet") - 1));
	}

	@Test
	public void storeLinksSavedWhileOthersAreSentReachTheServerToo() throws Exception {
		Activity home = ListsTest.register();
		String device = login();
		// addAttributes answers with the server id under the temporary id's string key, so the id
		// for -2 is read from key "-2".
		String listId = call("listApi/addAttributes", new JSONObject().put("appId", "ilistandroid").put("lists",
				new JSONArray().put(new JSONObject().put("listId", -2).put("listName", "Camping"))), device)
				.getJSONObject("lists").getString("-2");
		// Items are answered the same way, with the server ids under keys "-2" and "-3".
		JSONObject ids = call("itemApi/addNewItems", new JSONObject().put("appId", "ilistandroid").put("items", new JSONArray()
				.put(new JSONObject().put("itemId", -2).put("itemName", "Tent").put("listId", listId).put("quantity", 1))
				.put(new JSONObject().put("itemId", -3).put("itemName", "Stove").put("listId", listId).put("quantity", 1))), device);
		shadowOf(home).clickMenuItem(R.id.refresh);
		waitForSync(home);
		// A refresh broadcast of an earlier pass may stop the spinner before these items are stored.
		String stove = ids.getString("-3");
		waitFor(() -> DBHandler.getInstance().getItem(stove) != null);

		// The tent's stores are saved and sent; the stove's are saved while those are on their way.
		linkStore(ids.getInt("-2"), 1);
		shadowOf(home).clickMenuItem(R.id.refresh);
		// This link is written right after refresh starts, while the first pass is sending the
		// tent's link, so a later pass must still send it.
		linkStore(ids.getInt("-3"), 2);
		waitForSync(home);
		JSONObject links = call("itemApi/getItems", new JSONObject().put("appId", "ilistandroid"), device).getJSONObject("itemStores");
		assertEquals("[1]", links.getJSONArray(ids.getString("-2")).toString());
		// optJSONArray gives null for a missing key, so the concatenation yields "null" and the
		// failure shows it instead of throwing.
		assertEquals("[2]", "" + links.optJSONArray(ids.getString("-3")));
	}

	@Test
	public void anAnswerThatFailsToParseLeavesTheSyncDateForTheNextSync() throws Exception {
		ListsTest.register();
		// The sync date is kept per user under this key.
		String key = "Default_List_Request" + IListProperties.userId;
		AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
		// The first sync after registering stores the date.
		waitFor(() -> preferences.getStringSharedPreference(key) != null);
		String date = preferences.getStringSharedPreference(key);

		// A list is added on a second device, and the answer's stores group comes without its deleted array.
		String device = login();
		call("listApi/addAttributes", new JSONObject().put("appId", "ilistandroid").put("lists",
				new JSONArray().put(new JSONObject().put("listId", -2).put("listName", "Tablet"))), device);
		JSONObject result = call("listApi/getAttributes", new JSONObject().put("appId", "ilistandroid"), device);
		// Without deletedStores the parser fails partway through the answer.
		result.getJSONObject("stores").remove("deletedStores");
		AttributesParser parser = new AttributesParser();
		// The answer is parsed as the Default_List_Request response, the one whose date is
		// checked.
		parser.setResponse("Default_List_Request");
		try {
			// The answer is wrapped under result, in the shape call unwraps.
			parser.parse(new ByteArrayInputStream(new JSONObject().put("result", result).toString().getBytes(StandardCharsets.UTF_8)));
			fail("parsed");
		} catch (JSONException e) {
			// Nothing of the answer is stored, so the next sync must ask from the same date.
		}
		assertEquals(date, preferences.getStringSharedPreference(key));
	}

	@Test
	public void aListSharedByAnotherUserAppearsUnderSharedWithItsItems() throws Exception {
		Activity home = ListsTest.register();
		// Eight characters of a random UUID give a new user name on every run.
		String other = "o" + UUID.randomUUID().toString().substring(0, 8);
		// The password is sent as its md5 hash. Registration needs no cookie and returns one.
		String cookie = call("userApi/registration", new JSONObject().put("appId", "ilistandroid").put("userName", other)
				.put("email", other + "@example.com").put("password", Security.md5("secret1")), null).getString("cookie");
		String listId = call("listApi/addAttributes", new JSONObject().put("appId", "ilistandroid").put("lists",
				new JSONArray().put(new JSONObject().put("listId", -2).put("listName", "Barbecue"))), cookie)
				.getJSONObject("lists").getString("-2");
		call("itemApi/addNewItems", new JSONObject().put("appId", "ilistandroid").put("items", new JSONArray()
				.put(new JSONObject().put("itemId", -2).put("itemName", "Coal").put("listId", listId).put("quantity", 1))
				.put(new JSONObject().put("itemId", -3).put("itemName", "Buns").put("listId", listId).put("quantity", 2))), cookie);
		// The list is shared with the local account's email address at permission 1.
		call("listApi/shareList", new JSONObject().put("appId", "ilistandroid").put("listId", listId).put("sharedTo",
				new JSONArray().put(new JSONObject().put("email", account().getEmail()).put("permission", 1))), cookie);

		// Swipe down on the list.
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe_container);
		// The swipe gesture is replaced by calling the refresh listener that SwipeRefreshLayout
		// keeps in its private mListener field.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		waitFor(() -> Host.texts(home).contains("Barbecue") && Host.texts(home).contains("2"));
		List<String> texts = Host.texts(home);
		// The shared list must be filed under the Shared List header.
		assertEquals("Shared List", texts.get(texts.indexOf("Barbecue") - 1));
		// Both of the other user's items are stored under the list's server id.
		assertEquals(2, DBHandler.getInstance().getItemArray(DBHandler.getInstance().getList(Integer.parseInt(listId))).size());
	}

	@Test
	public void homeRegistersForPushAndTheServerKeepsTheId() throws Exception {
		ListsTest.register();
		Application app = RuntimeEnvironment.getApplication();
		// The registration id appears on the device first, and the server holds it only after the
		// app has sent it.
		waitFor(() -> !GCMRegistrar.getRegistrationId(app).isEmpty());
		// BooleanSupplier cannot throw checked exceptions, so a failed login is rethrown
		// unchecked.
		waitFor(() -> {
			try {
				return GCMRegistrar.getRegistrationId(app).equals(loginProfile().optString("deviceId"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The local account profile holds the same id.
		assertEquals(GCMRegistrar.getRegistrationId(app), account().getDeviceId());
		// Nothing was bought.
		assertFalse(loginProfile().getBoolean("isPurchased"));
	}

	@Test
	public void aPushMessageAlertsAndOpeningItRefreshesTheLists() throws Exception {
		Activity home = ListsTest.register();
		call("listApi/addAttributes", new JSONObject().put("appId", "ilistandroid").put("lists",
				new JSONArray().put(new JSONObject().put("listId", -2).put("listName", "Pushed"))), login());

		// The push arrives as a GCM receive intent. The service is built and handles it
		// synchronously.
		Intent message = new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("message", "Your lists have changed");
		Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();
		Host.settle();
		// The message shows in a dialog on the open home screen, and the failure message lists the
		// screen's texts.
		assertTrue(Host.texts(home).toString(), Host.texts(home).contains("Your lists have changed"));
		Host.tap(home, "OK");

		Application app = RuntimeEnvironment.getApplication();
		// The message also posts notification 1, whose content intent is replayed below to open
		// the app.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertNotNull(notification);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		Host.launch(SplashActivity.class, open);
		Activity opened = Host.follow();
		assertTrue(opened instanceof HomeActivity);
		waitFor(() -> Host.texts(opened).contains("Pushed"));
		// Opening the app from the notification removes it.
		assertEquals(null, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
	}

	@Test
	public void myAccountShowsItsRowsAndBuyingStaysUnpaid() throws Exception {
		Activity home = ListsTest.register();
		Application app = RuntimeEnvironment.getApplication();
		// The server has counted 200 scans, the limit without purchases.
		AppPreferences.getInstance(app).setIntSharedPreferences("scanCounter", 200);
		ListView drawer = (ListView) home.findViewById(R.id.list_slidermenu);
		// The drawer row at position 3 is clicked through its child view, with id 3.
		drawer.performItemClick(drawer.getChildAt(3), 3, 3);
		Host.settle();
		List<String> texts = Host.texts(home);
		assertTrue(texts.containsAll(java.util.Arrays.asList("My Profile", "Scan Counter", "200", "Buy More Scans", "Unlock Sharing")));

		// Neither purchase goes through in tests, so sharing stays locked, no purchase is counted,
		// scanning stays blocked at 200 and the unlock row stays.
		Host.tap(home, "Buy More Scans");
		Host.tap(home, "Unlock Sharing");
		Host.settle(500);
		assertFalse(AppPreferences.getInstance(app).getBooleanSharedPreferences("allow share", false));
		assertEquals(0, account().getNoOfPurchase());
		assertFalse(ProfileManager.getInstance(app).isScanAllowed());
		assertTrue(Host.texts(home).contains("Unlock Sharing"));

		// Back on My List, scanning and sharing still ask to buy.
		drawer.performItemClick(drawer.getChildAt(0), 0, 0);
		Host.settle();
		shadowOf(home).clickMenuItem(R.id.scanProductImage);
		// With 200 scans used and nothing bought, scanning asks to buy more.
		assertTrue(Host.texts(home).contains("You have used all your scans. Would you like to buy more scans?"));
		Host.tap(home, "Cancel");
		ListsTest.submit(home, ListsTest.addListForm(home), "Mine", "");
		ListsTest.longPress(home, "Mine");
		ListsTest.tapAction(home, "Share");
		assertTrue(Host.texts(home).contains("Sharing lists is a Pro feature. Would you like to upgrade now?"));
	}

	/** Waits until every change is sent and the lists have been reloaded from the server. */
	private static void waitForSync(Activity home) {
		// The spinner is checked as well, because the change log can empty before the lists
		// reload.
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe_container);
		waitFor(() -> {
			List<ChangeLog> logs = DBHandler.getInstance().getChangeLogs(IListProperties.userId);
			// A null and an empty result both count as nothing pending.
			return (logs == null || logs.isEmpty()) && !swipe.isRefreshing();
		});
	}

	/** Links the item to the store, as the item's store screen saves it. */
	private static void linkStore(int itemId, int storeId) {
		// The item's change log entry is written before the link, so the next sync finds a pending
		// change for it.
		ChangeLog log = new ChangeLog();
		log.setEntityId(110);
		log.setEntityRowId(itemId);
		log.setChangedType(202);
		log.setUserId(Integer.parseInt(IListProperties.userId));
		DBHandler.getInstance().insertObject(log, new DBHelper(), false);
		ItemStore link = new ItemStore();
		link.setItemStoreMapId(ItemStore.getNextItemStoreMapId());
		link.setItemId(itemId);
		link.setStoreId(storeId);
		DBHandler.getInstance().insertObject(link, new DBHelper(), false);
	}

	private static AccountInfo account() {
		// The account of the user logged in on this device.
		return ProfileManager.getInstance(RuntimeEnvironment.getApplication()).getAccountInfo();
	}

	/** Logs the registered user in as a second device would; returns its cookie. */
	private static String login() throws Exception {
		// The cookie identifies this login in later calls.
		return call("userApi/login", loginBody(), null).getString("cookie");
	}

	private static JSONObject loginProfile() throws Exception {
		return call("userApi/login", loginBody(), null).getJSONObject("profile");
	}

	/**
	 * The device account's user name with the md5 of the test password secret1.
	 */
	private static JSONObject loginBody() throws Exception {
		return new JSONObject().put("appId", "ilistandroid").put("device", "Android")
				.put("userName", account().getUserName()).put("password", Security.md5("secret1"));
	}

	/** A request to the server stand-in, as another device sends it; returns its result. */
	private static JSONObject call(String op, JSONObject body, String cookie) throws Exception {
		// Each operation is posted under /ilist/ on the local server at Host.PORT.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + Host.PORT + "/ilist/" + op).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-type", "application/json");
		// The cookie header is sent only when a cookie is given. Registration and login pass null.
		if (cookie != null) {
			connection.setRequestProperty("X-ILIST-COOKIE", cookie);
		}
		connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		int status = connection.getResponseCode();
		// On a non-200 status the error body is read instead, so the assertion message shows it.
		InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(op + ": " + text, 200, status);
		JSONObject answer = new JSONObject(text);
		// When result is an object it is returned. Otherwise the whole answer is returned.
		// JSONObject.get throws JSONException if result is missing.
		return answer.get("result") instanceof JSONObject ? answer.getJSONObject("result") : answer;
	}

	/** Runs the main looper until the condition holds, for at most 30 seconds. */
	private static void waitFor(BooleanSupplier condition) {
		// A wall-clock deadline of 30000 ms. The condition is checked first, so one that already
		// holds returns at once, and the deadline is checked before each 200 ms settle.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Host.settle(200);
		}
	}
}
