/*
 * Shows images in ImageViews, looking first in a memory cache and otherwise loading from disk or
 * network on AsyncTask's shared pool. Results are posted back to the main thread. A cache key
 * joins the source with the target size and aspect flag, so one image at two sizes is cached
 * twice. The view's tag holds the source most recently asked for, and stale results are checked
 * against it. scaleWidhHeight sets the size fields that later displayImage calls read.
 */
package com.telvonix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.telvonix.weblayer.LLIClient;

import java.io.File;

/**
 * Loads images from a URL or a local file into ImageViews and keeps the decoded bitmaps in a small
 * memory cache. URLs are fetched off the main thread through LLIClient, which also keeps a copy on
 * disk.
 */
public class ImageLoader {

	private static final String TAG = ImageLoader.class.getSimpleName();

	private Context context;
	/**
	 * Bitmaps reach views only through this main-looper handler, because views may be touched only
	 * on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * sizeOf returns byte counts, so the limit is 8 MiB of pixels. For example, two 1024 by 1024
	 * ARGB_8888 bitmaps at 4 MiB each fill it, and adding a third evicts the least recently used.
	 */
	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * Both are 0 until scaleWidhHeight runs; while either is 0, a scaled request is decoded at
	 * full size.
	 */
	private int width;
	private int height;

	public ImageLoader(Context context) {
		// Only the application context is kept, so a long-lived loader does not hold an activity
		// in memory.
		this.context = context.getApplicationContext();
	}

	/**
	 * Sets the size that displayImage scales to when asked to.
	 */
	public void scaleWidhHeight(int height, int width) {
		// Height is the first argument and width the second.
		this.height = height;
		this.width = width;
	}

	public void displayImage(String url, ImageView imageView) {
		displayImage(url, imageView, false, false);
	}

	public void displayImage(String url, ImageView imageView, boolean scale) {
		displayImage(url, imageView, scale, false);
	}

	/**
	 * The image view's tag is set to the url; the loaded image is shown only if the tag is still
	 * the url by then, so a recycled row does not get an older row's image. With scale the image is
	 * resized to the size given to scaleWidhHeight, keeping its proportions when keepAspectRatio is
	 * set. An existing file path is read from disk, anything else is fetched as a URL.
	 */
	public void displayImage(final String url, final ImageView imageView, final boolean scale,
			final boolean keepAspectRatio) {
		imageView.setTag(url);
		// Copied now, so a later scaleWidhHeight call changes neither this request's scaling nor
		// its cache key.
		final int w = width;
		final int h = height;
		// For example, url "a.png" scaled to 200 by 100 with aspect kept gives "a.png#200x100a",
		// while unscaled it is just "a.png".
		final String key = scale ? url + "#" + w + "x" + h + (keepAspectRatio ? "a" : "") : url;
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Requests are not merged: two views that ask for the same uncached url each load it.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = null;
				// A url that names an existing file is decoded from disk; anything else, including
				// a path to a missing file, goes to LLIClient.
				if (new File(url).exists()) {
					bitmap = BitmapFactory.decodeFile(url);
				} else {
					Drawable drawable = LLIClient.loadImageFromURL(context, url);
					// Only a BitmapDrawable yields a bitmap; any other drawable leaves bitmap
					// null, and the load ends with a warning.
					if (drawable instanceof BitmapDrawable) {
						bitmap = ((BitmapDrawable) drawable).getBitmap();
					}
				}
				// On failure the view keeps whatever image it already shows.
				if (bitmap == null) {
					Log.w(TAG, "no image for [" + url + "]");
					return;
				}
				if (scale && w > 0 && h > 0) {
					bitmap = scaleBitmap(bitmap, w, h, keepAspectRatio);
				}
				// Cached before the tag check, so a result whose view has moved on still serves
				// later requests for the same key.
				memoryCache.put(key, bitmap);
				final Bitmap result = bitmap;
				handler.post(new Runnable() {

					@Override
					public void run() {
						// If displayImage or loadImageFromFile gave the view another source in the
						// meantime, the tag no longer matches and this result is dropped.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/**
	 * Without keepAspectRatio the bitmap is stretched to exactly w by h. With it, the smaller
	 * ratio wins: 800x400 into 200x200 gives factor min(0.25, 0.5) = 0.25, so 200x100. The max
	 * with 1 keeps a side from rounding down to 0.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, int w, int h, boolean keepAspectRatio) {
		if (keepAspectRatio) {
			float factor = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			w = Math.max(1, Math.round(bitmap.getWidth() * factor));
			h = Math.max(1, Math.round(bitmap.getHeight() * factor));
		}
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * Shows a local image file, decoded at the smallest power-of-two reduction that is still at
	 * least w by h. The path becomes the view's tag, so a URL still loading for the view is dropped.
	 */
	public void loadImageFromFile(ImageView imageView, String path, int w, int h) {
		// Unlike displayImage, this decodes on the calling thread and sets the image straight
		// away.
		imageView.setTag(path);
		String key = path + "#" + w + "x" + h;
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sampleSize = 1;
			// For example, a 4000x3000 file with w 500 and h 400: the size doubles to 2 and then
			// 4, but 3000/8 = 375 is below 400, so it stops at 4 and decodes 1000x750. If w or h
			// is 0 or less, the file is decoded at full size.
			while (w > 0 && h > 0 && options.outWidth / (sampleSize * 2) >= w
					&& options.outHeight / (sampleSize * 2) >= h) {
				sampleSize *= 2;
			}
			// Fresh options switch inJustDecodeBounds off, so this pass decodes the pixels.
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				Log.w(TAG, "can not decode [" + path + "]");
				return;
			}
			memoryCache.put(key, bitmap);
		}
		imageView.setImageBitmap(bitmap);
	}

	public void clearCache() {
		// Drops every cached bitmap; views that already show one keep it.
		memoryCache.evictAll();
	}

}
