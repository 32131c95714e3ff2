/*
 * Fills a ListView with the user's lists. Each row shows a name, an optional description, the
 * modified date and time, and an item count looked up by list id in the count map. Each row also
 * shows an image whose source comes from DataHelper's listImageMap. Remote URLs are handed to
 * ImageLoader's network path, other strings are treated as file paths, and rows with no entry show
 * the app logo. Rows reuse a view holder kept in the view's tag.
 */
package com.telvonix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telvonix.lib.R;
import com.telvonix.model.DBObject;
import com.telvonix.model.List;
import com.telvonix.util.DataHelper;
import com.telvonix.util.FontManager;
import com.telvonix.util.ImageLoader;
import com.telvonix.util.Log;
import com.telvonix.util.StringUtil;
import com.telvonix.view.IListTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryListAdapter extends BaseAdapter {
	
	private static final String TAG = CategoryListAdapter.class.getSimpleName();
	
	/**
	 * Typed as DBObject, but getView casts each entry to the List model, so every element must be
	 * a List.
	 */
	private ArrayList<DBObject> lists;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private Context context;
	/**
	 * Keyed by list id as a decimal string; the value is the text shown as the count.
	 */
	private HashMap<String, String> countMap = null;
	
	public CategoryListAdapter(Context context, ArrayList<DBObject> lists, HashMap<String, String> countmap) {
		this.inflater = LayoutInflater.from(context);
		this.lists = lists;
		imageLoader = new ImageLoader(context);
		this.context = context;
		countMap = countmap;
	}
	
	/**
	 * Swaps both data sources without notifying; callers must call notifyDataSetChanged for
	 * visible rows to refresh.
	 */
	public void resetData(ArrayList<DBObject> lists, HashMap<String, String> countmap) {
		this.lists = lists;
		countMap = countmap;
	}
	
	@Override
	public int getCount() {
		// A null list reads as empty.
		return lists != null ? lists.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View vi, ViewGroup parent) {
		CategoryViewHolder holder;

		if (vi == null) {
			vi = inflater.inflate(R.layout.category_list_item, null);
			holder = new CategoryViewHolder();
			holder.groupTitle = (IListTextView) vi.findViewById(R.id.txtGroupItem);
			holder.countTxt = (IListTextView) vi.findViewById(R.id.txtCount);
			holder.descriptionTxt = (IListTextView) vi.findViewById(R.id.txtDescrption);
			holder.dateTxt = (IListTextView) vi.findViewById(R.id.txtDate);
			holder.groupTitle.setTypeface(FontManager.getIListTypeface1());
			holder.timeTxt = (IListTextView) vi.findViewById(R.id.txtTime);
			holder.productImage = (ImageView) vi.findViewById(R.id.productImage);
			holder.descriptionTxt.setTypeface(FontManager.getIListTypeface5());
			holder.dateTxt.setTypeface(FontManager.getIListTypeface1());
			holder.timeTxt.setTypeface(FontManager.getIListTypeface1());
			vi.setTag(holder);
		} else {
			holder = (CategoryViewHolder) vi.getTag();
		}

		List list = (List) lists.get(position);
		// Converts the id to the string form used as the map key, e.g. id 12 becomes "12".
		String listId = ""+list.getId();
		String count = countMap.get(listId);
		if(count != null) {
			holder.countTxt.setText(count);
		} else {
			holder.countTxt.setText("0");
		}
		
		// Visibility is reset on every bind because a recycled row may have been hidden for a
		// default list.
		holder.countTxt.setVisibility(View.VISIBLE);
		
		if(list.isDefault()) {
			// INVISIBLE rather than GONE keeps the count's space, so default rows keep the same
			// layout.
			holder.countTxt.setVisibility(View.INVISIBLE);
		}
		
		holder.groupTitle.setText(list.getName());
		holder.descriptionTxt.setVisibility(View.VISIBLE);
		if(!TextUtils.isEmpty(list.getDescription())) {
			holder.descriptionTxt.setText(list.getDescription());
		} else {
			// GONE collapses the description, so rows without one take less height.
			holder.descriptionTxt.setVisibility(View.GONE);
		}
		String modifiedDate = list.getModifiedDate();
		if (modifiedDate != null) {
			holder.dateTxt.setText(StringUtil.convertDate(modifiedDate));
			holder.timeTxt.setText(StringUtil.convertTime(modifiedDate));
		} else {
			// Blank texts clear any date and time left from a recycled row.
			holder.dateTxt.setText("");
			holder.timeTxt.setText("");
		}
		int imgResourceId = R.drawable.ic_logo;
		String imageUrl = DataHelper.getInstance().listImageMap.get(listId);
		// The logo's intrinsic size sets the size of loaded images, 5 px smaller in each
		// dimension; a 96×96 logo gives 91×91.
		Drawable drawable = context.getResources().getDrawable(R.drawable.ic_logo);
		int imageHeight = drawable.getIntrinsicHeight();
		int imageWidth = drawable.getIntrinsicWidth();
		if (!TextUtils.isEmpty(imageUrl)) {
			// This is a substring check, so any string containing http: or https: anywhere is
			// loaded over the network.
			if (imageUrl.contains("http:") || imageUrl.contains("https:")) {
				holder.productImage.setTag(imageUrl);
				// Height is passed first here, while loadImageFromFile below takes width first.
				imageLoader.scaleWidhHeight(imageHeight - 5, imageWidth - 5);
				imageLoader.displayImage(imageUrl, holder.productImage, true, true);
			} else {
				Log.i(TAG, "Image-->" + imageUrl);
				imageLoader.loadImageFromFile(holder.productImage, imageUrl, imageWidth - 5, imageHeight - 5);
			}
		} else if (imgResourceId != 0) {
			holder.productImage.setImageResource(imgResourceId);
		}
		return vi;
	}
	
	class CategoryViewHolder {
		IListTextView groupTitle, dateTxt, timeTxt, countTxt, descriptionTxt;
		ImageView productImage;
	}

}
