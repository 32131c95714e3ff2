/*
 * Binds a list of ItemDetails to shop rows that show category, name, store and a first image, plus
 * a checkbox that is hidden when the adapter was built for the default list. Each row's views are
 * cached in a ShopListHolder stored as the row's tag, so recycled rows are rebound rather than
 * inflated again. Checking a box writes a purchase status of 1 or 0 to the item, then passes the
 * item and its new state to the listener given to setOnCheckBoxStateChangedListener, if there is
 * one. Images go through a single ImageLoader owned by the adapter, which callers can reach with
 * getImageLoader.
 */
package com.telvonix.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.telvonix.lib.R;
import com.telvonix.model.Image;
import com.telvonix.model.ItemDetails;
import com.telvonix.util.FontManager;
import com.telvonix.util.ImageLoader;
import com.telvonix.util.UIUtils;
import com.telvonix.view.IListTextView;

import java.io.File;
import java.util.ArrayList;

public class ShopListAdapter extends BaseAdapter {

	private static final String TAG = ShopListAdapter.class.getSimpleName();

	private Context				context;
	private ArrayList<ItemDetails>		productListItems;
	private LayoutInflater		inflater;
	private ImageLoader			imageDownloader;
	/**
	 * When true, rows keep their checkbox INVISIBLE, so it still takes up its space in the layout.
	 */
	boolean						isDefaultList		= false;
	PrepareListAdapter.OnCheckBoxStateChangedListener	onCheckBoxStateChangedListener;


	public ShopListAdapter(Context context, ArrayList<ItemDetails> productListItems, boolean isDefaultList) {
		this.productListItems = productListItems;
		this.context = context;
		this.isDefaultList = isDefaultList;

		// One loader serves every row; getView resizes it to the logo drawable's size before each
		// remote image request.
		imageDownloader = new ImageLoader(context);
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	public ImageLoader getImageLoader() {

		return imageDownloader;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ShopListHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shop_list_item, null, false);
			viewHolder = new ShopListHolder();
			viewHolder.productImage = (ImageView) convertView.findViewById(R.id.imageProduct);
			viewHolder.productCategoryTxt = (IListTextView) convertView.findViewById(R.id.txtProductCategory);
			viewHolder.productNameTxt = (IListTextView) convertView.findViewById(R.id.txtProductName);
			viewHolder.totalItemTxt = (IListTextView) convertView.findViewById(R.id.txtTotalItems);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.selectShopItem);
			// The typeface is applied only at inflation, since a recycled row keeps the holder and
			// views it was inflated with.
			viewHolder.productCategoryTxt.setTypeface(FontManager.getIListTypeface5());
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ShopListHolder) convertView.getTag();
		}

		final ItemDetails details = productListItems.get(position);

		// The checkbox tag carries the bound item, so the listener reads the item of the row it
		// fires on.
		viewHolder.checkBox.setTag(details);
		// detach the listener of a recycled row before restoring the checked state
		viewHolder.checkBox.setOnCheckedChangeListener(null);
		// Without the detach above, this call would fire the listener left from the row's previous
		// item whenever the state changes, and that listener would rewrite the previous item's
		// purchase status.
		viewHolder.checkBox.setChecked(details.isSelected());
		// check to show check box
		viewHolder.checkBox.setVisibility(View.INVISIBLE);
		if (isDefaultList == false) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
		}

		if (details != null) {

			String category = details.getValueHolder().getCategoryName();
			if (!TextUtils.isEmpty(category)) {
				viewHolder.productCategoryTxt.setText(category.trim());
			} else {
				viewHolder.productCategoryTxt.setText(context.getString(R.string.not_set));
			}

			viewHolder.productNameTxt.setText(details.getName().trim());
			String storeName = details.getValueHolder().getStoreName();
			if (!TextUtils.isEmpty(storeName)) {
				viewHolder.totalItemTxt.setText(storeName);
			} else {
				viewHolder.totalItemTxt.setText(context.getString(R.string.store));
			}

			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					ItemDetails element = (ItemDetails) buttonView.getTag();
					// Checked maps to purchase status 1 and unchecked to 0; this is written before
					// the registered listener, if any, is told.
					if (isChecked) {
						details.setPurchaseStatus(1);
					} else {
						details.setPurchaseStatus(0);
					}

					if (onCheckBoxStateChangedListener != null) {
						onCheckBoxStateChangedListener.onCheckBoxStateChanged(element, isChecked);
					}

				}

			});

			// Images are loaded onto the item before its image array is read below.
			details.loadImages();

			ArrayList<Image> imageArray = details.getValueHolder().getImageArray();
			Image imageObject = null;
			// Only the first image is shown; a null or empty array falls through to the logo.
			if(imageArray != null && !imageArray.isEmpty()){
				imageObject = imageArray.get(0);	
			}			
			if(imageObject != null){
				String imagePath = imageArray.get(0).getImageURL();
				if (!TextUtils.isEmpty(imagePath)) {
					viewHolder.productImage.setTag(imagePath);
					// set height-width of the drawable
					Drawable d = context.getResources().getDrawable(R.drawable.ic_logo);
					// The logo's intrinsic size, for example 96 by 96 pixels, is passed to
					// scaleWidhHeight as the size for the remote image.
					int height = d.getIntrinsicHeight();
					int width = d.getIntrinsicWidth();
					imageDownloader.scaleWidhHeight(height, width);
					imageDownloader.displayImage(imagePath, viewHolder.productImage, true);

				} else {
					// With no remote URL, a non-empty offline path is shown from local storage as
					// a file URI, and otherwise the logo is drawn as a bitmap.
					String offlineImagePath = imageObject.getOffLineURL();
					if (!TextUtils.isEmpty(offlineImagePath)) {
						viewHolder.productImage.setImageURI(Uri.fromFile(new File(offlineImagePath)));
					} else {
						viewHolder.productImage.setImageBitmap(UIUtils.drawableToBitmap(context.getResources()	.getDrawable(R.drawable.ic_logo)));
					}
				}
			} else {
				viewHolder.productImage
						.setImageBitmap(UIUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.ic_logo)));
			}
		}

		return convertView;
	}

	class ShopListHolder {
		ImageView	productImage;
		IListTextView	totalItemTxt;
		IListTextView	productCategoryTxt;
		IListTextView	productNameTxt;
		CheckBox	checkBox;
	}

	/**
	 * Replaces the backing list without notifying, so the view shows the new items only after
	 * notifyDataSetChanged is called.
	 */
	public void setItemArray(ArrayList<ItemDetails> productListItems) {

		this.productListItems = productListItems;
	}

	/**
	 * Passing null stops forwarding; the purchase status is still written on each check change.
	 */
	public void setOnCheckBoxStateChangedListener(PrepareListAdapter.OnCheckBoxStateChangedListener listener) {

		onCheckBoxStateChangedListener = listener;
	}

	@Override
	public int getCount() {

		return productListItems.size();
	}

	@Override
	public Object getItem(int index) {

		return productListItems.get(index);
	}

}
