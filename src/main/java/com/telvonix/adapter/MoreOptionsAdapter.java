/*
 * Lists option rows, each built from a TextImageModel title and optional icon, with an optional
 * section header above a row. Callers register headers by row index through setSectionHeaderAt,
 * which stores them in a SparseArray. getView asks hasSectionHeader and shows or hides the row's
 * header area to match. Rows reuse a recycled view's holder from its tag.
 */
package com.telvonix.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telvonix.lib.R;
import com.telvonix.model.TextImageModel;
import com.telvonix.view.IListTextView;

import java.util.ArrayList;

public class MoreOptionsAdapter extends BaseAdapter {

	private static final String TAG = MoreOptionsAdapter.class.getSimpleName();
	private ArrayList<TextImageModel> mOptions;
	private LayoutInflater mInflater;
	private SparseArray<String> mSectionHeader = new SparseArray<String>();

	public MoreOptionsAdapter(Context context,
			ArrayList<TextImageModel> optionlist) {

		this.mOptions = optionlist;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mOptions != null ? mOptions.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the TextImageModel.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		boolean showheader = hasSectionHeader(position);
		OptionViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.more_options_list_item,
					null);

			holder = new OptionViewHolder();
			holder.mImageView = (ImageView) convertView
					.findViewById(R.id.optionImage);
			holder.mTitle = (IListTextView) convertView
					.findViewById(R.id.txt_more_option_title);
			holder.mSectionTitle = (IListTextView) convertView
					.findViewById(R.id.txt_more_option_section_title);

			convertView.setTag(holder);
		} else {
			holder = (OptionViewHolder) convertView.getTag();
		}

		TextImageModel option = mOptions.get(position);

		holder.mTitle.setText(option.getTitle());
		// The header text is set on every row, using an empty string when none is registered, so a
		// recycled row drops any earlier header title.
		holder.mSectionTitle.setText(mSectionHeader.get(position, ""));
		if (showheader) {
			// The header area is looked up by id on each call, because the holder keeps only its
			// title view.
			convertView.findViewById(R.id.section_header).setVisibility(
					View.VISIBLE);
		} else {
			convertView.findViewById(R.id.section_header).setVisibility(
					View.GONE);

		}
		int imageResourceId = option.getResourceId();
		// Resource id 0 means no icon, and the image view is left unchanged.
		if (imageResourceId != 0) {
			holder.mImageView.setImageResource(imageResourceId);
		}
		return convertView;
	}

	public boolean hasSectionHeader(int position) {
		return mSectionHeader.get(position) != null;
	}

	/**
	 * Registering the same row again replaces its title. A row at or beyond getCount is stored but
	 * never drawn.
	 */
	public void setSectionHeaderAt(int row, String title) {
		mSectionHeader.put(row, title);
	}

	class OptionViewHolder {
		ImageView mImageView;
		IListTextView mTitle;
		IListTextView mSectionTitle;
	}
}
