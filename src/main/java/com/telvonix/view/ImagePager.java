/*
 * A horizontal image carousel: it inflates a layout holding a ViewPager, previous and next arrow
 * images and a placeholder image, and pages through an array of image URLs. An inner PagerAdapter
 * builds one ImageView per URL. It asks the listener to load the image, and if the listener
 * declines, it falls back to an offline file path taken from the Image list at the same position.
 * The listener supplies the arrow drawables and the background when the view is attached, and it
 * receives page-selected and click events. selectedIndex is shared by the page-change callback,
 * the arrow clicks and the page clicks.
 */
package com.telvonix.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvonix.lib.R;
import com.telvonix.model.Image;
import com.telvonix.util.UIUtils;

import java.io.File;
import java.util.ArrayList;

public class ImagePager extends LinearLayout implements View.OnClickListener {

	private static final String TAG = ImagePager.class.getSimpleName();

	/**
	 * displayImage returns true when the host has put imageUrl into imageView itself; on false the
	 * adapter tries the offline path. A 0 from any of the three getters keeps the layout's
	 * default.
	 */
	public interface ImagePgerListener {
		public void onPageSelected(ImagePager pager, int index);

		public void onPageClicked(ImagePager pager, int index);

		public boolean displayImage(String imagUrl, ImageView imageView);

		public int getPrevoiusButtonImageId();

		public int getNextButtonImageId();

		public int getBackgroundColorId();

	}

	private ViewPager viewPager;
	private ImageView rightArrow;
	private ImageView leftArrow;
	private ImageView tempNoImageView;
	private Context mContext;
	private String[] imageUrls = null;
	private ArrayList<Image> imageObjects;
	private ImagePagerAdapter adapter;
	/**
	 * Updated by swipes through the page-change callback and by the arrow buttons; page clicks
	 * report this value rather than the clicked view's position.
	 */
	private int selectedIndex = 0;
	private ImagePgerListener imagePagerListener;

	public ImagePager(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ImagePager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * Listener styling is read only here, so setImagePagerListener must be called before the view
	 * is attached for the background and arrow images to apply.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.i(TAG, "OnAttachedToWindow");
		if (imagePagerListener != null) {
			int backgroundColor = imagePagerListener.getBackgroundColorId();
			if (backgroundColor != 0) {
				viewPager.setBackgroundColor(backgroundColor);
			}
			int nextImage = imagePagerListener.getNextButtonImageId();
			if (nextImage != 0) {
				{
					// A missing drawable resource is only printed, so the arrow keeps the image
					// from the layout.
					try {
						Drawable drawable = getResources().getDrawable(nextImage);
						rightArrow.setImageDrawable(drawable);
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			int prevImage = imagePagerListener.getPrevoiusButtonImageId();
			if (prevImage != 0) {
				{
					try {
						Drawable drawable = getResources().getDrawable(prevImage);
						leftArrow.setImageDrawable(drawable);
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * Inflates image_pager directly into this LinearLayout and wires the arrows and placeholder to
	 * onClick. The adapter starts with no URLs, so getCount shows the placeholder and hides the
	 * arrows until URLs arrive.
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.image_pager, this, true);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		rightArrow = (ImageView) findViewById(R.id.image_next_button);
		leftArrow = (ImageView) findViewById(R.id.image_previous_button);
		tempNoImageView = (ImageView) findViewById(R.id.temp_no_imageview);
		rightArrow.setOnClickListener(this);
		leftArrow.setOnClickListener(this);
		adapter = new ImagePagerAdapter();
		viewPager.setAdapter(adapter);
		tempNoImageView.setOnClickListener(this);
		tempNoImageView.setVisibility(View.GONE);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int selectedIndex) {
				ImagePager.this.selectedIndex = selectedIndex;
				if (imagePagerListener != null) {
					imagePagerListener.onPageSelected(ImagePager.this, selectedIndex);
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Installs a fresh adapter, so every page view is built again from the current URLs and image
	 * objects.
	 */
	public void reload() {
		adapter = new ImagePagerAdapter();
		viewPager.setAdapter(adapter);
	}

	/**
	 * The array is kept by reference; either branch makes the adapter recount through getCount,
	 * which shows the placeholder for null or empty input.
	 */
	public void setImageUrls(String[] urls) {

		this.imageUrls = urls;
		if (this.imageUrls != null && imageUrls.length > 0) {
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A null list keeps the previous image objects but still notifies the adapter. Positions in
	 * this list pair with positions in the URL array.
	 */
	public void setImageObjects(ArrayList<Image> imageObjects) {
		if (imageObjects != null) {
			this.imageObjects = imageObjects;
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public ArrayList<Image> getImageObject() {
		return this.imageObjects;
	}

	public String[] getImageURLs() {
		return this.imageUrls;
	}

	/**
	 * A placeholder click reports index -1. Each arrow click moves selectedIndex by one within
	 * 0..length-1; for example, with 3 URLs and selectedIndex 2, next leaves it at 2. With no URLs
	 * set, the arrows do nothing.
	 */
	@Override
	public void onClick(View view) {
		if (view == tempNoImageView) {
			if (imagePagerListener != null)
				imagePagerListener.onPageClicked(ImagePager.this, -1);
		} else {
			if (view == rightArrow) {
				if (imageUrls == null)
					return;
				if (selectedIndex + 1 < imageUrls.length)
					selectedIndex++;
			} else if (view == leftArrow) {
				if (imageUrls == null)
					return;
				if (selectedIndex - 1 > -1)
					selectedIndex--;
			}
			viewPager.setCurrentItem(selectedIndex);
		}
	}

	/**
	 * selectedIndex follows through the page-change callback when the page actually changes.
	 */
	public void setIndex(int index){
		viewPager.setCurrentItem(index);
	}
	class ImagePagerAdapter extends PagerAdapter {

		/**
		 * Besides counting, getCount toggles visibility on each call. With no URLs the placeholder
		 * shows and the arrows turn INVISIBLE, which keeps their space; otherwise the placeholder
		 * is GONE and the arrows are visible.
		 */
		@Override
		public int getCount() {
			int count = 0;
			if (imageUrls != null)
				count = imageUrls.length;
			if (count == 0 || imageUrls == null) {
				tempNoImageView.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.INVISIBLE);
				leftArrow.setVisibility(View.INVISIBLE);
			} else {
				tempNoImageView.setVisibility(View.GONE);
				rightArrow.setVisibility(View.VISIBLE);
				leftArrow.setVisibility(View.VISIBLE);
			}
			return count;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// position is below getCount, so imageUrls is non-null here.
			final String imageUrl = imageUrls[position];
			ImageView imageView = new ImageView(mContext);
			// The logo is set first, so it stays when no listener is set or no other source
			// applies.
			imageView.setImageBitmap(UIUtils.drawableToBitmap(ImagePager.this.getResources().getDrawable(R.drawable.ic_logo)));
			if (imagePagerListener != null) {
				imageView.setTag(imageUrl);
				boolean isAvailable = imagePagerListener.displayImage(imageUrl, imageView);
				if (isAvailable == false) {
					// imageObjects is read at the same position as imageUrls; with no image object
					// there, the logo stays.
					if (imageObjects != null && position < imageObjects.size() && imageObjects.get(position) != null) {
						String imagePath = imageObjects.get(position).getOffLineURL();
						// An empty offline path puts the logo back.
						if (!TextUtils.isEmpty(imagePath)) {
							imageView.setImageURI(Uri.fromFile(new File(imagePath)));
						} else
							imageView.setImageResource(R.drawable.ic_logo);
					}
				}
			} 
			// Layout params exist only after addView, so the size is set after adding to the
			// container.
			container.addView(imageView);
			imageView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			imageView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (imagePagerListener != null) {
						imagePagerListener.onPageClicked(ImagePager.this, selectedIndex);
					}

				}
			});
			return imageView;
		}

		/**
		 * Because isViewFromObject compares by identity, the ImageView itself is the page key that
		 * is removed here.
		 */
		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView((View) object);

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

		}
	}

	public ImagePgerListener getImagePagerListener() {
		return imagePagerListener;
	}

	public void setImagePagerListener(ImagePgerListener imagePagerListener) {
		this.imagePagerListener = imagePagerListener;
	}
}
