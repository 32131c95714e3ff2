/*
 * Shows the items of the current shared list held in the DataHelper singleton, with a count label,
 * and makes them editable unless that list is the default one. onActivityCreated and reload both
 * run loadListData, switchItemEditable and setAdapter in that order; the first two act on
 * prepareListItems and the last picks a plain or sectioned adapter from the host
 * ProductListActivity's sortType. A tapped row's item, taken from whichever adapter is installed,
 * is posted on the event bus.
 */
package com.telvonix.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvonix.activity.ProductListActivity;
import com.telvonix.adapter.IListSectionAdapter;
import com.telvonix.adapter.PrepareListAdapter;
import com.telvonix.adapter.Sectionizer;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.LoadActivityEvent;
import com.telvonix.lib.R;
import com.telvonix.model.ItemDetails;
import com.telvonix.util.DataHelper;
import com.telvonix.util.FontManager;
import com.telvonix.view.IListTextView;

import java.util.ArrayList;

public class PrepareListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	
	private static final String TAG = PrepareListFragment.class
			.getSimpleName();

	private ArrayList<ItemDetails> prepareListItems;
	private ListView prepareListView;
	private IListTextView totalItemsSelectedTxt;
	private IListTextView noItemsTxt;
	/**
	 * Read once in onActivityCreated; reload reuses it without reading it again.
	 */
	private boolean isDefault;
	private PrepareListAdapter adapter;
	
	public boolean edit = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// setHasOptionsMenu makes the host offer this fragment's menu, so onOptionsItemSelected
		// receives its items.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_prepare_list, container,false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getView().setBackgroundColor(Color.WHITE);
		// Views are looked up through the activity, whose hierarchy by onActivityCreated includes
		// this fragment's inflated layout.
		prepareListView = (ListView) getActivity().findViewById(R.id.listPrepare);
		prepareListView.setOnItemClickListener(this);
		totalItemsSelectedTxt = (IListTextView) getActivity().findViewById(R.id.txtTotalItems);
		noItemsTxt = (IListTextView) getActivity().findViewById(R.id.txtNoItems);
		Typeface font = FontManager.getIListTypeface2();
		totalItemsSelectedTxt.setTypeface(font);
		isDefault = DataHelper.getInstance().sharedListObject.isDefault();
		// switchItemEditable and setAdapter run only when loadListData found a non-null list, so
		// neither loops over or wraps a null list.
		if (loadListData()) {
			if (isDefault) {
				switchItemEditable(false);
			} else {
				switchItemEditable(true);
			}
			setAdapter();
		}

	}


	/**
	 * Returns false when prepareArray is null. loadValues runs on every item before the adapter
	 * reads them.
	 */
	public boolean loadListData() {
		// Label example: one item gives total + " 1 " + item, four give total + " 4 " + items; an
		// empty but non-null list shows no_items and still returns true, so an empty adapter is
		// set.
		String items = getString(R.string.items);

		prepareListItems = DataHelper.getInstance().prepareArray;
		Log.i(TAG, "#### new array Size " + (prepareListItems != null ? prepareListItems.size() : 0));
		if (prepareListItems != null && prepareListItems.size() > 0) {
			if (prepareListItems.size() == 1) {// Check Count
				items = getString(R.string.item);
			}
			for (int i = 0; i < prepareListItems.size(); i++) {
				ItemDetails item = prepareListItems.get(i);
				item.loadValues();
				Log.i(TAG, "##Sort Name " + item.getName());
			}
			totalItemsSelectedTxt.setText(getString(R.string.total) + " "
					+ prepareListItems.size() + " " + items);

		} else {
			totalItemsSelectedTxt.setText(getString(R.string.no_items));
		}
		return prepareListItems != null;
	}


	// Sets the edit mode of every list item; false - not editable
	public void switchItemEditable(boolean edit) {
		for (ItemDetails i : prepareListItems) {
			i.setEditMode(edit);
		}
	}

	private void setAdapter() {

		adapter = new PrepareListAdapter(getActivity(), prepareListItems);
		// The host must be a ProductListActivity, since its sortType picks the adapter; any other
		// host fails this cast.
		int sortType = ((ProductListActivity) getActivity()).sortType;
		if (sortType == ProductListFragment.SORT_BY_CATEGORY) {
			CategorySectionizer categorySectionizer = new CategorySectionizer();
			IListSectionAdapter<ItemDetails> sectionAdapter = new IListSectionAdapter<ItemDetails>(
					getActivity(), adapter, R.layout.list_header,
					R.id.list_header_title, categorySectionizer);
			prepareListView.setAdapter(sectionAdapter);
		} else if (sortType == ProductListFragment.SORT_BY_STORE) {
			// Sorting by store replaces the adapter built above with one over storeSortedArray, so
			// the rows shown come from that list rather than prepareListItems.
			adapter = new PrepareListAdapter(getActivity(),DataHelper.getInstance().storeSortedArray);
			StoreSectionizer sectionizer = new StoreSectionizer();
			IListSectionAdapter<ItemDetails> sectionAdapter = new IListSectionAdapter<ItemDetails>(
					getActivity(), adapter, R.layout.list_header,R.id.list_header_title, sectionizer);
			prepareListView.setAdapter(sectionAdapter);
		} else {
			// Any sortType other than category or store shows the plain adapter with no headers.
			prepareListView.setAdapter(adapter);
		}

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		LoadActivityEvent event = new LoadActivityEvent();
		event.activity = LoadActivityEvent.ACTIVITY_PRODUCT_DETAILS;
		// position counts rows of the installed adapter, which may be a section wrapper with
		// header rows, so the item is taken from that adapter rather than from prepareListItems by
		// index.
		event.object=prepareListView.getAdapter().getItem(position);
		BusProvider.getBusInstance().post(event);
		
		Log.i("prepare","On item Click");
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if(item.getItemId() == R.id.searchList){
			// Search is consumed here by returning true; every other item returns false.
			return true;
		}
		return false;
	}


	@Override
	public void reload() {
		if (loadListData()) {
			if (isDefault) {
				switchItemEditable(false);
			} else {
				switchItemEditable(true);
			}
			setAdapter();
		}
	}

	@Override
	public void onMenuInflated(Menu menu) {

		MenuItem editMenuItem=menu.findItem(R.id.editQuantity);

		// The quantity edit item is hidden when there is nothing to edit, judged from the
		// singleton's array rather than prepareListItems.
		if(DataHelper.getInstance().prepareArray == null ||
				DataHelper.getInstance().prepareArray.size() == 0) {
			if(editMenuItem!=null)
				editMenuItem.setVisible(false);
		}

	}
	
	@Override
	public boolean onOptionItemSelected(MenuItem menuItem) {
		return false;
	}
	
	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean visible) {

	}

	@Override
	public int getMenuResourceId() {
		return R.menu.menu_prepare;
	}

	class StoreSectionizer implements Sectionizer<ItemDetails> {

		public StoreSectionizer() {
		}

		@Override
		public String getSectionTitleForItem(ItemDetails item) {
			// Items are grouped under their store header text.
			return item.getStoreHeader();
		}

	}


	class CategorySectionizer implements Sectionizer<ItemDetails> {

		public CategorySectionizer() {
		}

		@Override
		public String getSectionTitleForItem(ItemDetails item) {
			// Items are grouped under the category name from their value holder.
			return item.getValueHolder().getCategoryName();
		}

	}

}
