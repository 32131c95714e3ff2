package com.telvonix.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Wraps an adapter and puts a header row before each run of items whose section title differs
 * from the item before it. The items are not re-sorted, so a title that comes back later gets a
 * second header. Header rows are disabled, and getItem on a header gives its section's first item.
 */
public class IListSectionAdapter<T> extends BaseAdapter {

	private Context context;
	private BaseAdapter listAdapter;
	private int sectionHeaderLayoutId;
	private int sectionTitleTextViewId;
	private Sectionizer<T> sectionizer;

	// One entry per row: the wrapped position of the item, or of the section's first item for a header.
	private ArrayList<Integer> wrappedPositions = new ArrayList<Integer>();
	private ArrayList<String> headerTitles = new ArrayList<String>();

	public IListSectionAdapter(Context context, BaseAdapter listAdapter, int sectionHeaderLayoutId,
			int sectionTitleTextViewId, Sectionizer<T> sectionizer) {
		this.context = context;
		this.listAdapter = listAdapter;
		this.sectionHeaderLayoutId = sectionHeaderLayoutId;
		this.sectionTitleTextViewId = sectionTitleTextViewId;
		this.sectionizer = sectionizer;
		findSections();
		listAdapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				findSections();
				IListSectionAdapter.super.notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				findSections();
				IListSectionAdapter.super.notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * Rebuilds the row table. A header row holds a title, an item row holds null.
	 */
	@SuppressWarnings("unchecked")
	private void findSections() {
		wrappedPositions.clear();
		headerTitles.clear();
		String previousTitle = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			String title = sectionizer.getSectionTitleForItem((T) listAdapter.getItem(i));
			if (i == 0 || !TextUtils.equals(title, previousTitle)) {
				wrappedPositions.add(i);
				headerTitles.add(title != null ? title : "");
			}
			wrappedPositions.add(i);
			headerTitles.add(null);
			previousTitle = title;
		}
	}

	private boolean isHeader(int position) {
		return headerTitles.get(position) != null;
	}

	@Override
	public int getCount() {
		return wrappedPositions.size();
	}

	@Override
	public Object getItem(int position) {
		return listAdapter.getItem(wrappedPositions.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return listAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (isHeader(position)) {
			return listAdapter.getViewTypeCount();
		}
		return listAdapter.getItemViewType(wrappedPositions.get(position));
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		if (isHeader(position)) {
			return false;
		}
		return listAdapter.isEnabled(wrappedPositions.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isHeader(position)) {
			return listAdapter.getView(wrappedPositions.get(position), convertView, parent);
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(sectionHeaderLayoutId, parent, false);
		}
		((TextView) convertView.findViewById(sectionTitleTextViewId)).setText(headerTitles.get(position));
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		findSections();
		super.notifyDataSetChanged();
	}

}
