/*
 * Lists account options as rows of a title and an icon, inflated once per row view and reused
 * through a holder kept in the view's tag. One row is special-cased by its exact title "Scan
 * Counter": it hides the arrow and shows the count stored under the "scanCounter" key in
 * AppPreferences, which is read each time the row is drawn. Every other row shows the arrow and
 * hides the counter text.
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
import com.telvonix.util.AppPreferences;
import com.telvonix.view.IListTextView;

import java.util.ArrayList;

public class MyAccountListAdapter extends BaseAdapter {

	private static final String TAG = MyAccountListAdapter.class.getSimpleName();
	private ArrayList<TextImageModel> options;
	private LayoutInflater inflater;
	private Context context;

	public MyAccountListAdapter(Context context, ArrayList<TextImageModel> optionlist) {

		this.options = optionlist;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return options != null ? options.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the option model.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		OptionViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myacoount_list_item,
					null);

			holder = new OptionViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.optionImage);
			holder.title = (IListTextView) convertView
					.findViewById(R.id.txtAccountOption);
			holder.arrowImage=(ImageView)convertView.findViewById(R.id.arrow);
			holder.scanCounterImage=(IListTextView)convertView.findViewById(R.id.scanCounter);
			
			convertView.setTag(holder);
		} else {
			holder = (OptionViewHolder) convertView.getTag();
		}

		TextImageModel option = options.get(position);

		holder.title.setText(option.getTitle());
		int imageResourceId = option.getResourceId();
		// Id 0 means no icon and leaves the image unchanged.
		if (imageResourceId != 0) {
			holder.imageView.setImageResource(imageResourceId);
		}
		// Both branches set the visibility of the arrow and the counter, so a view recycled from
		// the counter row shows the arrow again elsewhere. The match is on the title text, so a
		// different title for that option means no counter.
		if(option.getTitle().equals("Scan Counter") ){
			int scanCount;
			AppPreferences pref=AppPreferences.getInstance(context);
			scanCount=pref.getIntSharedPreferences("scanCounter");
			holder.arrowImage.setVisibility(View.GONE);
			holder.scanCounterImage.setVisibility(View.VISIBLE);
			// Concatenating with an empty string turns the int into text, because setText with a
			// bare int would be read as a string resource id.
			holder.scanCounterImage.setText(""+scanCount);
		}
		else{
			holder.arrowImage.setVisibility(View.VISIBLE);
			holder.scanCounterImage.setVisibility(View.GONE);	
		}
		return convertView;
	}

	class OptionViewHolder {
		ImageView imageView,arrowImage;
		IListTextView scanCounterImage;
		IListTextView title;
	}
}
