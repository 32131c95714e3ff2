/*
 * Shows the shopping list: items from the shared DataHelper arrays whose quantity is above zero,
 * grouped into category or store sections depending on the host activity's sortType, under a
 * header that gives the item count. A checkbox on each row marks that item selected and sets its
 * purchase status, and a check-all box selects every row. checkSelected keeps the check-all box in
 * step with the rows without re-firing its own listener. Tapping a row posts a bus event to open
 * the item's details, and reload rebuilds everything from the shared data.
 */
package com.telvonix.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.telvonix.activity.ProductListActivity;
import com.telvonix.adapter.IListSectionAdapter;
import com.telvonix.adapter.PrepareListAdapter;
import com.telvonix.adapter.Sectionizer;
import com.telvonix.adapter.ShopListAdapter;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.LoadActivityEvent;
import com.telvonix.lib.R;
import com.telvonix.model.ItemDetails;
import com.telvonix.model.List;
import com.telvonix.util.DataHelper;
import com.telvonix.util.FontManager;
import com.telvonix.util.Log;
import com.telvonix.view.IListTextView;

import java.util.ArrayList;

/**
 * Acts as its own listener for both the check-all box and row taps, so onCheckedChanged and
 * onItemClick only start receiving calls after onActivityCreated registers them.
 */
public class ShopListFragment extends BaseFragment implements
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	private static final String TAG = ShopListFragment.class.getSimpleName();
	/**
	 * Assigned in setAdapter and stays null until a non-null item list arrives, which also keeps
	 * reload inactive until then.
	 */
	private ShopListAdapter adapter;
	private ListView shopListView;
	private CheckBox checkAll;
	private IListTextView headerTitleTxt, noItemsTxt;

	public ShopListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_shopping_list, container,
				false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Guarded because adapter is null when no item list was ever loaded.
		if (adapter != null && adapter.getImageLoader() != null) {
			adapter.getImageLoader().clearCache();
			System.gc();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.i(TAG, "Activity Created");

		/* initializing members. */
		shopListView = (ListView) getActivity().findViewById(
				R.id.listShopProduct);
		checkAll = (CheckBox) getActivity().findViewById(R.id.shoppingcheckAll);
		headerTitleTxt = (IListTextView) getActivity().findViewById(
				R.id.txtHeader);
		noItemsTxt = (IListTextView) getActivity().findViewById(
				R.id.txtNoItems);

		// The views are looked up on the activity rather than on a stored root view, which works
		// here because the fragment's inflated layout is attached by the time onActivityCreated
		// runs.
		Typeface font = FontManager.getIListTypeface2();
		headerTitleTxt.setTypeface(font);

		// Listeners are wired before data loads so that setAdapter and checkSelected see a
		// connected check-all box; checkSelected later detaches and reattaches this same listener.
		checkAll.setOnCheckedChangeListener(this);
		shopListView.setOnItemClickListener(this);
		// loadListData returns null only when the chosen source array is null; in that case no
		// adapter is set.
		ArrayList<ItemDetails> shopListItems = loadListData();
		if (shopListItems != null)
			setAdapter(shopListItems);
	}

	/**
	 * This method is responsible to load list data which is selected in prepare
	 * fragment.
	 * 
	 */
	private ArrayList<ItemDetails> loadListData() {

		// Two sources are read: arryItems feeds the list and switches to storeSortedArray under
		// store sort, while prepareItems always stays prepareArray and is used only for the header
		// count.
		ArrayList<ItemDetails> arryItems = DataHelper.getInstance().prepareArray;
		ArrayList<ItemDetails> prepareItems = DataHelper.getInstance().prepareArray;
		if (((ProductListActivity) getActivity()).sortType == ProductListFragment.SORT_BY_STORE) {
			arryItems = DataHelper.getInstance().storeSortedArray;
		}
		ArrayList<ItemDetails> shopListItems = null;
		ArrayList<ItemDetails> prepareShopListItems = null;
		if (arryItems != null) {
			shopListItems = new ArrayList<ItemDetails>();
			for (ItemDetails item : arryItems) {
				// Only items with a positive quantity go on the list; for example, 5 items with 2
				// at quantity 0 yield 3 rows.
				if (item.getQuantity() > 0)
					shopListItems.add(item);
			}
		}
		if (prepareItems != null) {
			prepareShopListItems = new ArrayList<ItemDetails>();
			for (ItemDetails item : prepareItems) {
				if (item.getQuantity() > 0)
					prepareShopListItems.add(item);
			}
		}
		String items = getString(R.string.items);
		// Header example: 3 qualifying items gives the total string, " 3 " and the plural string;
		// exactly 1 uses the singular string; 0 items or a null source shows the no-items string.
		if (prepareShopListItems != null && prepareShopListItems.size() > 0) {
			if (prepareShopListItems.size() == 1) {
				items = getString(R.string.item);
			}
			headerTitleTxt.setText(getString(R.string.total) + " "
					+ prepareShopListItems.size() + " " + items);
		} else {
			headerTitleTxt.setText(getString(R.string.no_items));
		}
		// An existing array with no positive quantities gives an empty list, not null, so
		// setAdapter still builds an empty adapter.
		return shopListItems;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		LoadActivityEvent event = new LoadActivityEvent();
		event.activity = LoadActivityEvent.ACTIVITY_PRODUCT_DETAILS_SHOP;
		// The item comes from whatever adapter the list holds, which is the section wrapper under
		// category or store sort, so that wrapper interprets position.
		event.object = shopListView.getAdapter().getItem(position);
		BusProvider.getBusInstance().post(event);
		Log.i("prepare", "On item Click");

	}

	private void setAdapter(ArrayList<ItemDetails> shopListItems) {
		/* adapter class and listener for shoping list item. */
		List list = DataHelper.getInstance().sharedListObject;
		// A default list hides the check-all box and is flagged to the adapter; with no shared
		// list the list counts as non-default.
		boolean isDefaultList = false;
		if (list != null)
			isDefaultList = list.isDefault();
		if (isDefaultList) {
			checkAll.setVisibility(View.INVISIBLE);
		}
		if (shopListItems != null) {

			adapter = new ShopListAdapter(getActivity(), shopListItems,
					isDefaultList);
			int sortType = ((ProductListActivity) getActivity()).sortType;
			// Category and store sorting wrap the base adapter in a section adapter whose headers
			// come from the matching Sectionizer below; any other sort type shows the base adapter
			// directly.
			if (sortType == ProductListFragment.SORT_BY_CATEGORY) {
				CategorySectionizer categorySectionizer = new CategorySectionizer();
				IListSectionAdapter<ItemDetails> sectionAdapter = new IListSectionAdapter<ItemDetails>(
						getActivity(), adapter, R.layout.list_header,
						R.id.list_header_title, categorySectionizer);

				shopListView.setAdapter(sectionAdapter);
			} else if (sortType == ProductListFragment.SORT_BY_STORE) {
				
				adapter = new ShopListAdapter(getActivity(), shopListItems,
						isDefaultList);
				StoreSectionizer sectionizer = new StoreSectionizer();
				IListSectionAdapter<ItemDetails> sectionAdapter = new IListSectionAdapter<ItemDetails>(
						getActivity(), adapter, R.layout.list_header,
						R.id.list_header_title, sectionizer);

				shopListView.setAdapter(sectionAdapter);
			}

			else {
				shopListView.setAdapter(adapter);
			}
			// The listener goes on the base adapter in every branch, so row checks reach it even
			// when the list shows a section wrapper. A check sets purchase status 1, an uncheck
			// sets 0, and then check-all is recomputed.
			adapter.setOnCheckBoxStateChangedListener(new PrepareListAdapter.OnCheckBoxStateChangedListener() {

				@Override
				public void onCheckBoxStateChanged(Object item, boolean state) {
					((ItemDetails) item).setSelected(state);
					if (state) {
						((ItemDetails) item)
								.setPurchaseStatus(1);
					} else {
						((ItemDetails) item)
								.setPurchaseStatus(0);
					}
					checkSelected();
				}
			});
		} else {
			// With no adapter, checkSelected counts zero rows and unchecks check-all.
			shopListView.setAdapter(null);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		/* checking for shoping list checkbox. */
		if (buttonView.getId() == checkAll.getId() && shopListView.getAdapter() != null) {

			for (int i = 0; i < shopListView.getAdapter().getCount(); i++) {
				ItemDetails item = ((ItemDetails) shopListView.getAdapter()
						.getItem(i));
				item.setSelected(isChecked);
			}
			// The base adapter is notified so its rows redraw with the new selected flags.
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void reload() {
		Log.i(TAG, "Reload");
		// Rebuilds only once an adapter exists, then recomputes check-all because the new item set
		// may differ.
		if (adapter != null) {
			ArrayList<ItemDetails> shopListItems = loadListData();
			setAdapter(shopListItems);
			checkSelected();

		}
	}

	@Override
	public boolean onOptionItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean visible) {

	}

	@Override
	public int getMenuResourceId() {
		return R.menu.menu_shop;
	}

	@Override
	public void onMenuInflated(Menu menu) {

	}

	/******
	 * This method is checking that all the items in the shop list is selected
	 * or not if it is all selected then check all should be true or false.
	 *****/
	public void checkSelected() {
		// Starts true and flips at the first unselected item; for rows selected, selected,
		// unselected, the loop stops at the third row with false.
		boolean isAllChecked = true;
		int shopListCount = shopListView.getAdapter() != null ? shopListView.getAdapter().getCount() : 0;
		// An empty or cleared list never shows check-all as checked.
		if (shopListCount == 0)
			isAllChecked = false;
		for (int i = 0; i < shopListCount; i++) {
			ItemDetails item = ((ItemDetails) shopListView.getAdapter()
					.getItem(i));
			if (!item.isSelected()) {
				isAllChecked = false;
				break;
			}

		}
		// The listener is removed while the box is set so that setChecked does not reach
		// onCheckedChanged and overwrite every item's selection; it is restored right after.
		checkAll.setOnCheckedChangeListener(null);
		if (isAllChecked) {
			checkAll.setChecked(true);
		} else {
			checkAll.setChecked(false);
		}

		checkAll.setOnCheckedChangeListener(this);

	}

	/******
	 * This method is used to select or deselect check all
	 * 
	 * @param state
	 *            It tell to select or deselect check all
	 ****/

	public void setCheckAll(boolean state) {
		// Guarded because checkAll is assigned only in onActivityCreated; the listener stays
		// attached here, so a change of state also selects or deselects every row.
		if (checkAll != null)
			checkAll.setChecked(state);
	}

	class CategorySectionizer implements Sectionizer<ItemDetails> {

		public CategorySectionizer() {

		}

		@Override
		public String getSectionTitleForItem(ItemDetails item) {
			// The section title is the category name taken from the item's value holder.
			return item.getValueHolder().getCategoryName();
		}

	}
	
	class StoreSectionizer implements Sectionizer<ItemDetails> {

		public StoreSectionizer() {

		}

		@Override
		public String getSectionTitleForItem(ItemDetails item) {
			// The section title is the item's store header, used when the list is sorted by store.
			return item.getStoreHeader();
		}

	}

}
