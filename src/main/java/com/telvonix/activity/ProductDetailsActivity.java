/*
 * Hosts the product-details screen in one container that starts with a ProductDetailsFragment;
 * switchFragment pushes further fragments onto the back stack. The item being edited is the shared
 * ItemDetails in DataHelper. Choice selections, bus events and scanner results write onto it, then
 * ask a fragment to reload. The options menu is rebuilt from whichever fragment last reported its
 * view. Back and home pop a fragment first, and only at the root do they offer to discard changes
 * and close. Bus events reach this activity only after onResume registers it, and it unregisters
 * in onDestroy.
 */
package com.telvonix.activity;

import android.app.Activity;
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
import com.telvonix.eventbus.UpdateBarcodeEvent;
import com.telvonix.fragment.BaseFragment;
import com.telvonix.fragment.IListFragment;
import com.telvonix.fragment.ProductDetailsFragment;
import com.telvonix.lib.R;
import com.telvonix.model.ChoiceTypeModel;
import com.telvonix.model.ItemDetails;
import com.telvonix.model.List;
import com.telvonix.util.Constants;
import com.telvonix.util.DataHelper;
import com.telvonix.util.UIUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ProductDetailsActivity extends BaseFragmentActivity implements NavigationController, ChoiceListener, BaseFragment.OnFragmentAttachedListener {
	@SuppressWarnings("unused")
	private static final String TAG = ProductDetailsActivity.class.getSimpleName();
	/**
	 * productFragment is the root details fragment that activity results reload. currentFragment
	 * receives menu and option calls and is updated by switchFragment and onFragmentViewCreated.
	 */
	private IListFragment productFragment, currentFragment;
	private ItemDetails itemObject;
	/**
	 * Holds the menu resource last inflated in onCreateOptionsMenu, where zero means the fragment
	 * has no menu; showDialog compares it with the save-item menu.
	 */
	private int menuId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		// The fragment is added only on a fresh start. After recreation the fragment manager has
		// restored it, and the fields point at the restored one.
		itemObject = DataHelper.getInstance().sharedItemObject;
		if (savedInstanceState == null) {
			productFragment = new ProductDetailsFragment();
			productFragment.setOnFragmentAttachedListener(this);
			// The first fragment also goes on the back stack, so the count is 1 while only the
			// root shows; popUpFragment pops only above that.
			getSupportFragmentManager().beginTransaction().add(R.id.container, (Fragment) productFragment).addToBackStack(getClass().getName()).commit();
		} else {
			productFragment = (IListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}
		currentFragment = productFragment;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Clearing first stops items from an earlier fragment's menu from piling up when the menu
		// is rebuilt.
		menu.clear();
		if (currentFragment != null) {
			menuId = currentFragment.getMenuResourceId();
			if (menuId != 0){
				getMenuInflater().inflate(menuId, menu);
				currentFragment.onMenuInflated(menu);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (currentFragment != null) {
			// The fragment sees every item first, and the home handling below still runs
			// afterward.
			currentFragment.onOptionItemSelected(item);
		}
		if(item.getItemId() == android.R.id.home){
			if(!popUpFragment()){
				showDialog();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void reloadFragment(){
		super.reloadFragment();
		refreshData();
	}

	@Override
	public void updateChoice(int selectedId, int type) {
		// This is read again because the shared object may have been replaced since onCreate.
		itemObject = DataHelper.getInstance().sharedItemObject;
		// A zero id leaves every id unchanged, but loadValues below still runs.
		if (selectedId != 0) {
			// type: 1 = unit, 2 = package, 3 = category, 4 = brand
			if (type == ChoiceTypeEvent.CHOICE_TYPE_MEASURE_UNIT) {
				itemObject.setUnitTypeId(selectedId);
			} else if (type == ChoiceTypeEvent.CHOICE_TYPE_PACKAGE) {
				itemObject.setPackageId(selectedId);
			} else if (type == ChoiceTypeEvent.CHOICE_TYPE_CATEGORY) {
				itemObject.setCategoryId(selectedId);
			} else if (type == ChoiceTypeEvent.CHOICE_TYPE_BRAND) {
				itemObject.setBrandId(selectedId);
			}
		}
		itemObject.loadValues();
	}

	@Subscribe public void onUpdateBarcodeEvent(UpdateBarcodeEvent updateBarcodeEvent){
		itemObject.setBarcode(updateBarcodeEvent.barcode);
		currentFragment.reload();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BusProvider.getBusInstance().register(this);
	}

	@Override
	protected void onDestroy() {
		try {
			BusProvider.getBusInstance().unregister(this);
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Reloads the shared list's items from the database and calls loadValues on each before
	 * storing them as sharedItemArray. prepareArray is always replaced by a new list, which stays
	 * empty when the database returns null; sharedItemArray then keeps its old value. Nothing
	 * changes when there is no shared list.
	 */
	public void refreshData() {
		ArrayList<ItemDetails> itemArray;
		List list = DataHelper.getInstance().sharedListObject;
		if (list != null) {

			itemArray = DBHandler.getInstance().getItemArray(list);
			DataHelper.getInstance().prepareArray = new ArrayList<ItemDetails>();
			if (itemArray != null) {
				for (ItemDetails item : itemArray) {
					item.loadValues();
				}
				DataHelper.getInstance().sharedItemArray = itemArray;
				DataHelper.getInstance().prepareArray.addAll(itemArray);
			}
		}
	}

	@Override
	public boolean loadPrevious() {
		// This always reports the event as handled, even when only the root was left and nothing
		// was popped.
		popUpFragment();
		return true;
	}

	private void showDialog(){
		// With the save-item menu, leaving asks for confirmation first, then clears the fragment's
		// images. With any other menu it refreshes and closes at once.
		if (menuId == R.menu.menu_save_item) {
			UIUtils.showAlertWithOkCancel(ProductDetailsActivity.this, getString(R.string.discard_change), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((ProductDetailsFragment)currentFragment).clearImages();
					refreshData();
					finish();
				}
			});
		} else {
			refreshData();
			finish();
		}
	}

	@Override
	public void onFragmentAttached(IListFragment fragment){

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		if (currentFragment != null) {
			// This local hides the field, so the field keeps the value set in onCreateOptionsMenu.
			int menuId = currentFragment.getMenuResourceId();
			if (menuId != 0){
				getMenuInflater().inflate(menuId, menu);
				currentFragment.onMenuInflated(menu);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onFragmentViewCreated(IListFragment fragment){
		this.currentFragment = fragment;
		// Makes the framework call onPrepareOptionsMenu again, so the new fragment's menu replaces
		// the old one.
		invalidateOptionsMenu();
	}

	public void switchFragment(IListFragment fragment) {
		fragment.setOnFragmentAttachedListener(this);
		// Set before the commit so menu and option calls reach the new fragment at once;
		// onFragmentViewCreated sets it again once its view exists.
		currentFragment = fragment;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, (Fragment) fragment);
		// Each switched fragment adds one entry, so back returns to the previous fragment.
		ft.addToBackStack(null);
		ft.commit();
	}

	public boolean popUpFragment() {
		boolean isPopUped = false;
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Example: the root plus one switched fragment gives a count of 2, so this pops and
		// returns true. With the root alone the count is 1, and the caller shows the leave dialog.
		if (fragmentManager.getBackStackEntryCount() > 1){
			fragmentManager.popBackStack();
			isPopUped = true;
		}
		return isPopUped;
	}

	@Override
	public void onBackPressed() {
		if (!popUpFragment()){
			showDialog();
		}
	}

	public void setImage(){

	}

	@Override
	public void onChoiceEditClicked(ChoiceTypeModel choiceType){

	}

	@Override
	public void onChoiceDeleteClicked(ChoiceTypeModel choiceType){

	}

	@Subscribe public void onLoadActivityEvent(LoadActivityEvent loadActivityEvent){
		Intent intent = null;
		// For any event other than the scanner one, the intent stays null and no activity starts.
		int requestCode = 0;
		switch (loadActivityEvent.activity){
			case LoadActivityEvent.ACTIVITY_SCANNER_PRODUCT_DETAIL:
				intent = new Intent(this, ZBarScannerActivity.class);
				// ZBar symbol types accepted by the scanner
				intent.putExtra("SCAN_MODES", new int[]{128, 38, 39, 93, 34, 35, 13, 8, 25, 10, 14, 1, 1, 57, 64, 12, 9});
				requestCode = Constants.ZBAR_SCANNER_REQUEST;
				break;
			default:
				break;
		}
		if (intent != null){
			startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// This result reloads the root details fragment, not whichever fragment is current.
			case Constants.RELOAD_IMAGES_UPDATE:
				if (productFragment != null) {
					productFragment.reload();
				}
				break;
			case Constants.ZBAR_SCANNER_REQUEST:
				if (resultCode == Activity.RESULT_OK) {
					// The scanner returns its text in SCAN_RESULT. A null value leaves the barcode
					// as it was, but the fragment still reloads.
					String barcode = data.getStringExtra("SCAN_RESULT");
					if (barcode != null) {
						itemObject.setBarcode(barcode);
					}
					if (productFragment != null) {
						productFragment.reload();
					}
				} else if (resultCode == Activity.RESULT_CANCELED && data != null) {
					String error = data.getStringExtra("ERROR_INFO");
					if(!TextUtils.isEmpty(error)) {
						Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void updateTitle(String title){
		super.updateTitle(title);
	}
}
