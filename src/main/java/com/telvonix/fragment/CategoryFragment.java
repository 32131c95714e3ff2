/*
 * Shows the user's lists grouped into "my", "shared" and "default" sections and drives list-level
 * actions through the shared event bus. Data comes from DBHandler in buildData, is reordered by
 * section in setAdapter, and is reloaded on view creation and on every resume. A tap posts an
 * event to open the product list. A long press starts an action mode whose menu depends on the
 * list's ownership and which posts copy, edit, delete or share events. Swipe-to-refresh and the
 * refresh menu item both call startSync, which uses the bound service of the hosting HomeActivity.
 */
package com.telvonix.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telvonix.activity.HomeActivity;
import com.telvonix.adapter.CategoryListAdapter;
import com.telvonix.adapter.IListSectionAdapter;
import com.telvonix.adapter.Sectionizer;
import com.telvonix.database.DBHandler;
import com.telvonix.database.DataBaseHelper;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.LoadActivityEvent;
import com.telvonix.eventbus.LoadFragmentEvent;
import com.telvonix.eventbus.SearchEvent;
import com.telvonix.lib.R;
import com.telvonix.model.DBObject;
import com.telvonix.model.List;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.IListProperties;
import com.telvonix.util.Log;
import com.telvonix.util.ProfileManager;
import com.telvonix.util.UIUtils;
import com.dorvidex.database.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays") 
public class CategoryFragment extends BaseFragment implements
AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener { 

	/**
	 * Tag for the per-item section log in CategorySectionizer.
	 */
	private static final String TAG = CategoryFragment.class.getSimpleName();

	private ListView    categoryListView;
	private ActionMode  actionMode;
	private CategoryListAdapter adapter;
	/**
	 * Set by a long press and read by ActionModeCallback; it is not cleared when the action mode
	 * ends.
	 */
	private List        selectedList = null;
	/**
	 * Replaced by buildData, then emptied and refilled in section order by setAdapter; the same
	 * instance is handed to the adapter.
	 */
	private ArrayList<DBObject> myListArray = new ArrayList<DBObject>();
	SwipeRefreshLayout  swipeContainer;
	/**
	 * Read in onCreateView with a default of true when the preference is missing. It hides the
	 * refresh action and makes startSync only stop the spinner.
	 */
	boolean             guestUser = false;


	MenuItem refreshItem = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_category_list, container, false);
		categoryListView = (ListView) view.findViewById(R.id.list);

		swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeContainer.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		setScrollState();
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				startSync();
			}
		});

		AdView adView = (AdView)view.findViewById(R.id.adView);
		// An ad is requested only when sharing is not allowed and the app is not on an emulator;
		// reload hides the view in the opposite case.
		boolean isShareAllowed = AppPreferences.getInstance(getActivity()).getBooleanSharedPreferences("allow share", false);
		if(!isShareAllowed && !IListProperties.emulator) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}

		categoryListView.setDividerHeight(0);
		categoryListView.setOnItemLongClickListener(this);
		categoryListView.setOnItemClickListener(this);

		guestUser = AppPreferences.getInstance(getActivity()).getBooleanSharedPreferences("guest user", true);

		registerForContextMenu(categoryListView);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume can run when the fragment is detached, and reload needs the activity for
		// preferences and strings.
		if (this.getActivity()!= null) {
			reload();
		}
	}

	private void setScrollState() {
		categoryListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Swiping is allowed only while the first visible row's top is at or below 0,
				// meaning the list is scrolled to the very top. For example, a first row scrolled
				// 20 px up gives -20 and disables the refresh, and an empty list counts as 0.
				int topRowVerticalPosition = (categoryListView == null || categoryListView.getChildCount() == 0) ? 
						0 : categoryListView.getChildAt(0).getTop();
						swipeContainer.setEnabled(topRowVerticalPosition >= 0);
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		String path = this.getActivity().getApplicationContext().getDatabasePath(DataBaseHelper.DATABASE_NAME).toString();
		DatabaseManager dbManager = DatabaseManager.getInstance();
		// The shared DatabaseManager is opened once with this app's database path, and reload
		// follows immediately so the first data appears together with the view.
		if (!dbManager.isOpen()) {
			dbManager.init(path);
		}
		reload();
	}

	private void buildData() {

		try {
			// On an exception the stack trace is printed and the previous array is kept; a null
			// result skips setAdapter entirely.
			myListArray = DBHandler.getInstance().getListObjects("hhi_list", List.class, IListProperties.userId);
		} catch (Exception e) {

			e.printStackTrace();
		}
		if (myListArray != null) {
			setAdapter();
		}
	}

	private void setAdapter() {

		HashMap<String, String> countMap = DBHandler.getInstance().getShopingCount();
		CategorySectionizer categoryScectionozer = new CategorySectionizer();
		// Items are grouped under the localized section titles that CategorySectionizer returns,
		// so lookups must use the same string resources.
		HashMap<String, ArrayList<DBObject>> map = UIUtils.orderSection(myListArray,categoryScectionozer);
		ArrayList<DBObject> defalultList = map.get(getString(R.string.default_list));
		ArrayList<DBObject> mylist = map.get(getString(R.string.my_list));
		ArrayList<DBObject> sharedList = map.get(getString(R.string.shared_list));

		// The array is rebuilt in the order my lists, then shared lists, then default lists, and
		// absent sections are skipped, so the section adapter sees contiguous groups.
		myListArray.clear();
		if(mylist != null) {
			myListArray.addAll(mylist);
		}
		if(sharedList != null) {
			myListArray.addAll(sharedList);
		}
		if(defalultList != null) {
			myListArray.addAll(defalultList);
		}

		// The inner adapter and the section wrapper are created once; later calls only reset the
		// data and notify the wrapper.
		if (adapter == null) {

			adapter = new CategoryListAdapter(getActivity(), myListArray, countMap);
		} else {
			adapter.resetData(myListArray, countMap);
		}

		if(categoryListView.getAdapter() == null) {

			IListSectionAdapter<DBObject> sectionAdapter = new IListSectionAdapter<DBObject>(getActivity(), adapter, R.layout.list_header, R.id.list_header_title, categoryScectionozer);
			categoryListView.setAdapter(sectionAdapter);
		} else {

			IListSectionAdapter<DBObject> sectionAdapter = (IListSectionAdapter<DBObject>) categoryListView.getAdapter();
			sectionAdapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		LoadActivityEvent event = new LoadActivityEvent();
		event.activity = LoadActivityEvent.ACTIVITY_PRODUCT_LIST;

		// The item is read through the section adapter installed on the list, so the position is
		// resolved the same way the list view counts its rows.
		event.object = categoryListView.getAdapter().getItem(position);
		BusProvider.getBusInstance().post(event);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Lists are assumed to be List objects; whether the list is a default list decides the
		// contextual menu.
		selectedList = (List) categoryListView.getAdapter().getItem(position);
		actionMode = getActivity().startActionMode(new ActionModeCallback(selectedList.isDefault()));
		return true;
	}


	@Override
	public void reload() {

		// List images are loaded before the data is rebuilt, and the spinner is stopped whether or
		// not the sync is done.
		DBHandler.getInstance().loadListImages();
		buildData();
		if(swipeContainer != null) {
			swipeContainer.setRefreshing(false);
		}

		if (myListArray != null) {

			setAdapter();
		}
		AdView adView = (AdView)getView().findViewById(R.id.adView);
		// The view stays visible for ads unless sharing is allowed or an emulator is in use, which
		// matches the load condition in onCreateView.
		if(adView != null) {
			boolean issharAllowed = AppPreferences.getInstance(getActivity()).getBooleanSharedPreferences("allow share", false);
			if(issharAllowed || IListProperties.emulator) {
				adView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onMenuInflated(Menu menu) {

		refreshItem = menu.findItem(R.id.refresh);
		// Guests cannot sync, so the refresh action is shown only for signed-in users.
		if (guestUser) {

			refreshItem.setVisible(false);
		}
		else {

			refreshItem.setVisible(true);
		}
	}

	@Override
	public boolean onOptionItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.addNew) {

			LoadFragmentEvent event = new LoadFragmentEvent();
			event.type = LoadFragmentEvent.FRAGMENT_ADD_LIST;
			BusProvider.getBusInstance().post(event);
			return true;
		} else if (item.getItemId() == R.id.scanProductImage) {

			// Scanning is blocked for guests with a sign-in alert, and for users whom
			// ProfileManager does not permit, with an upgrade prompt whose OK button posts an
			// activity event.
			if(IListProperties.guestUser) {

				UIUtils.showAlertWithOk(getActivity(), getString(R.string.please_sign_in));
				return true;
			}

			ProfileManager manager = ProfileManager.getInstance(getActivity());

			if(!manager.isScanAllowed()) {

				String title = getString(R.string.scan_upgrade_title);
				String message = getString(R.string.scan_upgrade_message);
				UIUtils.showAlertWithOkCancel(getActivity(), message, title, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoadActivityEvent activityEvent = new LoadActivityEvent();
						activityEvent.activity = 115;
						BusProvider.getBusInstance().post(activityEvent);
					}
				});
				return true;
			}
			LoadActivityEvent activityEvent = new LoadActivityEvent();
			activityEvent.activity = 104;
			BusProvider.getBusInstance().post(activityEvent);
		} else if (item.getItemId() == R.id.searchList) {

			SearchEvent searchEvent = new SearchEvent();
			searchEvent.type = SearchEvent.SEARCH_PRODUCT;
			BusProvider.getBusInstance().post(searchEvent);
		} else if (item.getItemId() == R.id.refresh) {

			startSync();
		}
		// Only add-new and the blocked scan paths report the item as handled; a successful scan,
		// search and refresh fall through to false.
		return false;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		return super.onContextItemSelected(item);
	}


	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean isVisible) {

		menu.findItem(R.id.addNew).setVisible(!isVisible);
		// For guests the refresh item is left hidden, so closing the drawer does not reveal it.
		if (!guestUser) {
			menu.findItem(R.id.refresh).setVisible(!isVisible);
		}
		menu.findItem(R.id.scanProductImage).setVisible(!isVisible);
		menu.findItem(R.id.searchList).setVisible(!isVisible);
	}

	@Override
	public int getMenuResourceId() {

		return R.menu.menu_list;
	}


	public void finishActionMode() {

		if(actionMode != null) {

			actionMode.finish();
		}
	}

	private void startSync() {

		// A guest only stops the spinner. Otherwise a false return from updateAttributes shows the
		// no-connectivity alert and stops the spinner, while true leaves it spinning until reload
		// turns it off.
		if (guestUser) {
			swipeContainer.setRefreshing(false);
		} else {
			// This assumes the host is a HomeActivity whose bound service is already connected.
			boolean isUpdating = ((HomeActivity) getActivity()).mBoundService.updateAttributes();
			if (!isUpdating) {
				UIUtils.showAlertWithOk(getActivity(), getString(R.string.no_connectivity_alert_title), null);
			}
			if (swipeContainer != null) {
				swipeContainer.setRefreshing(isUpdating);
			}
		}
	}


	class ActionModeCallback implements ActionMode.Callback {


		/**
		 * Captured at creation so the menu choice does not have to re-read the list's default
		 * flag.
		 */
		boolean isDefault = false;

		public ActionModeCallback(boolean defaultList) {

			isDefault = defaultList;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			// Default lists and lists shared to the current user, whatever their permission value,
			// get the default contextual menu. Other lists with a sharedTo, and lists with none,
			// get the full menu.
			if (isDefault) {
				mode.getMenuInflater().inflate(R.menu.menu_contextual_default, menu);
			}
			else if(selectedList.getSharedTo() != null) {

				if (selectedList.getSharedTo().equals(IListProperties.userId)) {

					if (selectedList.getPermission() == 0) {
						mode.getMenuInflater().inflate(R.menu.menu_contextual_default, menu);
					} else {
						mode.getMenuInflater().inflate(R.menu.menu_contextual_default, menu);
					}
				} else {
					mode.getMenuInflater().inflate(R.menu.menu_contextual, menu);
				}
			}
			else {

				mode.getMenuInflater().inflate(R.menu.menu_contextual, menu);
			}
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed after creation.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			boolean result = false;
			// The mode is closed before handling, but selectedList keeps its value, so the posted
			// events still carry the chosen list.
			finishActionMode();
			if (item.getItemId() == R.id.copy) {

				if (selectedList != null) {

					LoadFragmentEvent event = new LoadFragmentEvent();
					event.type = LoadFragmentEvent.FRAGMENT_CLONE_LIST;
					event.obj = selectedList;
					BusProvider.getBusInstance().post(event);
				}
				result = true;
			} else if (item.getItemId() == R.id.edit) {

				if (selectedList != null) {

					LoadFragmentEvent event = new LoadFragmentEvent();
					event.type = LoadFragmentEvent.FRAGMENT_EDIT_LIST;
					event.obj = selectedList;
					BusProvider.getBusInstance().post(event);
				}

				result = true;
			} else if (item.getItemId() == R.id.delete) {
				if (selectedList != null) {
					LoadFragmentEvent event = new LoadFragmentEvent();
					event.type = LoadFragmentEvent.FRAGMENT_REMOVE_LIST;
					event.obj = selectedList;
					BusProvider.getBusInstance().post(event);
				}
				result = true;
			} else if (item.getItemId() == R.id.share) {

				// When sharing is not allowed and the app is not on an emulator, an event without
				// a list id is posted; otherwise the share event carries the selected list's id.
				boolean issharAllowed = AppPreferences.getInstance(getActivity()).getBooleanSharedPreferences("allow share", false);

				if(!issharAllowed && !IListProperties.emulator) {
					LoadActivityEvent scannerEvent = new LoadActivityEvent();
					scannerEvent.activity = 121;
					BusProvider.getBusInstance().post(scannerEvent);
				} else {
					LoadActivityEvent event = new LoadActivityEvent();
					event.activity = 119;
					event.shareListId = selectedList.getId();
					BusProvider.getBusInstance().post(event);
				}
				result = true;
			}
			return result;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {}
	}


	public class CategorySectionizer implements Sectionizer<DBObject>
	{
		@Override
		public String getSectionTitleForItem(DBObject obj) {

			// Every item is assumed to be a List. The owner id is turned into a string before
			// comparing, so an owner 7 with a current user id of "7" lands in "my lists". A list
			// shared to the current user lands in "shared", and anything else lands in "default".
			List listObject = (List) obj;

			String title = null;
			if(String.valueOf(listObject.getUserId()).equals(IListProperties.userId)) {

				title = getString(R.string.my_list);
			} else {

				if(listObject.getSharedTo() != null && listObject.getSharedTo().equals(IListProperties.userId)) {
					title = getString(R.string.shared_list);
				} else {
					title = getString(R.string.default_list);
				}
			}
			Log.i(TAG, "###TEST User id " + listObject.getName() + "Section " + title);
			return title;
		}
	}


}
