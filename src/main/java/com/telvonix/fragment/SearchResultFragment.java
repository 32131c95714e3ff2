/*
 * Lists the product search results held in the DataHelper singleton under a total-count header,
 * and turns a tap on a product into a LoadFragmentEvent for its details. The hosting
 * SearchResultActivty supplies the total count on reload and runs "show more" searches. It also
 * receives new queries through the search box set up by SearchableFragment. When the shared result
 * is null or empty, the header is hidden and no adapter is set.
 */
package com.telvonix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvonix.activity.SearchResultActivty;
import com.telvonix.adapter.SearchResultAdapter;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.LoadFragmentEvent;
import com.telvonix.lib.R;
import com.telvonix.model.Product;
import com.telvonix.util.DataHelper;
import com.telvonix.util.Log;
import com.telvonix.view.IListTextView;

import java.util.ArrayList;

public class SearchResultFragment extends SearchableFragment implements AdapterView.OnItemClickListener{
	private static final String TAG = ShopListFragment.class.getSimpleName();

	private IListTextView headerTitleTxt;
	private ListView resultListView;
	private ArrayList<Product> searchResult;
	private SearchResultAdapter adapter;
	LinearLayout titleLayout;
	int totalCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_result, container, false);
		headerTitleTxt = (IListTextView) view.findViewById(R.id.txtHeader);
		resultListView = (ListView) view.findViewById(R.id.list_search_result);
		titleLayout = (LinearLayout) view.findViewById(R.id.title_layout_1);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "Activity Created");
		initializeSearch(getView());
		getActivity().getActionBar().setTitle("Search Product");
		loadListData();
		setItemClick(false);
	}

	/**
	 * Re-reads the shared result into searchResult on each call, so the list shows what the
	 * singleton holds now; the header uses totalCount rather than the list size, with the singular
	 * word only when it is exactly 1.
	 */
	private boolean updateTitle() {
		searchResult = DataHelper.getInstance().searchResult;
		if(searchResult != null && searchResult.size() != 0){
			String items = getString(R.string.items);
			titleLayout.setVisibility(View.VISIBLE);
			if(totalCount == 1)
				items = getString(R.string.item);
			headerTitleTxt.setText(getString(R.string.total) + " "+ totalCount + " " + items );
			return true;
		}
		else{
			titleLayout.setVisibility(View.GONE);
		}
		return false;
	}

	private void loadListData() {

		if(updateTitle()){
			setAdapter();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer row after the products offers more results and is no product.
		if (position >= searchResult.size()) {
			return;
		}
		LoadFragmentEvent event = new LoadFragmentEvent();
		event.type = LoadFragmentEvent.FRAGMENT_PRODUCT_DETAILS;
		event.obj = searchResult.get(position);
		BusProvider.getBusInstance().post(event);
		Log.i("prepare", "On item Click");
	}

	private void setAdapter() {
		// A new adapter is built on every load with the current list and total; its show-more
		// callback asks the activity to search further.
		adapter = new SearchResultAdapter(getActivity(), searchResult,totalCount);
		adapter.setOnShowMoreClickListener(new SearchResultAdapter.OnShowMoreClickListener() {

			@Override
			public void onShowMoreClicked() {
				((SearchResultActivty)getActivity()).searchMore();
			}
		});
		resultListView.setAdapter(adapter);
	}

	@Override
	public void reload() {
		Log.i(TAG, "Reload");
		// totalCount is copied from the activity before the list is rebuilt, since updateTitle and
		// the adapter both read it.
		totalCount=((SearchResultActivty)getActivity()).totalCount;
		loadListData();
		// A null or empty result clears the list, so no row of an earlier search stays to be tapped.
		if(resultListView != null && (searchResult == null || searchResult.size() == 0)){
			resultListView.setAdapter(null);
		}
	}

	/**
	 * Rebuilds the list and moves to the row before offset, so offset 20 selects row 19; it does
	 * not refresh totalCount.
	 */
	public void reload(int offset) {
		loadListData();
		resultListView.setSelection(offset-1);
	}


	@Override
	public boolean onOptionItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	/**
	 * A false flag attaches this fragment as the item click listener and true detaches it;
	 * onActivityCreated passes false.
	 */
	public void setItemClick(boolean flag){
		if(flag)
			resultListView.setOnItemClickListener(null);
		else
			resultListView.setOnItemClickListener(this);
	}



	@Override
	public int getMenuResourceId() {
		return 0;
	}

	@Override
	public void onMenuInflated(Menu menu) {

	}

	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean visible) {

	}
}
