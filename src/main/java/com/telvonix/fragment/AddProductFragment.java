/*
 * Dialog listing the ways to add a product. Once the activity exists, the option titles are read
 * from the add_product_options array and shown through SimpleTextImageAdapter. onItemClick turns
 * the tapped row's position into a bus event and closes the dialog. The position-to-action mapping
 * therefore depends on the array's order.
 */
package com.telvonix.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvonix.adapter.SimpleTextImageAdapter;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.LoadActivityEvent;
import com.telvonix.eventbus.SearchEvent;
import com.telvonix.lib.R;
import com.telvonix.model.TextImageModel;
import com.telvonix.util.AppPreferences;

import java.util.ArrayList;

/**
 * Action menu to add the product
 * 
 */
public class AddProductFragment extends DialogFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * UI
	 */
	private ListView actionList;

	/**
	 * Adapter
	 */
	private SimpleTextImageAdapter menuActionAdapter;

	/**
	 * Menu action list
	 */
	private ArrayList<TextImageModel> menuActionList;
	/**
	 * Boolean flag to indicate the user is a guest
	 */
	private boolean guestUser;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_add_product);

		actionList = (ListView) dialog.findViewById(R.id.listMenuAction);
		actionList.setOnItemClickListener(this);

		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		menuActionList = new ArrayList<TextImageModel>();
		// A missing "guest user" preference defaults to true, so the user counts as a guest until
		// the flag is stored as false.
		guestUser = AppPreferences.getInstance(getActivity()).getBooleanSharedPreferences("guest user", true);
		loadData();
		menuActionAdapter = new SimpleTextImageAdapter(getActivity(),
				menuActionList);
		actionList.setAdapter(menuActionAdapter);
	}

	/**
	 * Load data to display on list
	 */
	@SuppressLint("Recycle")
	private void loadData() {

		String[] addProductOptionTitle = getResources().getStringArray(
				R.array.add_product_options);

		int length = addProductOptionTitle.length;

		// Guest users only get the first two options
		if (guestUser)
			length = 2;
		// For a guest the loop stops after index 1, so rows 2 and 3 never appear. The array must
		// hold at least two entries, or the guest case indexes past its end.
		for (int i = 0; i < length; i++) {
			TextImageModel addProductOption = new TextImageModel();

			addProductOption.setTitle(addProductOptionTitle[i]);
			menuActionList.add(addProductOption);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 posts a SearchEvent of type ADD_PRODUCT, 1 opens the new-product activity, 2
		// the scanner and 3 the favorites list, each through the bus. Any other position does
		// nothing and leaves the dialog open.
		switch (position) {
		case 0:
			SearchEvent searchEvent = new SearchEvent();
			searchEvent.type = SearchEvent.ADD_PRODUCT;
			BusProvider.getBusInstance().post(searchEvent);
			dismiss();
			break;
		case 1:
			LoadActivityEvent event = new LoadActivityEvent();
			event.activity = LoadActivityEvent.ACTIVITY_NEW_PRODUCT;
			BusProvider.getBusInstance().post(event);
			dismiss();
			break;

		case 2:
			LoadActivityEvent scannerEvent = new LoadActivityEvent();
			scannerEvent.activity = LoadActivityEvent.ACTIVITY_SCANNER_PRODUCTLIST;
			BusProvider.getBusInstance().post(scannerEvent);
			dismiss();
			break;
		case 3:
			LoadActivityEvent favoriteEvent = new LoadActivityEvent();
			favoriteEvent.activity = LoadActivityEvent.ACTIVITY_FAVORITE_PRODUCTLIST;
			BusProvider.getBusInstance().post(favoriteEvent);
			dismiss();
			break;
		default:
			break;
		}
	}
}
