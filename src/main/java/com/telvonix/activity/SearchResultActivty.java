/*
 * An activity that runs a product search, shows the results, and lets the user open a product or
 * save it into one of their lists. search() starts the first page and searchMore() asks for the
 * next one, both through the retained TaskFragment. onWebRequestCompleted() stores the products in
 * DataHelper's shared searchResult and asks the current fragment to reload. Bus events drive the
 * screen changes. FRAGMENT_PRODUCT_DETAILS puts an ItemDetails copy into DataHelper, which the
 * list-saving path and updateChoice() then read back. The activity registers on the bus in
 * onResume() and unregisters in onDestroy().
 */
package com.telvonix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.telvonix.callback.ChoiceListener;
import com.telvonix.callback.NavigationController;
import com.telvonix.database.DBHandler;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.ChoiceTypeEvent;
import com.telvonix.eventbus.LoadFragmentEvent;
import com.telvonix.eventbus.UpdateBarcodeEvent;
import com.telvonix.fragment.BaseFragment;
import com.telvonix.fragment.IListFragment;
import com.telvonix.fragment.ProductDetailsFragment;
import com.telvonix.fragment.SearchResultFragment;
import com.telvonix.fragment.ShowSearchListFragment;
import com.telvonix.fragment.TaskFragment;
import com.telvonix.lib.R;
import com.telvonix.model.ChoiceTypeModel;
import com.telvonix.model.DBObject;
import com.telvonix.model.Image;
import com.telvonix.model.ItemDetails;
import com.telvonix.model.List;
import com.telvonix.model.Product;
import com.telvonix.parseresult.SearchParseResult;
import com.telvonix.util.Constants;
import com.telvonix.util.DataHelper;
import com.telvonix.util.IListProperties;
import com.telvonix.util.Log;
import com.telvonix.util.UIUtils;
import com.telvonix.weblayer.Response;
import com.telvonix.weblayer.WebServiceCallback;
import com.telvonix.weblayer.request.SearchRequest;
import com.dorvidex.database.DBHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class SearchResultActivty extends BaseFragmentActivity implements
		NavigationController, BaseFragment.OnFragmentAttachedListener, ChoiceListener,
		WebServiceCallback {

	/**
	 * This is the fragment that menu calls and reloads go to. switchFragment(), loadSearchResult()
	 * and onFragmentViewCreated() update it, and after recreation it is read back from the
	 * container.
	 */
	private IListFragment currentFragment;
	/**
	 * Built from the product opened in details. Barcode events and scan results write into it, and
	 * updateChoice() replaces it with DataHelper's shared copy.
	 */
	private ItemDetails itemObject;
	/**
	 * Start index of the page being requested. search() resets it to 0 and searchMore() adds 10
	 * each time, so the third page is requested at offset 20.
	 */
	int offset = 0;
	private String searchText;
	/**
	 * Total match count taken from the last parsed search response; search() resets it to 0.
	 */
	public int totalCount = 0;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		updateTitle(getString(R.string.search_product));

		// Only on first creation. On recreation the fragment manager restores the fragments and
		// back stack itself, so nothing is added again and only the restored ones are looked up.
		if (savedInstanceState == null) {

			FragmentManager fm = getSupportFragmentManager();

			// Check to see if we have retained the worker fragment.
			taskFragment = (TaskFragment) fm.findFragmentByTag("taskfragment");

			// If not retained (or first time running), we need to create it.
			if (taskFragment == null) {
				taskFragment = new TaskFragment();
				fm.beginTransaction().add(taskFragment, "taskfragment").commit();
			}
			// On first creation this field is still null, so the results screen becomes the first
			// fragment in the container.
			if (searchResultFragment == null) {

				loadSearchResult();

			}

		} else {
			taskFragment = (TaskFragment) getSupportFragmentManager().findFragmentByTag("taskfragment");
			currentFragment = (IListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}

	}
	
	

	/**
	 * On the results screen the activity finishes; on any other fragment the top back stack entry
	 * is popped. It returns true in every case.
	 */
	@Override
	public boolean loadPrevious() {
		if (currentFragment instanceof SearchResultFragment) {
			finish();

		} else if (currentFragment instanceof ProductDetailsFragment) {
			getSupportFragmentManager().popBackStack();
		} else {
			getSupportFragmentManager().popBackStack();
		}
		return true;

	}

	@Override
	public void onFragmentAttached(IListFragment fragment) {

	}

	/**
	 * The event type selects the action. FRAGMENT_PRODUCT_DETAILS opens details for the Product in
	 * event.obj, FRAGMENT_SHOW_LIST adds the shared item to a list, and FRAGMENT_SEARCH_RESULT steps
	 * back and reloads the results.
	 */
	@Subscribe
	public void onLoadFragmentEvent(LoadFragmentEvent event) {
		IListFragment fragment = null;
		switch (event.type) {
		case LoadFragmentEvent.FRAGMENT_PRODUCT_DETAILS:
			fragment = new ProductDetailsFragment();
			Product product = (Product) event.obj;
			// The copy is kept in DataHelper so that FRAGMENT_SHOW_LIST and updateChoice work on the
			// same object.
			itemObject = new ItemDetails(product);
			DataHelper.getInstance().sharedItemObject = itemObject;
			break;
		case LoadFragmentEvent.FRAGMENT_SHOW_LIST:
			// add search item to list
			if (DataHelper.getInstance().sharedListObject == null) {
				// The user's lists are read first. The picker opens only when this lookup returns
				// a non-null array; otherwise an alert is shown instead.
				ArrayList<DBObject> userListArray = DBHandler.getInstance().getObjects("hhi_list", List.class, IListProperties.userId);
				if (userListArray != null) {
					fragment = new ShowSearchListFragment();
				} else {

					UIUtils.showAlertWithOk(this, getString(R.string.select_list_no_items));

				}
			} else {
				ItemDetails itemObject = DataHelper.getInstance().sharedItemObject;
				// The item gets a fresh id and the chosen list's id before it is inserted, so the
				// images below can point at that id.
				int itemId = ItemDetails.getNextItemId();
				itemObject.setId(itemId);
				itemObject.setListId(DataHelper.getInstance().sharedListObject.getId());
				boolean inserted = DBHandler.getInstance().insertObject(itemObject, new DBHelper(), true);
				ArrayList<Image> images = itemObject.getImageArray();

				if (images != null) {
					for (Image image : images) {
						// Each image gets its own id and the new item's id, so it belongs to the
						// inserted item.
						image.setImageId(Image.getNextImageId());
						image.setItemId(itemId);

						DBHandler.getInstance().insertObject(image, new DBHelper(), true);
					}

				}

				// The results screen is reloaded only if the item insert succeeded, but the "item
				// added" alert is shown either way.
				if (inserted) {
					getSupportFragmentManager().beginTransaction().remove((Fragment) currentFragment);
					loadSearchResult();
				}
				UIUtils.showAlertWithOk(this, getString(R.string.item_added));

			}

			break;

		case LoadFragmentEvent.FRAGMENT_SEARCH_RESULT:
			loadPrevious();
			loadSearchResult();

			break;
		default:
			break;
		}

		// Only FRAGMENT_PRODUCT_DETAILS and the list picker in FRAGMENT_SHOW_LIST produce a fragment.
		// The listener must be set before the switch so the fragment can report back.
		if (fragment != null) {
			fragment.setOnFragmentAttachedListener(this);
			switchFragment(fragment);

		}
	}

	/**
	 * currentFragment is set before the commit so menu callbacks target the new fragment. The back
	 * stack entry lets loadPrevious() pop back to the previous screen.
	 */
	public void switchFragment(IListFragment fragment) {
		currentFragment = fragment;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, (Fragment) fragment);
		ft.addToBackStack(null);
		ft.commit();

	}

	/**
	 * Pops only when more than one entry exists, so the first screen stays. With one entry it
	 * returns false and nothing changes.
	 */
	public boolean popUpFragment() {
		boolean popped = false;
		FragmentManager manager = getSupportFragmentManager();

		if (manager.getBackStackEntryCount() > 1) {
			manager.popBackStack();

			popped = true;
		}
		return popped;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Clearing first lets this method and onPrepareOptionsMenu() rebuild the menu from the
		// current fragment each time. A resource id of 0 means that fragment has no menu.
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

			// The fragment sees every item first; the home button then also steps back through
			// loadPrevious().
			currentFragment.onOptionItemSelected(item);
		}
		if (item.getItemId() == android.R.id.home) {
			this.loadPrevious();
		}

		return super.onOptionsItemSelected(item);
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
	public void onBackPressed() {
		// Back goes through loadPrevious(), so on the results screen it finishes instead of
		// popping that entry.
		loadPrevious();
	}

	SearchResultFragment searchResultFragment;

	private void loadSearchResult() {
		FragmentManager fm = getSupportFragmentManager();

		// A new results fragment is created on each call, replaces the container contents, and is
		// added to the back stack under the tag "search fragment".
		searchResultFragment = new SearchResultFragment();
		searchResultFragment.setOnFragmentAttachedListener(this);
		fm.beginTransaction().replace(R.id.container, searchResultFragment, "search fragment").addToBackStack(null).commit();
		currentFragment = searchResultFragment;

	}

	@Override
	protected void onResume() {
		super.onResume();
		BusProvider.getBusInstance().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared result list held in DataHelper when the activity goes away.
		DataHelper.getInstance().searchResult = null;
		try {
			BusProvider.getBusInstance().unregister(this);
		} catch (Exception e) {

		}

	}

	@Override
	public void onChoiceEditClicked(ChoiceTypeModel item) {

	}

	/**
	 * Copies the chosen id into the matching field of the shared item. A choiceId of 0 leaves
	 * every field as it is, but loadValues() still runs.
	 */
	@Override
	public void updateChoice(int choiceId, int choiceType) {
		itemObject = DataHelper.getInstance().sharedItemObject;
		if (choiceId != 0) {
			if (choiceType == ChoiceTypeEvent.CHOICE_TYPE_MEASURE_UNIT) {
				itemObject.setUnitTypeId(choiceId);
			} else if (choiceType == ChoiceTypeEvent.CHOICE_TYPE_PACKAGE) {
				itemObject.setPackageId(choiceId);
			} else if (choiceType == ChoiceTypeEvent.CHOICE_TYPE_CATEGORY) {
				itemObject.setCategoryId(choiceId);
			} else if (choiceType == ChoiceTypeEvent.CHOICE_TYPE_BRAND) {
				itemObject.setBrandId(choiceId);
			}
		}
		itemObject.loadValues();
	}

	@Override
	public void onChoiceDeleteClicked(ChoiceTypeModel item) {

	}

	@Subscribe
	public void onUpdateBarcodeEvent(UpdateBarcodeEvent event) {
		// Null barcodes are ignored, so an existing barcode is kept.
		if (event.barcode != null) {
			this.itemObject.setBarcode(event.barcode);
		}
	}

	@Override
	public void onFragmentViewCreated(IListFragment fragment) {
		currentFragment = fragment;

		// Invalidating makes onPrepareOptionsMenu() inflate the newly created fragment's menu.
		invalidateOptionsMenu();
	}

	TaskFragment taskFragment;

	public void search(String searchString) {
		// Null or empty text is ignored. The text is kept for searchMore(), and the identifier
		// "Request search" is what onWebRequestCompleted() matches on.
		if (!TextUtils.isEmpty(searchString)) {

			offset = 0;
			totalCount = 0;

			this.searchText = searchString;

			SearchRequest request = new SearchRequest("Request search", searchString, offset);

			taskFragment.start(request);

		}

	}

	public void searchMore() {
		// The offset advances before the request, so after a first page at 0 the next request uses
		// 10 with the same stored searchText.
		offset += 10;
		SearchRequest request = new SearchRequest("Request search more", searchText, offset);
		taskFragment.start(request);

	}

	private static final String TAG = SearchResultActivty.class.getSimpleName();

	/**
	 * Responses are routed by identifier. A failed first page clears the results, reloads the
	 * fragment and shows a no-results alert. A successful first page replaces the list. "Request
	 * search more" is handled only on success; it appends the products and reloads from the
	 * current offset.
	 */
	@Override
	public void onWebRequestCompleted(Response response) {
		String identifier = response.getIdentifier();
		if (identifier == null) {
			Log.w(TAG, "identifer is null");
		} else if (identifier.equals("Request search")) {
			if (response.getResultCode() != 0) {

				DataHelper.getInstance().searchResult = null;
				currentFragment.reload();
				UIUtils.showAlertWithOk(this, getString(R.string.no_results));

			} else {
				SearchParseResult parseResult = (SearchParseResult) response.getParseResult();
				if (parseResult != null) {
					totalCount = parseResult.getCount();
					ArrayList<Product> productList = parseResult.getProductList();
					DataHelper.getInstance().searchResult = productList;
					currentFragment.reload();

				}

			}

		} else if (identifier.equals("Request search more")) {
			if (response.getResultCode() == 0) {

				SearchParseResult parseResult = (SearchParseResult) response.getParseResult();
				if (parseResult != null) {
					totalCount = parseResult.getCount();
					ArrayList<Product> productList = parseResult.getProductList();
					DataHelper.getInstance().searchResult.addAll(productList);
					((SearchResultFragment) currentFragment).reload(offset);
				}

			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// RELOAD_IMAGES_UPDATE refreshes the details screen if it is showing. ZBAR_SCANNER_REQUEST
		// carries a barcode scan result.
		case Constants.RELOAD_IMAGES_UPDATE:
			if (currentFragment instanceof ProductDetailsFragment) {
				currentFragment.reload();
			}

			break;
		case Constants.ZBAR_SCANNER_REQUEST:
			if (resultCode == RESULT_OK) {
				// handle scan result

				String barcodeString = data.getStringExtra("SCAN_RESULT");
				if (barcodeString != null) {
					itemObject.setBarcode(barcodeString);
				}
			} else if (resultCode == RESULT_CANCELED && data != null) {
				String error = data.getStringExtra("ERROR_INFO");
				if (!TextUtils.isEmpty(error)) {
					Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
					// Handle cancel
				}
			}
			break;

		default:
			break;

		}
	}

}
