/*
 * Builds the account menu from three parallel resource arrays (titles, icons, option ids), then
 * adds a buy-scan row when the profile allows it and a buy-share row when the "allow share"
 * preference is off. Taps are resolved by the option id stored on the row, not by its position,
 * and answered by posting a LoadActivityEvent on the bus. reload rebuilds both the list and the
 * adapter, so options is always the list the current adapter shows.
 */
package com.telvonix.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvonix.adapter.MyAccountListAdapter;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.LoadActivityEvent;
import com.telvonix.lib.R;
import com.telvonix.model.TextImageModel;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.Log;
import com.telvonix.util.ProfileManager;

import java.util.ArrayList;

public class MyAccountFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private static final String TAG = MyAccountFragment.class.getSimpleName();
	ListView listView;
	/**
	 * The list the adapter was built from; onItemClick indexes into it by row, so it has to be
	 * replaced together with the adapter, as loadOptions does.
	 */
	ArrayList<TextImageModel> options =null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_my_account_list,
				container, false);
		listView = (ListView) view.findViewById(R.id.myAccountList);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadOptions();
	}
	
	/**
	 * The arrays are read by the same index, so my_account_option_id needs at least as many
	 * entries as my_account_options; a missing icon falls back to -1.
	 */
	private void loadOptions() {
		options = new ArrayList<TextImageModel>();
		String[] optionsArray = getResources().getStringArray(
				R.array.my_account_options);
		final TypedArray imgs = getResources().obtainTypedArray(
				R.array.my_account_images);
		int[] optionsId = getResources().getIntArray(
				R.array.my_account_option_id);
		for (int i = 0; i < optionsArray.length; i++) {
			TextImageModel option = new TextImageModel();
			option.setTitle(optionsArray[i]);
			option.setResourceId(imgs.getResourceId(i, -1));
			option.setId(optionsId[i]);
			options.add(option);
		}
		// Returns the TypedArray to the resource system; it cannot be read after this line.
		imgs.recycle();

		boolean showBuyScan = ProfileManager.getInstance(getActivity())
				.isBuyScanVisible();
		boolean showBuyShare = AppPreferences.getInstance(getActivity())
				.getBooleanSharedPreferences("allow share", false);

		if (showBuyScan) {
			TextImageModel option = new TextImageModel();
			option.setTitle(getString(R.string.my_account_buy_scan));
			option.setResourceId(R.drawable.my_account_buy_scan);
			// The fixed ids 1004 and 1005 mark the added rows and are what onItemClick matches, so
			// they must stay distinct from the ids in my_account_option_id.
			option.setId(1004);
			options.add(option);
		}

		// The preference defaults to false, so when it has never been set the buy-share row is
		// shown.
		if (!showBuyShare) {
			TextImageModel option = new TextImageModel();
			option.setTitle(getString(R.string.my_account_buy_share));
			option.setResourceId(R.drawable.my_account_buy_share);
			option.setId(1005);
			options.add(option);
		}

		MyAccountListAdapter myAccountListAdapter = new MyAccountListAdapter(
				getActivity(), options);
		listView.setOnItemClickListener(this);
		listView.setAdapter(myAccountListAdapter);
	}

	@Override
	public void reload() {
		Log.i(TAG,"##MYACCOUNT Reload");
		loadOptions();
	}

	@Override
	public int getMenuResourceId() {
		return 0;
	}

	@Override
	public void onMenuInflated(Menu menu) {
	}

	@Override
	public boolean onOptionItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean isDrawerVisible) {
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		TextImageModel category=options.get(pos);
		if(category.getId()==1001){
			LoadActivityEvent loadFragmentEvent = new LoadActivityEvent();
			loadFragmentEvent.activity = 100;
			BusProvider.getBusInstance().post(loadFragmentEvent);
		}//1004 for buy scan option
		else if(category.getId()==1004){
			LoadActivityEvent loadFragmentEvent = new LoadActivityEvent();
			loadFragmentEvent.activity = 123;
			BusProvider.getBusInstance().post(loadFragmentEvent);
		}//1005 for buy share option
		else if(category.getId()==1005){
			LoadActivityEvent loadFragmentEvent = new LoadActivityEvent();
			loadFragmentEvent.activity = 122;
			BusProvider.getBusInstance().post(loadFragmentEvent);
		}
	}
}
