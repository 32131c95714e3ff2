/*
 * Hosts the product-creation form: on a fresh start it puts a new ItemDetails with the next item
 * id into DataHelper's shared slot and shows ProductDetailsFragment in edit mode. Choice pickers,
 * Otto bus events and the scanner result all write into that same shared item and then reload the
 * form so it shows the change. Fragments are swapped in with back-stack entries, and back or home
 * pops them until only the first is left; after that a discard prompt decides whether to finish.
 * The options menu is rebuilt from whichever fragment last reported that its view was created.
 */
package com.telvonix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.telvonix.callback.ChoiceListener;
import com.telvonix.callback.NavigationController;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.ChoiceTypeEvent;
import com.telvonix.eventbus.LoadActivityEvent;
import com.telvonix.eventbus.UpdateBarcodeEvent;
import com.telvonix.fragment.BaseFragment;
import com.telvonix.fragment.IListFragment;
import com.telvonix.fragment.ProductDetailsFragment;
import com.telvonix.lib.R;
import com.telvonix.model.ChoiceTypeModel;
import com.telvonix.model.ItemDetails;
import com.telvonix.util.Constants;
import com.telvonix.util.DataHelper;
import com.telvonix.util.UIUtils;
import com.squareup.otto.Subscribe;

public class AddProductActivity extends BaseFragmentActivity implements
		NavigationController, ChoiceListener, BaseFragment.OnFragmentAttachedListener {

	/**
	 * The fragment this activity forwards menu building and option clicks to; it is set in
	 * onCreate, in switchFragment and whenever a fragment reports its view created.
	 */
	private IListFragment currentFragment;
	/**
	 * Assigned only in onCreate on a fresh start, so after a restore it stays null and the null
	 * checks in onActivityResult skip the reload.
	 */
	private ProductDetailsFragment productFragment;
	/**
	 * Filled lazily from DataHelper's shared item, so edits land on the shared object itself.
	 */
	private ItemDetails itemObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		updateTitle(getString(R.string.add_new));

		// Only on a fresh start: after a restore the fragment manager re-adds its saved fragments
		// and the shared item is left as it is.
		if (savedInstanceState == null) {
			DataHelper.getInstance().sharedItemObject = new ItemDetails();
			int itemId = ItemDetails.getNextItemId();
			DataHelper.getInstance().sharedItemObject.setId(itemId);

			productFragment = new ProductDetailsFragment();
			productFragment.setOnFragmentAttachedListener(this);
			productFragment.editMode = true;

			// The first fragment is also put on the back stack, which is why popUpFragment needs
			// more than one entry before it pops.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, productFragment).addToBackStack(null)
					.commit();

			currentFragment = productFragment;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Cleared first so the menu holds only the current fragment's items; a menu id of 0 means
		// the fragment has no menu and leaves it empty.
		menu.clear();
		if (currentFragment != null) {
			int menuId = currentFragment.getMenuResourceId();

			if (menuId != 0) {
				getMenuInflater().inflate(menuId, menu);
				currentFragment.onMenuInflated(menu);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (currentFragment != null) {
			// The fragment sees every selection first, home included, before the activity handles
			// navigation.
			currentFragment.onOptionItemSelected(item);
		}
		if (item.getItemId() == android.R.id.home) {
			if (!popUpFragment()) {
				showDialog();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Subscribe
	public void onUpdateBarcodeEvent(UpdateBarcodeEvent event) {
		if (event.barcode != null) {
			if (itemObject == null) {
				itemObject = DataHelper.getInstance().sharedItemObject;
			}
			itemObject.setBarcode(event.barcode);
			currentFragment.reload();
		}
	}

	@Override
	public void updateChoice(int id, int choiceType) {

		// Re-reads the shared item on each call; an id of 0 or an unknown choice type changes no
		// field, but the values are still reloaded.
		itemObject = DataHelper.getInstance().sharedItemObject;
		if (id != 0) {
			if (choiceType == ChoiceTypeEvent.CHOICE_TYPE_MEASURE_UNIT) {
				itemObject.setUnitTypeId(id);
			} else if (choiceType == ChoiceTypeEvent.CHOICE_TYPE_PACKAGE) {
				itemObject.setPackageId(id);
			} else if (choiceType == ChoiceTypeEvent.CHOICE_TYPE_CATEGORY) {
				itemObject.setCategoryId(id);
			} else if (choiceType == ChoiceTypeEvent.CHOICE_TYPE_BRAND) {
				itemObject.setBrandId(id);
			}
		}

		itemObject.loadValues();

	}

	@Override
	protected void onResume() {

		super.onResume();
		// Bus subscriptions start here; the matching unregister is in onDestroy.
		BusProvider.getBusInstance().register(this);
	}

	@Override
	protected void onDestroy() {
		// The catch keeps an unregister failure from skipping super.onDestroy.
		try {
			BusProvider.getBusInstance().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean loadPrevious() {
		popUpFragment();
		return true;
	}

	private void showDialog() {
		// Only the confirming button finishes the activity and drops the unsaved item; cancelling
		// keeps the form.
		UIUtils.showAlertWithOkCancel(this,
				getString(R.string.discard_change),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						AddProductActivity.this.finish();
					}
				});
	}

	/**
	 * Each switch adds a back-stack entry, so back returns to the fragment that was replaced.
	 */
	public void switchFragment(IListFragment fragment) {
		fragment.setOnFragmentAttachedListener(this);
		currentFragment = fragment;
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.container, (Fragment) fragment);

		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Pops only while more than one entry remains. Example: the form plus a picker is 2 entries,
	 * so back pops to the form; with the form alone the count is 1, so it returns false and
	 * callers show the discard prompt.
	 */
	public boolean popUpFragment() {
		boolean popped = true;
		FragmentManager manager = getSupportFragmentManager();
		if (manager.getBackStackEntryCount() > 1) {
			manager.popBackStack();
		} else {
			popped = false;
		}
		return popped;
	}

	@Override
	public void onBackPressed() {
		if (!popUpFragment()) {
			showDialog();
		}
	}

	@Override
	public void onFragmentAttached(IListFragment currentFragment) {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		menu.clear();
		if (currentFragment != null) {
			int menuId = currentFragment.getMenuResourceId();
			if (menuId != 0) {
				getMenuInflater().inflate(menuId, menu);
				currentFragment.onMenuInflated(menu);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onFragmentViewCreated(IListFragment currentFragment) {
		this.currentFragment = currentFragment;
		// Makes the framework call onPrepareOptionsMenu again, which rebuilds the menu for the new
		// fragment.
		invalidateOptionsMenu();
	}

	@Override
	public void onChoiceEditClicked(ChoiceTypeModel choice) {
	}

	@Override
	public void onChoiceDeleteClicked(ChoiceTypeModel choice) {
	}

	@Subscribe
	public void onLoadActivityEvent(LoadActivityEvent event) {

		// For any other activity event nextIntent stays null and requestCode 0, so nothing is
		// started.
		Intent nextIntent = null;
		int requestCode = 0;
		switch (event.activity) {

		case LoadActivityEvent.ACTIVITY_SCANNER_PRODUCT_ADD: {
			// Open the barcode scanner with the symbol types to accept
			nextIntent = new Intent(this, ZBarScannerActivity.class);
			// These are the symbol types the scanner accepts. ZBAR_SCANNER_REQUEST routes the scan
			// back to the matching case in onActivityResult.
			nextIntent.putExtra(
					"SCAN_MODES",
					new int[] { 128, 38, 39, 93, 34, 35, 13, 8, 25, 10, 14,
							1, 1, 57, 64, 12, 9 });
			requestCode = Constants.ZBAR_SCANNER_REQUEST;
		}
			break;
		}

		if (nextIntent != null) {
			startActivityForResult(nextIntent, requestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		switch (requestCode) {
		case Constants.ZBAR_SCANNER_REQUEST:

			if (resultCode == RESULT_OK) {
				String barcode = data
						.getStringExtra("SCAN_RESULT");
				if (barcode != null) {
					// Falls back to the shared item when no earlier choice or bus event has set
					// the field yet.
					if (itemObject == null)
						itemObject = DataHelper.getInstance().sharedItemObject;
					itemObject.setBarcode(barcode);
					if (productFragment != null)
						productFragment.reload();
				}
			} else if (resultCode == RESULT_CANCELED && data != null) {
				// On cancel the scanner may put an error text in the extras; a missing or empty
				// text shows no toast.
				String error = data.getStringExtra("ERROR_INFO");
				if (!TextUtils.isEmpty(error)) {
					Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
				}
			}

			break;
		// Any result for RELOAD_IMAGES_UPDATE reloads the details form, whatever the result code.
		case Constants.RELOAD_IMAGES_UPDATE:
			if (productFragment != null)
				productFragment.reload();
			break;
		}
	}
}
