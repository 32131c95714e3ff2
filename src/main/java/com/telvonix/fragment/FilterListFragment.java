/*
 * Builds four filter groups (store, packaging type, category, brand) from local tables, shows them
 * in an expandable list and, on Done, posts the whole group list in a FilterEvent and closes the
 * activity. buildData runs in onCreateView, so filterList exists before onViewCreated hands it to
 * the adapter. Each group leads with a Not Set entry and records the column name its ids are
 * compared against; filterBy shows how such a column and a set of ids narrow an item list.
 */
package com.telvonix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.telvonix.adapter.FilterListAdapter;
import com.telvonix.database.DBHandler;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.FilterEvent;
import com.telvonix.lib.R;
import com.telvonix.model.Brand;
import com.telvonix.model.Category;
import com.telvonix.model.DBObject;
import com.telvonix.model.FilterCategory;
import com.telvonix.model.FilterItem;
import com.telvonix.model.Item;
import com.telvonix.model.ItemDetails;
import com.telvonix.model.PackageType;
import com.telvonix.model.Store;
import com.telvonix.util.Constants;
import com.telvonix.util.IListProperties;
import com.telvonix.util.Log;

import java.util.ArrayList;

public class FilterListFragment extends BaseFragment {

	private static final String TAG = FilterListFragment.class.getSimpleName();
	private ExpandableListView filterListView;
	private ArrayList<FilterCategory> filterList;
	private ArrayList<ItemDetails> filteredArray;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_filter_list, container,
				false);
		filterListView = (ExpandableListView) view
				.findViewById(R.id.filter_listview);
		filterListView.setGroupIndicator(null);
		setHasOptionsMenu(true);
		buildData();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FilterListAdapter adap = new FilterListAdapter(getActivity());
		adap.setFilterListData(filterList);

		filterListView.setAdapter(adap);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void reload() {

	}

	@Override
	public int getMenuResourceId() {
		return R.menu.menu_edit_product;
	}

	@Override
	public void onMenuInflated(Menu menu) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This is the framework's options callback, enabled by setHasOptionsMenu; it returns true
		// for every item, including ones other than Done.
		if (item.getItemId() == R.id.done) {
			FilterEvent filterEvent = new FilterEvent();
			filterEvent.filterCategories = filterList;
			BusProvider.getBusInstance().post(filterEvent);
			getActivity().finish();
		}
		return true;
	}

	/**
	 * Clears the selected flag on every entry of every group, including each Not Set entry.
	 */
	private void reset() {
		for (FilterCategory category : filterList) {
			ArrayList<FilterItem> itemList = category.getListOfFilterItems();
			for (FilterItem item : itemList) {
				item.setSelected(false);
			}
		}
	}

	/**
	 * Keeps items whose int value in column where equals one of the non-zero ids; an item is added
	 * once per matching id, so repeated ids add it again. Items lacking the column read as
	 * NOT_SET_ID, so they match the Not Set entry's id. With ids {0, 5}, an item whose column
	 * holds 5 is kept and the 0 is skipped.
	 */
	private ArrayList<ItemDetails> filterBy(ArrayList<ItemDetails> sourceArray,
			String where, int[] ids) {
		ArrayList<ItemDetails> filteredItems = new ArrayList<ItemDetails>();

		if (where == null) {
			// no filter column given, the source list is returned unchanged
			Log.i(TAG, "####Source Array Count " + sourceArray.size());
			// This is the caller's own list object, not a copy, so later changes to either show in
			// both.
			filteredItems = sourceArray;
		} else {
			for (ItemDetails item : sourceArray) {

				Log.i(TAG, "#### where " + where);
				int selectedvalue = item.getIntValue(where, Constants.NOT_SET_ID);

				for (int idindex = 0; idindex < ids.length; idindex++) {

					int id = ids[idindex];
					if (id == 0) {

					} else {
						if (ids[idindex] == selectedvalue) {
							filteredItems.add(item);
						}
					}
				}
			}
		}

		return filteredItems;

	}

	@Override
	public boolean onOptionItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean shown) {

	}

public void buildData() {
 // The four arrays are read by the same index, so entry 0 pairs the store title, Store.class,
 // table hhi_store and column storeId; they must keep the same length and order.
 int[] filtersNameids = { R.string.store, R.string.packaging_type,R.string.category, R.string.brand };
		filterList = new ArrayList<FilterCategory>();
		Class<?>[] filterclass = new Class<?>[] { Store.class, PackageType.class,Category.class, Brand.class, };
		String[] tableNames = new String[] { "hhi_store","hhi_packagetype","hhi_category", "hhi_brand", };
		String[] whereArgs = new String[] { "storeId","packageId","categoryId", "brandId" };

		for (int index = 0; index < filtersNameids.length; index++) {

			FilterCategory filterCategory = new FilterCategory();
			filterCategory.setWhereCondition(whereArgs[index]);
			filterCategory.setName(getString(filtersNameids[index]));
			// Each returned object is cast to Item below, so every class here must produce Item
			// instances; a null or empty result leaves the group with only its Not Set entry.
			ArrayList<DBObject> filterObjects = DBHandler.getInstance().getAttributeObjects(tableNames[index],filterclass[index],IListProperties.userId);
			ArrayList<FilterItem> filteritems = new ArrayList<FilterItem>();

			// Adding not set item to the reset selection in the filter

			FilterItem notSet = new FilterItem();
			notSet.setValue(FilterItem.NAME, "Not Set");
			notSet.setValue(FilterItem.ID, Constants.NOT_SET_ID);
			notSet.setSelected(false);
			filteritems.add(notSet);
			
			if (filterObjects != null && filterObjects.size() > 0) {
				

				for (DBObject filterObject : filterObjects) {

					String name = ((Item) filterObject).getName();
					int id = ((Item) filterObject).getId();
					FilterItem item = new FilterItem();
					item.setValue(FilterItem.ENTITY_ID,filterObject.getEntityId());
					item.setValue(FilterItem.NAME, name);
					item.setValue(FilterItem.ID, id);
					item.setSelected(false);
					filteritems.add(item);
				}
				Log.i(TAG, "Filter items " + filteritems.size());
			} 
			
				filterCategory.setListOfFilterListItems(filteritems);
				filterList.add(filterCategory);

			
		}
		reset();
	}
}
