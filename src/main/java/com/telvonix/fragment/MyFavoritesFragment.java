/*
 * Shows the items flagged as favorites in a list, read from the local database each time the view
 * is created or reload is called. buildData runs a join query, turns each row into an ItemDetails
 * in itemArray, updates the count and empty-state labels, and installs a new MyFavoritesAdapter
 * over that same list. Because the adapter and onItemClick share itemArray, a tapped position maps
 * straight to an item, which is posted on the event bus for the host to open.
 */
package com.telvonix.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvonix.activity.HomeActivity;
import com.telvonix.adapter.MyFavoritesAdapter;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.LoadActivityEvent;
import com.telvonix.lib.R;
import com.telvonix.model.ItemDetails;
import com.telvonix.util.FontManager;
import com.telvonix.util.IListProperties;
import com.telvonix.view.IListTextView;
import com.dorvidex.database.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MyFavoritesFragment extends BaseFragment implements
AdapterView.OnItemClickListener {

	private IListTextView totalItemsTxt;
	private IListTextView noFavoritesTxt;
	private ListView favoritesListview;
	private MyFavoritesAdapter adapter;
	/**
	 * Replaced rather than cleared on every buildData, so a reload swaps both the list and the
	 * adapter; onItemClick reads whichever list was built last.
	 */
	ArrayList<ItemDetails> itemArray = null;

	@Override
	public int getMenuResourceId() {
		return 0;
	}

	@Override
	public void onMenuInflated(Menu menu) {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_prepare_list, container,false);

		favoritesListview = (ListView) view.findViewById(R.id.listPrepare);
		totalItemsTxt = (IListTextView) view.findViewById(R.id.txtTotalItems);
		totalItemsTxt.setTypeface(FontManager.getIListTypeface2());
		noFavoritesTxt = (IListTextView) view.findViewById(R.id.txtNoItems);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// buildData can run here because the views it writes to were looked up in onCreateView,
		// which has already returned.
		buildData();
		super.onViewCreated(view, savedInstanceState);
	}

	private void buildData() {

		DBHelper helper = new DBHelper();
		Cursor cursor;
		// Both branches run the same query and differ only in the two userId arguments: the guest
		// case binds two fixed literals, the signed-in case binds one literal and the current
		// userId.
		if (IListProperties.guestUser) {
			String query = "select * from hhi_item as item left join hhi_list  as list where item.listId=list.listId and item.favorite= 1 and ( list.userId= ? or list.userId=?)";
			String[] args={"-999","1"};
			cursor = helper.executeRawQuery(query, args);
		} else {
			String query = "select * from hhi_item as item left join hhi_list  as list where item.listId=list.listId and item.favorite= 1 and ( list.userId= ? or list.userId=?)";
			String[] args = { "1", IListProperties.userId + "" };
			cursor=helper.executeRawQuery(query,args);
		}
		itemArray = new ArrayList<ItemDetails>();
		while (cursor.moveToNext()) {
			HashMap<String, Object> valueHash = new HashMap<String, Object>();
			// Values are keyed by hhi_item's column names by position, so only the first
			// columns.length cursor columns are read; this relies on select * listing the item
			// table's columns before the joined list table's, which are left out.
			String[] columns = helper.getColumns("hhi_item");
			for (int i = 0; i < columns.length; i++) {
				String key = columns[i];
				// Blob columns are kept as byte arrays and every other type as a string, so blob
				// data is never turned into text before loadValues and loadImages read it.
				valueHash.put(
						key,
						cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? cursor
								.getBlob(i)
								: cursor.getString(i));
			}
			ItemDetails item = new ItemDetails();
			item.setDictionary(valueHash);
			item.loadValues();
			item.loadImages();
			itemArray.add(item);
		}
		cursor.close();
		if (itemArray != null && itemArray.size() > 0) {
			noFavoritesTxt.setVisibility(View.GONE);
			// The count label picks singular or plural text: one row gives total + " 1 " + item,
			// three rows give total + " 3 " + items.
			if (itemArray.size() == 1) {
				totalItemsTxt.setText(getString(R.string.total) + " "
						+ itemArray.size() + " " + getString(R.string.item));
			} else {
				totalItemsTxt.setText(getString(R.string.total) + " "
						+ itemArray.size() + " " + getString(R.string.items));
			}
		} else {

			// With no favorites the count label is cleared and the empty-state text shown; the
			// adapter below is still set, on the empty list.
			totalItemsTxt.setText("");
			noFavoritesTxt.setVisibility(View.VISIBLE);
			noFavoritesTxt.setText(getString(R.string.no_favorites));
		}
		adapter = new MyFavoritesAdapter(getActivity(), itemArray);
		if (adapter != null) {
			favoritesListview.setOnItemClickListener(this);
			favoritesListview.setAdapter(adapter);
		}
	}

	@Override
	public boolean onOptionItemSelected(MenuItem menuItem) {
		return false;
	}

	@Override
	public void reload() {
		buildData();
	}

	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean visible) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LoadActivityEvent event = new LoadActivityEvent();
		// The event type depends on the host: a HomeActivity host gets the home variant of the
		// favorite details event, any other host the plain one.
		if(getActivity() instanceof HomeActivity)
			event.activity = LoadActivityEvent.ACTIVITY_FAVOIRTE_PRODUCT_DETAILS_HOME;
		else
			event.activity = LoadActivityEvent.ACTIVITY_FAVOIRTE_PRODUCT_DETAILS;
		event.object = itemArray.get(position);
		BusProvider.getBusInstance().post(event);
	}

}
