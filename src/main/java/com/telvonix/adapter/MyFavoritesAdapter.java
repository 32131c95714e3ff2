/*
 * Lists favorite items with a product name, a category name and a picture. getView picks the
 * picture in this order: the first image's URL loaded through ImageLoader, then that image's
 * offline file path, then the ic_logo drawable. An item with no images goes straight to the logo.
 * Row views and holders are reused through the view tag, and a single ImageLoader created with the
 * adapter serves every row.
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

public class MyFavoritesAdapter extends BaseAdapter {

	private ArrayList<ItemDetails> arrayItems;
	private LayoutInflater inflator;
	private ImageLoader imageDownloader;
	private Context context;

	public MyFavoritesAdapter(Context context,
			ArrayList<ItemDetails> otherList) {

		this.arrayItems = otherList;
		this.inflator = LayoutInflater.from(context);
		this.imageDownloader = new ImageLoader(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return arrayItems.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FavoriteViewHolder holder;
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.favorite_list_item, null);
			holder = new FavoriteViewHolder();
			holder.productNameTxt = (IListTextView) convertView
					.findViewById(R.id.txtProductName);
			holder.categoryNameTxt = (IListTextView) convertView
					.findViewById(R.id.txtCategoryName);
			holder.productImage = (ImageView) convertView
					.findViewById(R.id.favoriteImage);
			holder.categoryNameTxt.setTypeface(FontManager.getIListTypeface5());
			convertView.setTag(holder);
		} else {
			holder = (FavoriteViewHolder) convertView.getTag();
		}

		ItemDetails itemDetails = arrayItems.get(position);

		if (itemDetails != null) {

			String categoryName = itemDetails.getValueHolder()
					.getCategoryName();
			// A null or empty category name shows the not_set string instead.
			if (!TextUtils.isEmpty(categoryName)) {
				holder.categoryNameTxt.setText(categoryName.trim());
			} else {
				holder.categoryNameTxt
						.setText(context.getString(R.string.not_set));
			}
			// Names are trimmed, so leading and trailing whitespace never reaches the row.
			holder.productNameTxt.setText(itemDetails.getName().trim());
			ArrayList<Image> imageArray = itemDetails.getValueHolder()
					.getImageArray();

			Image image = null;
			if (imageArray != null && !imageArray.isEmpty()) {
				image = imageArray.get(0);
			}

			if (image != null) {
				String imagePath = imageArray.get(0).getImageURL();
				if (!TextUtils.isEmpty(imagePath)) {
					holder.productImage.setTag(imagePath);
					// The logo drawable's intrinsic height and width are passed to scaleWidhHeight
					// before each load, so every download goes through the shared loader with the
					// same size settings.
					Drawable d = context.getResources().getDrawable(
							R.drawable.ic_logo);
					final int height=d.getIntrinsicHeight();
					final int width=d.getIntrinsicWidth();
					imageDownloader.scaleWidhHeight(height, width);
					imageDownloader.displayImage(imagePath,
							holder.productImage, true);
				} else {
					// With no URL, a locally stored copy is shown from its file path through a
					// file Uri.
					String imgPath = image.getOffLineURL();
					if (!TextUtils.isEmpty(imgPath)) {
						holder.productImage.setImageURI(Uri.fromFile(new File(
								imgPath)));
					} else {
						// Used when the first image has neither a URL nor an offline path; the
						// logo is converted to a bitmap through UIUtils.
						holder.productImage
								.setImageBitmap(UIUtils
										.drawableToBitmap(context.getResources()
												.getDrawable(
														R.drawable.ic_logo)));
					}
				}
			} else {
				// Items with a null or empty image list get the same logo.
				holder.productImage
				.setImageBitmap(UIUtils
						.drawableToBitmap(context.getResources()
								.getDrawable(
										R.drawable.ic_logo)));
			}
		}
		return convertView;
	}

	class FavoriteViewHolder {
		IListTextView productNameTxt;
		IListTextView categoryNameTxt;
		ImageView productImage;
	}

}
