/*
 * Drives the app's item screens end to end under Robolectric. Each test reaches Home as a guest or
 * a member, opens a list, and works through sorting, steppers, shop check-off, adding and editing
 * items, attributes, stores, images, favourites and filters. Navigation goes through tapRow and
 * row, which build every adapter row to find the one showing a text; Host.follow then picks up the
 * started screen, and returnTo feeds its result back. Checks read the stored item through item(),
 * or the open list's in-memory copy through DataHelperItem. Tests that change data first copy
 * Groceries with copyList.
 */
package com.telvonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.dorvidex.database.DBHelper;
import com.dorvidex.database.DatabaseManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.telvonix.activity.AddProductActivity;
import com.telvonix.activity.AddStoreActivity;
import com.telvonix.activity.FilterActivity;
import com.telvonix.activity.ImageGalleryActivity;
import com.telvonix.activity.MyFavoritesActivity;
import com.telvonix.activity.ScalableImageActivity;
import com.telvonix.activity.HomeActivity;
import com.telvonix.activity.ProductDetailsActivity;
import com.telvonix.activity.ProductListActivity;
import com.telvonix.database.DBHandler;
import com.telvonix.database.DataBaseHelper;
import com.telvonix.eventbus.AddAttributeEvent;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.lib.R;
import com.telvonix.model.Image;
import com.telvonix.model.ItemDetails;
import com.telvonix.model.List;
import com.telvonix.model.Store;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.DataHelper;
import com.telvonix.util.IListProperties;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.InetSocketAddress;

/**
 * The HostGeocoder shadow takes Geocoder's place in every test here, so store addresses are
 * located from the answers a test sets with geocodes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class ItemsTest {

	@Before
	public void setUp() throws Exception {
		// answers is static and shared by all tests. Clearing it keeps one test's address from
		// being found in the next, and makes any lookup before a geocodes call find nothing.
		Host.newProcess();
		HostGeocoder.answers.clear();
	}

	/**
	 * The activities are also destroyed while this test's application still holds their
	 * receivers, so that they leave the event bus (destroyed in the next test, onDestroy stops at
	 * unregisterReceiver and they stay subscribed).
	 */
	@After
	public void tearDown() throws Exception {
		Host.newProcess();
	}

	@Test
	public void prepareTabShowsItemsSortsInSectionsStepsQuantitiesAndOpensDetails() throws Exception {
		Activity home = guestHome();
		Activity list = openList(home, "Groceries");
		View prepare = list.findViewById(R.id.listPrepare);
		// Groceries is opened directly, not copied, because this test only reads it.
		assertTrue(Host.texts(list).contains("Total 3 items"));
		assertNotNull(row(prepare, "Milk"));
		// A default list shows its quantities without steppers.
		assertEquals(View.GONE, row(prepare, "Milk").findViewById(R.id.stepper_plus).getVisibility());

		assertTrue(Host.tap(list, "Sort"));
		assertTrue(tapRow(list, "Category"));
		assertNotNull(row(prepare, "Dairy"));
		assertNotNull(row(prepare, "Produce"));
		// A look at the other tab keeps the category order.
		assertTrue(Host.tap(list, "Shop"));
		assertTrue(Host.tap(list, "Prepare"));
		// row tags each view it returns with its adapter position under R.id.list. Comparing the
		// two tags checks that the Dairy header still sits above Produce after the tab switch.
		assertTrue((Integer) row(prepare, "Dairy").getTag(R.id.list) < (Integer) row(prepare, "Produce").getTag(R.id.list));
		assertTrue(Host.tap(list, "Sort"));
		assertTrue(tapRow(list, "Store"));
		// Sorted by store, the items with no store are gathered under a Not Set header.
		assertNotNull(row(prepare, "Not Set"));

		// The tap on the Milk row starts the details screen, which Host.follow returns; it shows
		// Milk's category.
		assertTrue(tapRow(list, "Milk"));
		Activity details = Host.follow();
		assertTrue(details instanceof ProductDetailsActivity);
		assertTrue(Host.texts(details).contains("Dairy"));
	}

	@Test
	public void stepperChangesTheQuantityAndBelowZeroDeletesTheItem() throws Exception {
		Activity home = guestHome();
		Activity list = openList(home, copyList(home, "Groceries"));
		View prepare = list.findViewById(R.id.listPrepare);
		// Unlike the default list, the copy's rows have working steppers. One plus on Milk is read
		// back from the database as a stored quantity of 3.
		row(prepare, "Milk").findViewById(R.id.stepper_plus).performClick();
		Host.settle();
		assertEquals(3, item("Milk").getQuantity());

		// Below zero asks before deleting; cancelled, the stepper is back at 0, so plus gives 1.
		View bread = row(prepare, "Bread");
		bread.findViewById(R.id.stepper_minus).performClick();
		bread.findViewById(R.id.stepper_minus).performClick();
		Host.settle();
		// Cancelling the delete question keeps Bread stored, which the quantity of 1 read after
		// the next plus confirms.
		assertTrue(Host.tap(list, "Cancel"));
		bread.findViewById(R.id.stepper_plus).performClick();
		Host.settle();
		assertEquals(1, item("Bread").getQuantity());

		// From 1, one minus stores 0. Only the next minus, which would go below zero, brings up
		// delete_product. OK then removes Bread from the database and from the rows.
		row(prepare, "Bread").findViewById(R.id.stepper_minus).performClick();
		Host.settle();
		assertEquals(0, item("Bread").getQuantity());
		row(prepare, "Bread").findViewById(R.id.stepper_minus).performClick();
		Host.settle();
		assertTrue(Host.texts(list).contains(list.getString(R.string.delete_product)));
		assertTrue(Host.tap(list, "OK"));
		assertNull(item("Bread"));
		assertNull(row(prepare, "Bread"));
	}

	@Test
	public void shopTabChecksOffItemsChecksAllAndCompletesShopping() throws Exception {
		Activity home = guestHome();
		Activity list = openList(home, copyList(home, "Groceries"));
		// Sorted in sections, check-all must still reach the rows below the section headers.
		assertTrue(Host.tap(list, "Sort"));
		assertTrue(tapRow(list, "Category"));
		assertTrue(Host.tap(list, "Shop"));
		View shop = list.findViewById(R.id.listShopProduct);
		assertNotNull(row(shop, "Milk"));
		// The check-off is read from the open list's in-memory items, where Apples now has
		// purchase status 1.
		row(shop, "Apples").findViewById(R.id.selectShopItem).performClick();
		assertEquals(1, DataHelperItem("Apples").getPurchaseStatus());
		list.findViewById(R.id.shoppingcheckAll).performClick();
		assertTrue(DataHelperItem("Bread").isSelected() && DataHelperItem("Milk").isSelected());

		// Completing goes through btn_complete and then the Complete Shopping row of the dialog it
		// opens. Afterwards stored Milk is at quantity 0 and has no shop row.
		list.findViewById(R.id.btn_complete).performClick();
		Host.settle();
		assertTrue(tapRow(list, "Complete Shopping"));
		assertTrue(Host.texts(list).contains(list.getString(R.string.shopping_complete)));
		assertEquals(0, item("Milk").getQuantity());
		assertNull(row(shop, "Milk"));
	}

	@Test
	public void addProductByHandNeedsANameTakesAttributesBarcodeAndStoreAndAsksBeforeLeaving() throws Exception {
		Activity home = guestHome();
		Activity list = openList(home, copyList(home, "Groceries"));
		// The addNew menu opens a chooser, and its Add New Item row starts AddProductActivity.
		shadowOf(list).clickMenuItem(R.id.addNew);
		Host.settle();
		assertTrue(tapRow(list, "Add New Item"));
		Activity add = Host.follow();
		assertTrue(add instanceof AddProductActivity);

		// Back with nothing entered still asks discard_change, and Cancel keeps the screen. Saving
		// without a name is then refused with itemname_empty.
		add.onBackPressed();
		assertTrue(Host.texts(add).contains(add.getString(R.string.discard_change)));
		assertTrue(Host.tap(add, "Cancel"));
		shadowOf(add).clickMenuItem(R.id.save);
		assertTrue(Host.texts(add).contains(add.getString(R.string.itemname_empty)));
		assertTrue(Host.tap(add, "OK"));

		((EditText) add.findViewById(R.id.edtProductName)).setText("Cheese");
		assertTrue(Host.tap(add, "Unit"));
		// The unit choices are a list, and the kg row is picked through its item_container.
		row(add.findViewById(R.id.list), "kg").findViewById(R.id.item_container).performClick();
		Host.settle();
		assertTrue(Host.texts(add).contains("kg"));

		assertTrue(Host.tap(add, add.getString(R.string.barcode)));
		// Enter Barcode opens a dialog. dialogView finds its txtBarCode in the newest showing
		// dialog that has one.
		assertTrue(tapRow(add, add.getString(R.string.enter_barcode)));
		((EditText) dialogView(R.id.txtBarCode)).setText("40084015");
		assertTrue(Host.tap(add, "OK"));
		assertTrue(Host.texts(add).contains("40084015"));

		assertTrue(Host.tap(add, add.getString(R.string.store)));
		((CheckBox) row(add.findViewById(R.id.store_listView), "Corner Market").findViewById(R.id.checkbox)).setChecked(true);
		// saveStore keeps the checked Corner Market for the new item.
		shadowOf(add).clickMenuItem(R.id.saveStore);
		Host.settle();

		// Saving shows product_added, and after OK the screen finishes. returnTo hands its result
		// to the list, which then shows Cheese.
		shadowOf(add).clickMenuItem(R.id.save);
		assertTrue(Host.texts(add).contains(add.getString(R.string.product_added)));
		assertTrue(Host.tap(add, "OK"));
		assertTrue(add.isFinishing());
		returnTo(list, add);
		assertNotNull(row(list.findViewById(R.id.listPrepare), "Cheese"));
		assertEquals("40084015", item("Cheese").getBarCode());
		// loadValues fills the value holder, from which the unit and store names are read.
		ItemDetails cheese = item("Cheese");
		cheese.loadValues();
		assertEquals("kg", cheese.getValueHolder().getUnitName());
		assertEquals("Corner Market", cheese.getValueHolder().getStoreName());
	}

	@Test
	public void attributesArePickedAddedEditedAndDeletedWithTheirChecks() throws Exception {
		Activity home = guestHome();
		Activity list = openList(home, copyList(home, "Groceries"));
		Activity details = openItem(list, "Milk");
		shadowOf(details).clickMenuItem(R.id.edit);
		Host.settle();
		// The category field shows its choices in the screen's R.id.list view, kept in choices for
		// the rest of the test.
		assertTrue(Host.tap(details, details.getString(R.string.category)));
		View choices = details.findViewById(R.id.list);

		shadowOf(details).clickMenuItem(R.id.addNew);
		Host.settle();
		// ok() taps the add dialog's own OK with the name still empty, which is refused with an
		// enter-category alert.
		ok();
		assertTrue(Host.texts(details).contains(details.getString(R.string.enter) + " " + details.getString(R.string.attribute_category)));
		assertTrue(Host.tap(details, "OK"));
		((EditText) dialogView(R.id.txtListName)).setText("Snacks from the corner shop down the road by the park");
		// The name given has 53 characters, more than the 45-character limit the alert names, so
		// it is refused.
		ok();
		assertTrue(Host.texts(details).contains(details.getString(R.string.attribute_category) + " "
				+ details.getString(R.string.should_not_exceed) + " 45 " + details.getString(R.string.characters)));
		assertTrue(Host.tap(details, "OK"));
		((EditText) dialogView(R.id.txtListName)).setText("Snacks");
		ok();
		assertNotNull(row(choices, "Snacks"));

		shadowOf(details).clickMenuItem(R.id.addNew);
		Host.settle();
		((EditText) dialogView(R.id.txtListName)).setText("snacks");
		// The duplicate check ignores case: snacks matches the Snacks just added.
		ok();
		assertTrue(Host.texts(details).contains("snacks " + details.getString(R.string.already_exists)));
		assertTrue(Host.tap(details, "OK"));

		// After editQuantity, the rows' editChoice and deleteChoice buttons are used to rename
		// Snacks to Treats and then delete Treats.
		shadowOf(details).clickMenuItem(R.id.editQuantity);
		Host.settle();
		row(choices, "Snacks").findViewById(R.id.editChoice).performClick();
		Host.settle();
		((EditText) dialogView(R.id.txtListName)).setText("Treats");
		ok();
		assertNotNull(row(choices, "Treats"));
		row(choices, "Treats").findViewById(R.id.deleteChoice).performClick();
		Host.settle();
		assertTrue(Host.tap(details, "OK"));
		assertNull(row(choices, "Treats"));

		// After cancel, a tap on Produce's item_container picks it as Milk's category, and saving
		// stores it.
		shadowOf(details).clickMenuItem(R.id.cancel);
		Host.settle();
		row(choices, "Produce").findViewById(R.id.item_container).performClick();
		Host.settle();
		assertTrue(Host.texts(details).contains("Produce"));
		shadowOf(details).clickMenuItem(R.id.save);
		assertTrue(Host.texts(details).contains(details.getString(R.string.item_updated_successfully)));
		ItemDetails milk = item("Milk");
		milk.loadValues();
		assertEquals("Produce", milk.getValueHolder().getCategoryName());
	}

	@Test
	public void itemDetailsEditSaveFavouriteAndBuy() throws Exception {
		Activity home = guestHome();
		String copy = copyList(home, "Groceries");
		// An item added from the catalogue carries the product's affiliate id.
		DataHelper.getInstance().sharedListObject = DBHandler.getInstance().getListWithName(copy, IListProperties.userId);
		// item() reads the list in DataHelper's sharedListObject, so the line before points it at
		// the copy before any list screen is open.
		ItemDetails milk = item("Milk");
		milk.setAffliateId("B00MILK");
		DBHandler.getInstance().updateObject(milk, true);
		Activity list = openList(home, copy);
		Activity details = openItem(list, "Milk");

		// A like marks Milk as a favourite and shows the buy button. Its intent's data is
		// buyProductUrl, the affiliate id and affliatePlatform joined, with B00MILK in the middle
		// here.
		details.findViewById(R.id.btnLike).performClick();
		assertEquals(View.VISIBLE, details.findViewById(R.id.buy_button).getVisibility());
		assertTrue(item("Milk").isFavorite());
		details.findViewById(R.id.buy_button).performClick();
		assertEquals(IListProperties.buyProductUrl + "B00MILK" + IListProperties.affliatePlatform,
				shadowOf(details).getNextStartedActivity().getDataString());

		shadowOf(details).clickMenuItem(R.id.edit);
		Host.settle();
		((EditText) details.findViewById(R.id.edtProductName)).setText("Oat milk");
		((EditText) details.findViewById(R.id.edtQuantity)).setText("4");
		shadowOf(details).clickMenuItem(R.id.save);
		assertTrue(Host.texts(details).contains(details.getString(R.string.item_updated_successfully)));
		assertTrue(Host.tap(details, "OK"));
		// The item is looked up by its new name, because the save stored the rename together with
		// the quantity 4.
		assertEquals(4, item("Oat milk").getQuantity());

		// A scan whose result comes back to the details screen rotated meanwhile.
		shadowOf(details).clickMenuItem(R.id.edit);
		Host.settle();
		assertTrue(Host.tap(details, details.getString(R.string.barcode)));
		assertTrue(tapRow(details, "Scan Barcode"));
		// The scanner intent is kept before recreate. Its result can then be delivered to the new
		// instance, as if it came back after a rotation.
		Intent scanner = shadowOf(details).getNextStartedActivityForResult().intent;
		// recreate builds a new activity instance, which replaces details for the rest of the
		// test.
		details = Host.controller(details).recreate().get();
		Host.settle();
		shadowOf(details).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "40084015"));
		Host.settle();
		assertTrue(Host.texts(details).contains("40084015"));
	}

	@Test
	public void storeSortShowsAnItemUnderEachOfItsStores() throws Exception {
		Activity home = guestHome();
		Activity list = openList(home, copyList(home, "Groceries"));
		Activity details = openItem(list, "Milk");
		shadowOf(details).clickMenuItem(R.id.edit);
		Host.settle();
		assertTrue(Host.tap(details, details.getString(R.string.store)));
		View stores = details.findViewById(R.id.store_listView);
		((CheckBox) row(stores, "City Supermarket").findViewById(R.id.checkbox)).setChecked(true);
		((CheckBox) row(stores, "Corner Market").findViewById(R.id.checkbox)).setChecked(true);
		// Milk is now mapped to two stores.
		shadowOf(details).clickMenuItem(R.id.saveStore);
		Host.settle();
		returnTo(list, details);

		assertTrue(Host.tap(list, "Sort"));
		assertTrue(tapRow(list, "Store"));
		View prepare = list.findViewById(R.id.listPrepare);
		// Sorted by store, Milk sits under a header for each of its stores, each found through its
		// list_header_title.
		assertNotNull(row(prepare, "City Supermarket").findViewById(R.id.list_header_title));
		assertNotNull(row(prepare, "Corner Market").findViewById(R.id.list_header_title));
	}

	@Test
	public void storesAreCheckedForTheItemAddedAndEditedWithTheAddressLocated() throws Exception {
		Activity home = guestHome();
		Activity list = openList(home, copyList(home, "Groceries"));
		Activity details = openItem(list, "Milk");
		shadowOf(details).clickMenuItem(R.id.edit);
		Host.settle();
		assertTrue(Host.tap(details, details.getString(R.string.store)));
		View stores = details.findViewById(R.id.store_listView);
		((CheckBox) row(stores, "City Supermarket").findViewById(R.id.checkbox)).setChecked(true);
		// Its row, reused for Corner Market after a scroll, leaves it checked; a tap there checks
		// Corner Market.
		Host.reuse((AbsListView) stores, "City Supermarket", "Corner Market").findViewById(R.id.item_container).performClick();
		shadowOf(details).clickMenuItem(R.id.saveStore);
		Host.settle();
		// Two mappings are stored: one from the check box and one from the tap on the reused row.
		assertTrue(DBHandler.getInstance().isStoreAlreadyMapped(item("Milk").getId(), 2));
		assertTrue(DBHandler.getInstance().isStoreAlreadyMapped(item("Milk").getId(), 1));

		assertTrue(Host.tap(details, details.getString(R.string.store)));
		// The store picker's addNew starts AddStoreActivity.
		shadowOf(details).clickMenuItem(R.id.addNew);
		Activity addStore = Host.follow();
		assertTrue(addStore instanceof AddStoreActivity);
		// Saving with no store name is refused with enter_store.
		assertTrue(Host.tap(addStore, addStore.getString(R.string.save)));
		assertTrue(Host.texts(addStore).contains(addStore.getString(R.string.enter_store)));
		assertTrue(Host.tap(addStore, "OK"));
		((EditText) addStore.findViewById(R.id.storeName_editText)).setText("Farm Shop");
		((EditText) addStore.findViewById(R.id.storeAddress_editText)).setText("Nowhere Lane");
		// No geocodes call has been made since setUp cleared answers, so the lookup returns
		// nothing and store_not_found shows.
		assertTrue(Host.tap(addStore, addStore.getString(R.string.locate_store)));
		assertTrue(Host.texts(addStore).contains(addStore.getString(R.string.store_not_found)));
		assertTrue(Host.tap(addStore, "OK"));
		((EditText) addStore.findViewById(R.id.storeAddress_editText)).setText("1 Farm Road");
		geocodes(51.5, -0.12);
		assertTrue(Host.tap(addStore, addStore.getString(R.string.locate_store)));
		// With one answer set, locating the store puts exactly one marker on the map.
		assertEquals(1, map(addStore).getMarkers().size());
		assertTrue(Host.tap(addStore, addStore.getString(R.string.save)));
		assertTrue(Host.texts(addStore).contains(addStore.getString(R.string.store_added)));
		assertTrue(Host.tap(addStore, "OK"));
		assertTrue(addStore.isFinishing());
		// The saved store is read back by name, and its latitude of 51.5 comes from the geocoded
		// address.
		Store farm = (Store) DBHandler.getInstance().getObjectWithName(named(new Store(), "Farm Shop"), IListProperties.userId);
		assertEquals(51.5, farm.getLatitude(), 0.001);

		details.onBackPressed();
		Host.settle();
		assertTrue(Host.tap(details, details.getString(R.string.store)));
		// The store list view is looked up again after the picker is reopened.
		stores = details.findViewById(R.id.store_listView);
		shadowOf(details).clickMenuItem(R.id.editQuantity);
		Host.settle();
		// Edit on a row reused for Farm Shop edits Farm Shop.
		Host.reuse((AbsListView) stores, "Corner Market", "Farm Shop").findViewById(R.id.editChoice).performClick();
		Activity editStore = Host.follow();
		// The edit screen opens with the stored address and its one marker. The new name and the
		// 52.2 location are then saved onto the same store id.
		assertEquals("1 Farm Road", ((EditText) editStore.findViewById(R.id.storeAddress_editText)).getText().toString());
		assertEquals(1, map(editStore).getMarkers().size());
		((EditText) editStore.findViewById(R.id.storeName_editText)).setText("Farm Market");
		((EditText) editStore.findViewById(R.id.storeAddress_editText)).setText("2 Mill Lane");
		geocodes(52.2, 0.12);
		assertTrue(Host.tap(editStore, editStore.getString(R.string.save)));
		assertTrue(Host.texts(editStore).contains(editStore.getString(R.string.store_updated)));
		assertEquals("Farm Market", DBHandler.getInstance().getItemStore(farm.getId()).getName());
		assertEquals(52.2, DBHandler.getInstance().getItemStore(farm.getId()).getLatitude(), 0.001);
	}

	/**
	 * Runs with native graphics, because the pictures are real PNG files that the screens decode.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imagesAreAddedFromCameraAndGalleryUpToFiveDeletedKeptAndShownFullScreen() throws Exception {
		Activity home = guestHome();
		Activity list = openList(home, copyList(home, "Groceries"));
		Activity details = openItem(list, "Milk");
		shadowOf(details).clickMenuItem(R.id.edit);
		Host.settle();
		// Tapping the empty image placeholder starts ImageGalleryActivity.
		details.findViewById(R.id.temp_no_imageview).performClick();
		Activity gallery = Host.follow();
		assertTrue(gallery instanceof ImageGalleryActivity);

		// Five adds: the first through the camera, the rest from the gallery, each with a fresh 4
		// by 4 PNG.
		for (int i = 0; i < 5; i++) {
			shadowOf(gallery).clickMenuItem(R.id.addImage);
			Host.settle();
			assertTrue(tapRow(gallery, i == 0 ? "Take Photo" : "Choose from Gallery"));
			Intent pick = shadowOf(gallery).getNextStartedActivity();
			File picture = picture();
			if (i == 0) {
				assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
				// For the camera, the picture is copied to the file named by the intent's
				// EXTRA_OUTPUT Uri, and the result carries no data. A gallery pick instead returns
				// the file Uri as data.
				java.nio.file.Files.copy(picture.toPath(), new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
				shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, null);
			} else {
				shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
			}
			Host.settle();
		}
		// Five images fill the limit, so a sixth add is refused with image_limit_alert.
		assertEquals(5, DataHelper.getInstance().sharedImageObjects.size());
		shadowOf(gallery).clickMenuItem(R.id.addImage);
		Host.settle();
		assertTrue(Host.texts(gallery).contains(gallery.getString(R.string.image_limit_alert)));
		assertTrue(Host.tap(gallery, "OK"));

		ViewGroup firstRow = (ViewGroup) gallery.findViewById(R.id.imageContainer1);
		// A long press on the first image of imageContainer1 offers delete, and after OK four
		// images remain.
		firstRow.getChildAt(0).performLongClick();
		Host.settle();
		assertTrue(Host.tap(gallery, gallery.getString(R.string.delete)));
		assertTrue(Host.tap(gallery, "OK"));
		assertEquals(4, DataHelper.getInstance().sharedImageObjects.size());

		// done finishes the gallery. After returnTo, saving the item stores the four images in the
		// database.
		shadowOf(gallery).clickMenuItem(R.id.done);
		assertTrue(gallery.isFinishing());
		returnTo(details, gallery);
		shadowOf(details).clickMenuItem(R.id.save);
		assertTrue(Host.tap(details, "OK"));
		assertEquals(4, DBHandler.getInstance().getImageArray(item("Milk").getId()).size());

		// Opening the item again shows its images in view_pager, and a click on the first one
		// starts ScalableImageActivity.
		details = openItem(list, "Milk");
		((ViewGroup) details.findViewById(R.id.view_pager)).getChildAt(0).performClick();
		Activity full = Host.follow();
		assertTrue(full instanceof ScalableImageActivity);
		// Viewing left the item as it was: the heart then keeps its name and quantity.
		full.onBackPressed();
		Host.settle();
		details.findViewById(R.id.btnLike).performClick();
		assertEquals(2, item("Milk").getQuantity());

		// Six images, as a sync may bring them: a long press on a shown one still picks it.
		for (int i = 0; i < 2; i++) {
			// Two images are inserted straight into the database. With the four saved, that makes
			// six, one more than the gallery allows.
			Image image = new Image();
			image.setImageId(Image.getNextImageId());
			image.setItemId(item("Milk").getId());
			DBHandler.getInstance().insertObject(image);
		}
		details = openItem(list, "Milk");
		shadowOf(details).clickMenuItem(R.id.edit);
		Host.settle();
		((ViewGroup) details.findViewById(R.id.view_pager)).getChildAt(0).performClick();
		gallery = Host.follow();
		((ViewGroup) gallery.findViewById(R.id.imageContainer1)).getChildAt(0).performLongClick();
		Host.settle();
		assertTrue(Host.tap(gallery, gallery.getString(R.string.delete)));
		assertTrue(Host.tap(gallery, "OK"));
		// Deleting one of the six leaves five, so the long press picked a shown image.
		assertEquals(5, DataHelper.getInstance().sharedImageObjects.size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anImageFirstAnsweredWithAWebPageShowsWhenTheItemIsOpenedAgain() throws Exception {
		// The image's host answers first with a page, as a Wi-Fi sign-in does, then with the picture.
		byte[][] answers = { "<html>Sign in to the Wi-Fi</html>".getBytes(), java.nio.file.Files.readAllBytes(picture().toPath()) };
		// served counts requests. Math.min(served[0]++, 1) gives index 0 for the first request,
		// the page, and 1 for every later one, the picture.
		int[] served = { 0 };
		// Port 0 lets the system pick a free port, which getAddress reports back for the URL.
		HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		host.createContext("/", exchange -> {
			byte[] body = answers[Math.min(served[0]++, 1)];
			// Both answers use status 200 with the body's byte length, so only the content tells
			// the page from the picture.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		host.start();
		try {
			Activity list = openList(guestHome(), "Groceries");
			Image image = new Image();
			image.setImageId(Image.getNextImageId());
			image.setItemId(item("Milk").getId());
			// System.nanoTime gives the image a URL not used before on each run.
			image.setImageURL("http://127.0.0.1:" + host.getAddress().getPort() + "/milk" + System.nanoTime() + ".png");
			DBHandler.getInstance().insertObject(image, new DBHelper(), false);
			// The first opening fetches the page. Backing out and opening again makes a second
			// request, which gets the picture.
			openItem(list, "Milk").onBackPressed();
			Host.settle();
			Activity details = openItem(list, "Milk");
			ImageView shown = (ImageView) ((ViewGroup) details.findViewById(R.id.view_pager)).getChildAt(0);
			// The bitmap shown is 4 pixels wide, the size of picture(), so the picture was kept
			// and not the page.
			assertEquals(4, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			host.stop(0);
		}
	}

	@Test
	public void favouritesScreenListsFavouriteItemsAndOpensOne() throws Exception {
		Activity home = guestHome();
		Activity list = openList(home, copyList(home, "Groceries"));
		openItem(list, "Milk").findViewById(R.id.btnLike).performClick();

		// The drawer's Favorites row (the drawer slides in over the screen).
		AbsListView drawer = (AbsListView) home.findViewById(R.id.list_slidermenu);
		// row tags the Favorites row with its position, which performItemClick passes on.
		View favorites = row(drawer, "Favorites");
		drawer.performItemClick(favorites, (Integer) favorites.getTag(R.id.list), 1);
		Host.settle();
		assertTrue(Host.texts(home).contains("Total 1 item"));
		assertTrue(tapRow(home, "Milk"));
		Activity details = Host.follow();
		assertTrue(details instanceof ProductDetailsActivity);
		// The details screen was started with the Favorite Home extra set to true.
		assertTrue(details.getIntent().getBooleanExtra("Favorite Home", false));
		assertTrue(Host.texts(details).contains("Dairy"));
	}

	@Test
	public void aMemberAddsAFavouriteToTheListFromTheAddDialog() throws Exception {
		Activity home = memberHome();
		Activity groceries = openList(home, "Groceries");
		openItem(groceries, "Milk").findViewById(R.id.btnLike).performClick();
		List mine = new List();
		mine.setName("Weekend");
		AddAttributeEvent event = new AddAttributeEvent();
		event.type = 1;
		event.obj = mine;
		// The event of type 1 posted with a List named Weekend gives Home the Weekend row that
		// openList taps next.
		BusProvider.getBusInstance().post(event);
		Host.settle();
		Activity list = openList(home, "Weekend");

		shadowOf(list).clickMenuItem(R.id.addNew);
		Host.settle();
		// The chooser's Add from Favorites row starts MyFavoritesActivity.
		assertTrue(tapRow(list, "Add from Favorites"));
		Activity favourites = Host.follow();
		assertTrue(favourites instanceof MyFavoritesActivity);
		assertTrue(tapRow(favourites, "Milk"));
		Activity favourite = Host.follow();
		assertTrue(favourite instanceof ProductDetailsActivity);
		// addProduct adds the favourite to Weekend. Its result goes back to favourites, and after
		// back, favourites' result goes to the list, which then shows Milk.
		shadowOf(favourite).clickMenuItem(R.id.addProduct);
		assertTrue(Host.texts(favourite).contains(favourite.getString(R.string.item_added)));
		assertTrue(Host.tap(favourite, "OK"));
		returnTo(favourites, favourite);
		favourites.onBackPressed();
		returnTo(list, favourites);
		assertNotNull(row(list.findViewById(R.id.listPrepare), "Milk"));
		assertEquals(2, item("Milk").getQuantity());
	}

	@Test
	public void filterShowsOnlyTheItemsOfTheChosenCategoryOrWithoutAStore() throws Exception {
		Activity home = guestHome();
		Activity list = openList(home, "Groceries");
		View prepare = list.findViewById(R.id.listPrepare);
		filter(list, 2, "Dairy");
		assertNotNull(row(prepare, "Milk"));
		assertNull(row(prepare, "Bread"));

		// A second filter pass with Not Set in the store group shows both Bread and Milk.
		filter(list, 0, "Not Set");
		assertNotNull(row(prepare, "Bread"));
		assertNotNull(row(prepare, "Milk"));
	}

	/** The state a guest has at Home (the database imported on the first launch, then "Continue as Guest"). */
	private static Activity guestHome() throws Exception {
		return home(true, "-999");
	}

	/** The state a logged-in user has at Home. */
	private static Activity memberHome() throws Exception {
		// Gives an id from 100000 to 199999 as a string, usually a new one on each run.
		return home(false, "" + (100000 + new java.util.Random().nextInt(100000)));
	}

	/** Home after the first launch's database import, for a guest or else the logged-in user of this id. */
	private static Activity home(boolean guest, String userId) throws Exception {
		// Order matters. The database is imported before DatabaseManager is pointed at its file
		// under the app's database path. The stored flags and the static guestUser and userId are
		// all set before Home is launched.
		Host.startServer();
		Application app = RuntimeEnvironment.getApplication();
		new DataBaseHelper().importDataBase(app);
		IListProperties.loadProperties(app);
		DatabaseManager.getInstance().init(app.getDatabasePath(DataBaseHelper.DATABASE_NAME).getPath());
		AppPreferences.getInstance(app).setBooleanSharedPreferences("isfirsttime", false);
		AppPreferences.getInstance(app).setBooleanSharedPreferences("guest user", guest);
		IListProperties.guestUser = guest;
		IListProperties.userId = userId;
		return Host.launch(HomeActivity.class, new Intent());
	}

	/** Filters the open list by one value of a filter group (0 store, 1 package, 2 category, 3 brand). */
	private static void filter(Activity list, int group, String value) throws Exception {
		assertTrue(Host.tap(list, "Filter"));
		Activity filter = Host.follow();
		assertTrue(filter instanceof FilterActivity);
		ExpandableListView groups = (ExpandableListView) filter.findViewById(R.id.filter_listview);
		// Expanding the group makes its child rows, so row can find the value's filterChoice box.
		groups.expandGroup(group);
		((CheckBox) row(groups, value).findViewById(R.id.filterChoice)).setChecked(true);
		// done finishes FilterActivity, and returnTo delivers its result to the list.
		shadowOf(filter).clickMenuItem(R.id.done);
		Host.settle();
		assertTrue(filter.isFinishing());
		returnTo(list, filter);
	}

	/** Copies a list as Home's copy dialog does, giving the user a list of their own; returns its name. */
	private static String copyList(Activity home, String name) {
		// For Groceries, the list read for user "1" is renamed My Groceries and posted with type
		// 2. The returned name is the one openList then taps on Home.
		List list = DBHandler.getInstance().getListWithName(name, "1");
		list.setName("My " + name);
		AddAttributeEvent event = new AddAttributeEvent();
		event.type = 2;
		event.obj = list;
		BusProvider.getBusInstance().post(event);
		Host.settle();
		return list.getName();
	}

	private static Activity openItem(Activity list, String name) throws Exception {
		// The row tap starts the details screen, and Host.follow returns it.
		assertTrue(tapRow(list, name));
		Activity details = Host.follow();
		assertTrue(details instanceof ProductDetailsActivity);
		return details;
	}

	/** The address the host's geocoder finds next. */
	private static void geocodes(double latitude, double longitude) {
		Address address = new Address(java.util.Locale.getDefault());
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		// Clearing first leaves this address as the only answer, so any lookup with max of 1 or
		// more returns just it.
		HostGeocoder.answers.clear();
		HostGeocoder.answers.add(address);
	}

	private static GoogleMap map(Activity addStore) {
		// Looks through the support fragments for the map fragment; returns null when none is
		// attached.
		for (android.support.v4.app.Fragment fragment : ((android.support.v4.app.FragmentActivity) addStore).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof SupportMapFragment) {
				return ((SupportMapFragment) fragment).getMap();
			}
		}
		return null;
	}

	private static Store named(Store store, String name) {
		// Returns the same store with its name set, ready for a lookup by name.
		store.setName(name);
		return store;
	}

	/** A picture file, as the host's camera or gallery gives one. */
	private static File picture() throws Exception {
		File file = File.createTempFile("picture", ".png");
		// A 4 by 4 RGB image written as PNG, whose width of 4 later checks read back.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** A view of the showing dialog that has it (an alert may have shown above it and gone). */
	private static View dialogView(int id) {
		java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Walks from the newest shown dialog back, so the top showing dialog with the view wins.
		// Returns null when none has it.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
				return dialogs.get(i).findViewById(id);
			}
		}
		return null;
	}

	/** Taps OK of the showing dialog that has one of the app's OK buttons. */
	private static void ok() {
		// The click is followed by Host.settle before the caller checks the result.
		dialogView(R.id.btnOk).performClick();
		Host.settle();
	}

	/** Hands the caller the result of a finished screen, as the system would. */
	static void returnTo(Activity caller, Activity finished) {
		// The finished screen's own intent is passed as the request the caller started, together
		// with the result code and data it set.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		Host.settle();
	}

	/** The item with this name as the open list holds it. */
	private static ItemDetails DataHelperItem(String name) {
		// Reads prepareArray, the open list's items in memory, unlike item(), which reads the
		// database.
		for (ItemDetails item : DataHelper.getInstance().prepareArray) {
			if (name.equals(item.getName())) {
				return item;
			}
		}
		return null;
	}

	private static Activity openList(Activity home, String name) throws Exception {
		// The tap on the list's row on Home starts ProductListActivity, which Host.follow returns.
		assertTrue(tapRow(home, name));
		Activity list = Host.follow();
		assertTrue(list instanceof ProductListActivity);
		return list;
	}

	/** The item of the open list with this name, as stored. */
	private static ItemDetails item(String name) {
		java.util.ArrayList<ItemDetails> items = DBHandler.getInstance().getItemArray(DataHelper.getInstance().sharedListObject);
		// A null array is handled. Returns the first item with this name, or null, as after a
		// delete.
		for (int i = 0; items != null && i < items.size(); i++) {
			if (name.equals(items.get(i).getName())) {
				return items.get(i);
			}
		}
		return null;
	}

	/** The row of a list view (or of the first visible one under root) that shows this text, bound by its adapter. */
	private static View row(View root, String text) {
		// For a view that is not a list, searches each visible list view under root in tree order
		// and returns the first match.
		AbsListView list = root instanceof AbsListView ? (AbsListView) root : null;
		if (list == null) {
			for (AbsListView found : lists(root, new java.util.ArrayList<AbsListView>())) {
				if (row(found, text) != null) {
					return row(found, text);
				}
			}
			return null;
		}
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row is built fresh from the adapter with no view to reuse, so rows outside the
			// visible part are found too.
			View view = adapter.getView(i, null, list);
			if (Host.find(view, text) != null) {
				// The position is kept in the R.id.list tag for tapRow and for the ordering
				// checks.
				view.setTag(R.id.list, i);
				return view;
			}
		}
		return null;
	}

	/** Taps the row showing this text in the open dialog or else the activity, as a finger on a list row would. */
	private static boolean tapRow(Activity activity, String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		java.util.List<AbsListView> lists = new java.util.ArrayList<AbsListView>();
		// Lists in a showing dialog are gathered first, so a dialog row wins over an activity row
		// with the same text.
		if (dialog != null && dialog.isShowing()) {
			lists(dialog.getWindow().getDecorView(), lists);
		}
		lists(activity.getWindow().getDecorView(), lists);
		for (AbsListView list : lists) {
			View view = row(list, text);
			if (view != null) {
				int position = (Integer) view.getTag(R.id.list);
				// Passes the tagged position and the adapter's id at that position, as a real tap
				// on the row would.
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				Host.settle();
				return true;
			}
		}
		return false;
	}

	private static java.util.List<AbsListView> lists(View view, java.util.List<AbsListView> found) {
		// Views that are not VISIBLE are skipped along with their children, so only lists on
		// screen are searched.
		if (view.getVisibility() != View.VISIBLE) {
			return found;
		}
		if (view instanceof AbsListView) {
			// A list view is collected but not searched inside, because row reads its rows from
			// the adapter instead.
			found.add((AbsListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				lists(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}
}
