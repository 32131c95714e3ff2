/*
 * Shows a product details form for a scanned barcode and adds the resulting item to one of the
 * user's lists. The scanner result and the choice pickers write into DataHelper's shared item.
 * When a show-list event arrives, the item is inserted into the shared list at once if one is set;
 * otherwise a list-picker fragment is shown if the user has lists. Back and home pop fragments
 * until only the first is left, and then finish the activity.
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
import com.telvonix.database.DBHandler;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.ChoiceTypeEvent;
import com.telvonix.eventbus.LoadActivityEvent;
import com.telvonix.eventbus.LoadFragmentEvent;
import com.telvonix.fragment.BaseFragment;
import com.telvonix.fragment.IListFragment;
import com.telvonix.fragment.ProductDetailsFragment;
import com.telvonix.fragment.ShowSearchListFragment;
import com.telvonix.lib.R;
import com.telvonix.model.ChoiceTypeModel;
import com.telvonix.model.DBObject;
import com.telvonix.model.ItemDetails;
import com.telvonix.model.List;
import com.telvonix.util.Constants;
import com.telvonix.util.DataHelper;
import com.telvonix.util.IListProperties;
import com.telvonix.util.UIUtils;
import com.dorvidex.database.DBHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class BarcodeSearchActivity extends BaseFragmentActivity implements
		NavigationController, ChoiceListener,
		BaseFragment.OnFragmentAttachedListener {

	/**
	 * The fragment that menu calls go to; replaced by switchFragment and by each fragment that
	 * reports its view created.
	 */
	private IListFragment currentFragment;
	private ProductDetailsFragment productFragment;
	/**
	 * Filled lazily from DataHelper's shared item; edits land on the shared object itself.
	 */
	private ItemDetails itemObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		updateTitle(getString(R.string.search_product));

		// No item is created here, so the form works on whatever the shared item already holds.
		if (savedInstanceState == null) {

			productFragment = new ProductDetailsFragment();
			productFragment.setOnFragmentAttachedListener(this);

			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, productFragment).addToBackStack(null)
					.commit();

			currentFragment = productFragment;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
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
	public boolean onOptionsItemSelected(MenuItem item) {
		if (currentFragment != null) {
			currentFragment.onOptionItemSelected(item);
		}
		if (item.getItemId() == android.R.id.home) {
			if (!popUpFragment()) {
				finish();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean popUpFragment() {
		boolean popped = true;
		FragmentManager manager = getSupportFragmentManager();
		// The first fragment is also on the back stack, so at least two entries are needed before
		// popping; with one left, callers finish instead.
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
			finish();
		}
	}

	@Subscribe
	public void onLoadFragmentEvent(LoadFragmentEvent event) {

		switch (event.type) {
		case LoadFragmentEvent.FRAGMENT_SHOW_LIST:
			// Add the found item to the shared list, or let the user pick a list first
			if (DataHelper.getInstance().sharedListObject == null) {
				// Lists for the current user come from the "hhi_list" table; a null result shows
				// the no-lists alert instead of the picker.
				ArrayList<DBObject> userListArray = DBHandler.getInstance()
						.getObjects("hhi_list", List.class,
								IListProperties.userId);
				if (userListArray != null) {
					ShowSearchListFragment fragment = new ShowSearchListFragment();
					switchFragment(fragment);
				} else {
					UIUtils.showAlertWithOk(this,
							getString(R.string.select_list_no_items));
				}
			} else {
				// The shared item gets a fresh id and the shared list's id before it is inserted.
				ItemDetails object = DataHelper.getInstance().sharedItemObject;
				int itemId = ItemDetails.getNextItemId();
				object.setId(itemId);
				object.setListId(DataHelper.getInstance().sharedListObject
						.getId());
				boolean isInserted = DBHandler.getInstance().insertObject(
						object, new DBHelper(), true);
				// The form is removed only when the insert succeeds; the alert appears either way,
				// and dismissing it finishes the activity.
				if (isInserted) {
					getSupportFragmentManager().beginTransaction()
							.remove((Fragment) currentFragment).commit();
				}
				UIUtils.showAlertWithOk(this,
						getString(R.string.item_added),
						new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								BarcodeSearchActivity.this.finish();
							}
						});
			}
			break;

		}

	}

	@Override
	public void onFragmentAttached(IListFragment currentFragment) {
	}

	@Override
	public void onFragmentViewCreated(IListFragment currentFragment) {
		this.currentFragment = currentFragment;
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
		Intent nextIntent = null;
		switch (event.activity) {
		// Only ACTIVITY_SCANNER_FROM_BARCODE starts anything; all other activity events are ignored.
		case LoadActivityEvent.ACTIVITY_SCANNER_FROM_BARCODE: {
			// Open the barcode scanner for QR codes
			nextIntent = new Intent(this, ZBarScannerActivity.class);
			// Only one symbol type is accepted here. ZBAR_SCANNER_REQUEST matches the case in
			// onActivityResult.
			nextIntent.putExtra("SCAN_MODES", new int[] { 64 });
			startActivityForResult(nextIntent,
					Constants.ZBAR_SCANNER_REQUEST);
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		switch (requestCode) {
		// Any result for this request reloads the form, whatever the result code.
		case Constants.RELOAD_IMAGES_UPDATE:
			if (productFragment != null)
				productFragment.reload();
			break;
		case Constants.ZBAR_SCANNER_REQUEST:

			if (resultCode == RESULT_OK) {
				// On success only the shared item's barcode is updated; the form is not reloaded
				// in this branch.
				if (itemObject == null)
					itemObject = DataHelper.getInstance().sharedItemObject;
				itemObject.setBarcode(data
						.getStringExtra("SCAN_RESULT"));
			} else if (resultCode == RESULT_CANCELED && data != null) {
				// A cancel may carry error text; a missing or empty text shows no toast.
				String error = data.getStringExtra("ERROR_INFO");
				if (!TextUtils.isEmpty(error)) {
					Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	@Override
	public void updateChoice(int id, int choiceType) {

		// Re-reads the shared item; an id of 0 or an unknown choice type changes no field, but the
		// values are still reloaded.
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
		// Reports true even when nothing was popped.
		popUpFragment();
		return true;
	}

	public void switchFragment(IListFragment fragment) {
		// Set before the transaction so menu calls made while it runs already reach the new
		// fragment.
		currentFragment = fragment;
		fragment.setOnFragmentAttachedListener(this);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.container, (Fragment) fragment);

		ft.addToBackStack(null);
		ft.commit();
	}
}
