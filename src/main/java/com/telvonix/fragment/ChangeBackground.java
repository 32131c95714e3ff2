/*
 * Shows a list of background options built from two parallel resource arrays, one of titles and
 * one of images. The view is inflated in onCreateView, and the options are loaded in
 * onViewCreated, once the list view reference exists. The BaseFragment hooks for reload, menus and
 * the drawer have empty bodies or neutral return values here.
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

import com.telvonix.adapter.ChangeBackgroundListAdapter;
import com.telvonix.lib.R;
import com.telvonix.model.TextImageModel;

import java.util.ArrayList;

public class ChangeBackground extends BaseFragment implements AdapterView.OnItemClickListener {

	private ListView mOptionsListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_change_background, container, false);
		mOptionsListView = (ListView)view.findViewById(R.id.options_list);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		// This runs only after onCreateView has assigned mOptionsListView.
		loadOptions();
	}

	private void loadOptions() {

		ArrayList<TextImageModel> options = new ArrayList<TextImageModel>();
		String[] optionTitles = getResources().getStringArray(R.array.change_background_options);
		// Images are matched to titles by index, and the loop is bounded by the titles array. A
		// missing image entry yields resource id 0 through the getResourceId default.
		TypedArray optionImageIds = getResources().obtainTypedArray(R.array.change_background_options_images);

		for(int index = 0; index < optionTitles.length; index++) {

			TextImageModel option = new TextImageModel();
			option.setTitle(optionTitles[index]);
			option.setResourceId(optionImageIds.getResourceId(index, 0));
			options.add(option);
		}

		ChangeBackgroundListAdapter adapter = new ChangeBackgroundListAdapter(getActivity(), options);
		// The click listener is attached before the adapter, so clicks are handled from the first
		// layout on.
		mOptionsListView.setOnItemClickListener(this);
		mOptionsListView.setAdapter(adapter);

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}


	/**
	 * This screen has no data to refresh and no menu, so these hooks do nothing.
	 */
	@Override
	public void reload() {}
	@Override
	public int getMenuResourceId() { return 0; }
	@Override
	public void onMenuInflated(Menu menu) {}
	@Override
	public boolean onOptionItemSelected(MenuItem item) { return false; }
	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean isVisible) {}

}
