package com.telvonix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvonix.lib.R;
import com.telvonix.model.Image;
import com.telvonix.util.DataHelper;
import com.telvonix.util.ImageLoader;

import java.util.ArrayList;

/**
 * Shows the images full screen, one page each, starting at the extra "position". The URLs come in
 * the extra "urls"; a page with an empty URL shows the offline file of the image at the same index
 * in DataHelper.sharedImageObjects.
 */
public class ScalableImageActivity extends Activity {

	private String[] urls;
	private ArrayList<Image> imageObjects;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_view);
		urls = (String[]) getIntent().getSerializableExtra("urls");
		imageObjects = DataHelper.getInstance().sharedImageObjects;
		imageLoader = new ImageLoader(this);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FullScreenImageAdapter());
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class FullScreenImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls == null ? 0 : urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(ScalableImageActivity.this).inflate(R.layout.scalableimage, container, false);
			ImageView imageView = (ImageView) view.findViewById(R.id.img_display);
			String url = urls[position];
			// The loader reads local files as well as URLs.
			if (TextUtils.isEmpty(url) && imageObjects != null && position < imageObjects.size()) {
				url = imageObjects.get(position).getOffLineURL();
			}
			if (!TextUtils.isEmpty(url)) {
				imageLoader.displayImage(url, imageView);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
