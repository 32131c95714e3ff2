/*
 * Shows option rows with a title and an optional image taken from a list of TextImageModel,
 * reusing inflated rows through an OptionViewHolder kept in the row's tag.
 */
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

public class SimpleTextImageAdapter extends BaseAdapter {
	
	class OptionViewHolder {
		IListTextView title;
		IListTextView description;
		ImageView imageView;
	}
	
	private static final String TAG = SimpleTextImageAdapter.class.getSimpleName();
	
	private LayoutInflater inflater;
	private ArrayList<TextImageModel> options;
	
	public SimpleTextImageAdapter(Context context, ArrayList<TextImageModel> options) {
		this.options = options;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		
		// A null list counts as zero rows, so getView is never asked for a position in it.
		return options != null?options.size():0;
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the position, not the model.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OptionViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.option_list_item, null);
			viewHolder = new OptionViewHolder();
			viewHolder.imageView = (ImageView)convertView.findViewById(R.id.option_image);
			viewHolder.title = (IListTextView) convertView.findViewById(R.id.option_title);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (OptionViewHolder) convertView.getTag();
		}
		
		TextImageModel option = options.get(position);
		
		viewHolder.title.setText(option.getTitle());
		int resourceId = option.getResourceId();
		
		// A resource id of zero or less means no image: the view is set to GONE so the title takes
		// the freed space, and a positive id makes it visible again on a recycled row.
		if(resourceId > 0){
			viewHolder.imageView.setImageResource(resourceId);
			viewHolder.imageView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imageView.setVisibility(View.GONE);
		}

		return convertView;
	}

}
