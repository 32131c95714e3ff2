/*
 * Serves as a base for fragments with a search box: initializeSearch wires the layout's
 * SearchEditText. Its right-hand icon clears the text, and an editor action sends the lowercased
 * query to the hosting SearchResultActivty.
 */
package com.telvonix.fragment;

import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.telvonix.activity.SearchResultActivty;
import com.telvonix.lib.R;
import com.telvonix.util.FontManager;
import com.telvonix.util.Log;
import com.telvonix.view.SearchEditText;

import java.util.Locale;

public class SearchableFragment extends BaseFragment {
	private static final String TAG = SearchableFragment.class.getSimpleName();
	protected SearchEditText editsearch;
	MenuItem searchItem;
	TaskFragment taskFragment;


	/**
	 * Returns false and wires nothing when the layout has no searchList view.
	 */
	protected boolean initializeSearch(View view) {

		editsearch = (SearchEditText) view.findViewById(R.id.searchList);
		if(editsearch == null)
			return false;
		Typeface font = FontManager.getIListTypeface5();
		editsearch.setTypeface(font);

		
		editsearch.setDrawableClickListener(new SearchEditText.DrawableClickListener() {
			public void onClick(SearchEditText.DrawableClickListener.DrawablePosition target) {
				switch (target) {
				case RIGHT:
					editsearch.setText("");
					break;
				default:
					break;
				}
			}

		});
		editsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The query is lowercased with the device's default locale before it reaches the
				// activity.
				String searchString = editsearch.getText().toString().toLowerCase(Locale.getDefault());
				Log.i(TAG, "Search Text ["+searchString+"]");
				((SearchResultActivty)getActivity()).search(searchString);
				// Returning false leaves the action unconsumed, so the editor's default handling
				// of it still runs.
				return false;
			}
		});

		return true;
	}

	@Override
	public void reload() {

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
	public void onDrawerVisibilyChanged(Menu menu, boolean visible) {

	}


}
