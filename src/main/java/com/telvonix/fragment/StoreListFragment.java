/*
 * Lets the user choose which stores an item is sold at. Stores for the current user are read from
 * hhi_store, and each is pre-checked when the item already maps to it. Saving replaces the item's
 * store mappings with one mapping per checked store. A choiceEditable flag switches between the
 * normal menu and an edit mode that shows only cancel, and the flag is handed to each new
 * StoreListAdapter. Edit and delete requests arrive as StoreEditEvent on the bus through an inner
 * subscriber registered in onCreate and unregistered in onDestroy.
 */
package com.telvonix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telvonix.activity.AddStoreActivity;
import com.telvonix.activity.BaseFragmentActivity;
import com.telvonix.adapter.StoreListAdapter;
import com.telvonix.callback.NavigationController;
import com.telvonix.database.DBHandler;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.StoreEditEvent;
import com.telvonix.lib.R;
import com.telvonix.model.ChangeLog;
import com.telvonix.model.DBObject;
import com.telvonix.model.Entity;
import com.telvonix.model.ItemStore;
import com.telvonix.model.List;
import com.telvonix.model.Store;
import com.telvonix.util.Constants;
import com.telvonix.util.DataHelper;
import com.telvonix.util.IListProperties;
import com.dorvidex.database.DBHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/*******
 * 
 * This class extends {@link BaseFragment}. It displays the list of stores
 * with a checkbox each; the checked stores are mapped to the item.
 * 
 */
public class StoreListFragment extends BaseFragment {

	private static final String TAG = StoreListFragment.class.getSimpleName();
	ListView storeListView;
	/**
	 * Passed to every StoreListAdapter and read by switchMenuVisibility; after a change, reload
	 * makes both pick up the new value.
	 */
	private boolean choiceEditable = false;
	private ArrayList<DBObject> storeList;
	private int itemId;

	/**
	 * A separate object is registered on the bus so that only onEditStore receives events; it is
	 * registered from onCreate until onDestroy.
	 */
	private StoreEditSubscriber storeEditSubscriber = new StoreEditSubscriber();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* registring the event bus. */
		BusProvider.getBusInstance().register(storeEditSubscriber);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_store_list, null);
		String[] nameArray = getResources().getStringArray(
				R.array.product_detail_list);
		((BaseFragmentActivity) getActivity())
				.updateTitle(nameArray[Constants.INDEX_STORE_TITLE]);
		// Requires arguments carrying item_id; this id scopes both the pre-checked mapping and the
		// saved mapping.
		itemId = getArguments().getInt("item_id");
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		storeListView = (ListView) view.findViewById(R.id.store_listView);

		// Invalidates the activity's options menu so that it is rebuilt for this fragment.
		getActivity().invalidateOptionsMenu();
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		// On resume after the first load, for example back from AddStoreActivity, stores are
		// reloaded to pick up changes. The check marks shown before leaving are then copied over
		// by matching store id, overriding the database mapping, so a store unchecked on screen
		// stays unchecked even if it is still mapped.
		if (storeList != null) {
			ArrayList<DBObject> previousStoreList = new ArrayList<DBObject>();
			previousStoreList.addAll(storeList);
			loadData();
			for (int i = 0; i < previousStoreList.size(); i++) {
				Store previousStore = (Store) previousStoreList.get(i);
				for (int j = 0; j < storeList.size(); j++) {
					Store store = (Store) storeList.get(j);
					if (previousStore.getId() == store.getId()) {
						store.setChecked(previousStore.isChecked());
					}
				}
			}
			storeListView.setAdapter(new StoreListAdapter(getActivity(),
					choiceEditable, storeList));
		} else {

			loadData();
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/******
	 * This method is used to load the data for the list.
	 *******/
	private void loadData() {
		try {
			// Any exception from the query or the mapping is swallowed, and the adapter is still
			// built from whatever storeList holds.
			storeList = DBHandler.getInstance().getAttributeObjects(
					"hhi_store", Store.class,
					IListProperties.userId);
			setMapping();
		} catch (Exception e) {

		}
		storeListView.setAdapter(new StoreListAdapter(getActivity(),
				choiceEditable, storeList));
	}

	private void setMapping() {
		for (int i = 0; i < storeList.size(); i++) {
			Store store = (Store) storeList.get(i);
			// One database lookup per store decides its initial check mark.
			if (DBHandler.getInstance().isStoreAlreadyMapped(itemId, store.getId())) {
				store.setChecked(true);
			}
		}
	}

	@Override
	public void reload() {
		if (storeList != null)
			storeListView.setAdapter(new StoreListAdapter(getActivity(),
					choiceEditable, storeList));
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public int getMenuResourceId() {
		return R.menu.menu_store;
	}

	private void switchMenuVisibility(Menu menu) {
		// Normal mode shows edit, add and save and hides cancel; edit mode shows only cancel.
		if (!choiceEditable) {
			menu.findItem(R.id.editQuantity).setVisible(true);
			menu.findItem(R.id.addNew).setVisible(true);
			menu.findItem(R.id.saveStore).setVisible(true);
			menu.findItem(R.id.cancel).setVisible(false);
		} else {
			menu.findItem(R.id.editQuantity).setVisible(false);
			menu.findItem(R.id.addNew).setVisible(false);
			menu.findItem(R.id.saveStore).setVisible(false);
			menu.findItem(R.id.cancel).setVisible(true);
		}
	}

	@Override
	public void onMenuInflated(Menu menu) {
		switchMenuVisibility(menu);

		List list = DataHelper.getInstance().sharedListObject;
		// Users who do not own the shared list lose add and edit, while save stays as set above.
		if (list.getUserId() != Integer.valueOf(IListProperties.userId).intValue()) {
			menu.findItem(R.id.addNew).setVisible(false);
			menu.findItem(R.id.editQuantity).setVisible(false);
		}

	}

	@Override
	public boolean onOptionItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.editQuantity) {

			choiceEditable = true;
			reload();
		} else if (item.getItemId() == R.id.cancel) {

			choiceEditable = false;
			reload();
		} else if (item.getItemId() == R.id.addNew) {
			/* startActivity call for Add store activity. */
			Intent intent = new Intent(getActivity(), AddStoreActivity.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.saveStore) {
			// Saving deletes every existing store mapping for the item, logs an update change for
			// the item-store entity, and then inserts one ItemStore with a new map id per checked
			// store, so unchecking all stores leaves the item with no mappings.
			DBHandler.getInstance().deleteItemStore("itemId", ""+itemId);
			
			ChangeLog log = new ChangeLog();
			log.setEntityId(Entity.ENTITY_TABLE_ITEM_STORE);
			log.setEntityRowId(itemId);
			log.setChangedType(ChangeLog.CHANGE_TYPE_UPDATE);
			log.setUserId(Integer.valueOf(IListProperties.userId));
			DBHandler.getInstance().insertObject(log, new DBHelper(),false);
			
			if (storeList != null && storeList.size() > 0) {

				for (int i = 0; i < storeList.size(); i++) {
					Store store = (Store) storeList.get(i);
					ItemStore itemStore = new ItemStore();
					itemStore.setItemStoreMapId(ItemStore.getNextItemStoreMapId());
					itemStore.setItemId(itemId);
					itemStore.setStoreId(store.getId());
					Log.d(TAG,"store name=" + store.getName() + " checked=" + store.isChecked());
					if (store.isChecked()) {
						boolean status = DBHandler.getInstance().insertObject(
								itemStore, new DBHelper(),false);
						if (status)
							Log.d(TAG,"saved successfully");
					}
				}
			}
			((NavigationController) getActivity()).loadPrevious();
		}
		// Returns false for every item, including the ones handled above.
		return false;
	}

	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean visible) {

	}

	private class StoreEditSubscriber {

		@Subscribe
		public void onEditStore(StoreEditEvent event) {
			// Edit opens AddStoreActivity with the store id. Delete removes the store row and, on
			// success, reloads the list, so checks come from the database again and unsaved
			// on-screen checks are replaced.
			if (event.editType == StoreEditEvent.TYPE_EDIT) {
				Intent intent = new Intent(getActivity(), AddStoreActivity.class);
				intent.putExtra("store_id", event.storeId);
				startActivity(intent);
			} else if (event.editType == StoreEditEvent.TYPE_DELETE) {
				Store store = DBHandler.getInstance().getItemStore(
						event.storeId);
				if (DBHandler.getInstance().deleteObject(store)) {
					loadData();

					DBHandler.getInstance().getMappedItemStore(
							itemId, store.getId());
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		BusProvider.getBusInstance().unregister(storeEditSubscriber);
		super.onDestroy();
	}

}
