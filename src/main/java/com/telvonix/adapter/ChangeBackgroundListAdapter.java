package com.telvonix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telvonix.lib.R;
import com.telvonix.model.TextImageModel;
import com.telvonix.view.IListTextView;

import java.util.ArrayList;

/**
 * Background choices, each row showing the background image and its title.
 */
public class ChangeBackgroundListAdapter extends BaseAdapter {

	class BackgroundViewHolder {
		IListTextView title;
		ImageView imageView;
	}

	private LayoutInflater inflater;
	private ArrayList<TextImageModel> options;

	public ChangeBackgroundListAdapter(Context context, ArrayList<TextImageModel> options) {
		this.options = options;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return options != null ? options.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BackgroundViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.change_background_list_item, parent, false);
			viewHolder = new BackgroundViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.option_image);
			viewHolder.title = (IListTextView) convertView.findViewById(R.id.option_title);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BackgroundViewHolder) convertView.getTag();
		}

		TextImageModel option = options.get(position);

		viewHolder.title.setText(option.getTitle());
		// A resource id of 0 means no image; recycled rows are cleared so they keep no old image.
		if (option.getResourceId() != 0) {
			viewHolder.imageView.setImageResource(option.getResourceId());
		} else {
			viewHolder.imageView.setImageDrawable(null);
		}

		return convertView;
	}

}
