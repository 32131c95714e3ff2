/*
 * Lists the current user's lists from the hhi_list table so that a shared item can be copied into
 * each list the user selects. buildData fills the ListView once the activity exists. The done menu
 * action inserts the DataHelper shared item, plus its images, under each selected list. A
 * confirmation dialog then either posts a bus event to return to search results or finishes the
 * activity; with nothing selected, it only asks the user to pick a list.
 */
package com.telvonix.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telvonix.activity.SearchResultActivty;
import com.telvonix.adapter.ShowListAdapater;
import com.telvonix.database.DBHandler;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.LoadFragmentEvent;
import com.telvonix.lib.R;
import com.telvonix.model.DBObject;
import com.telvonix.model.Image;
import com.telvonix.model.ItemDetails;
import com.telvonix.model.List;
import com.telvonix.util.DataHelper;
import com.telvonix.util.IListProperties;
import com.telvonix.util.UIUtils;
import com.dorvidex.database.DBHelper;

import java.util.ArrayList;

/*******
 * 
 * This class extends {@link BaseFragment}. It displays the user's lists so
 * that the shared item can be added to the selected ones.
 * 
 */
public class ShowSearchListFragment extends BaseFragment {

	private ListView userListView;
	private ShowListAdapater adapter;
	/**
	 * The same array is given to the adapter and later scanned for isSelected in
	 * onOptionsItemSelected.
	 */
	private ArrayList<DBObject> userListArray;

	public ShowSearchListFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.choice_option_list, container,
				false);

		// The options menu is enabled so that the done item from menu_edit_product reaches
		// onOptionsItemSelected.
		setHasOptionsMenu(true);

		userListView = (ListView) view.findViewById(R.id.list);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		buildData();
	}

	/******
	 * This method is used to build the data for the list.
	 *******/
	private void buildData() {
		userListArray = DBHandler.getInstance().getObjects(
				"hhi_list", List.class, IListProperties.userId);
		// When the query returns null, no adapter is set.
		if (userListArray != null) {

			adapter = new ShowListAdapater(getActivity(), userListArray);
			userListView.setAdapter(adapter);
		}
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
		boolean status = true;
		if (item.getItemId() == R.id.done) {
			ItemDetails itemObject = DataHelper.getInstance().sharedItemObject;
			boolean listSelected = false;
			for (DBObject object : userListArray) {
				List list = (List)object;
				if (list.isSelected()) {
					// Each selected list gets a fresh item id, and the one shared itemObject is
					// re-stamped with that id and the list id before each insert, so two selected
					// lists produce two item rows with different ids.
					int itemId = ItemDetails.getNextItemId();
					itemObject.setId(itemId);
					itemObject.setListId(list.getId());
					DBHandler.getInstance().insertObject(itemObject,
							new DBHelper(), true);
					
					ArrayList<Image> images = itemObject.getImageArray();
					if(images != null)
					{
						// Each image gets a new image id and is pointed at the item id just
						// inserted, so the images are copied once per selected list.
						for(Image img: images) {
							img.setImageId(Image.getNextImageId());
							img.setItemId(itemId);
							DBHandler.getInstance().insertObject(img, new DBHelper(), true);
						}
					}
					listSelected = true;
				}
			}
			if (listSelected) {
				UIUtils.showAlertWithOk(getActivity(), getString(R.string.item_added), 
						new DialogInterface.OnDismissListener() {					
							@Override
							public void onDismiss(DialogInterface dialog) {
								// In a search result activity, the bus event switches back to the
								// results fragment; any other host activity is closed.
								if(getActivity() instanceof SearchResultActivty)
								{
									LoadFragmentEvent event = new LoadFragmentEvent();
									event.type = LoadFragmentEvent.FRAGMENT_SEARCH_RESULT;
									BusProvider.getBusInstance().post(event);
									
								} else {
									getActivity().finish();
								}							
							}
						});
			} else {
				String msg = getString(R.string.select_list);
				UIUtils.showAlertWithOk(getActivity(), msg);
			}

		} else {
			// Menu items other than done go to the base class, whose result is returned.
			status = super.onOptionsItemSelected(item);
		}
		return status;
	}

	@Override
	public boolean onOptionItemSelected(MenuItem item) {

		return false;
	}

	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean visible) {

	}

}
