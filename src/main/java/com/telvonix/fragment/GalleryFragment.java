/*
 * Shows up to five images from DataHelper's shared image list in three rows, lets the user add
 * images through ImagePickerDialogFragment and delete one through a long-press action mode, and on
 * Done writes the shared list back to the shared item. The fragment and DataHelper hold one list
 * object: onActivityCreated and reload either adopt the shared list or create one and store it
 * there, so removals here change what other screens see. imageViews is filled in the same order as
 * imageObjects, and the click handlers rely on that to map a view to its image.
 */
package com.telvonix.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.telvonix.database.DBHandler;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.ImageEvent;
import com.telvonix.eventbus.LoadFragmentEvent;
import com.telvonix.lib.R;
import com.telvonix.model.Image;
import com.telvonix.util.DataHelper;
import com.telvonix.util.ImageLoader;
import com.telvonix.util.UIUtils;
import com.dorvidex.database.DBHelper;

import java.io.File;
import java.util.ArrayList;

public class GalleryFragment extends BaseFragment implements
		OnLongClickListener, OnTouchListener, OnClickListener {
	private LinearLayout mainLayout1;
	private LinearLayout mainLayout2;
	private LinearLayout mainLayout3;
	/**
	 * Parallel to the first five entries of imageObjects; index i of both refers to the same
	 * image.
	 */
	private ArrayList<ImageView> imageViews;
	private ActionMode actionMode;
	private ImageLoader imageLoader;
	/**
	 * Read from the activity intent's itemFromDb extra; it selects how Done stores the images and
	 * is passed to the database delete.
	 */
	private boolean itemFromDb;
	private Image selectedImage;
	private ArrayList<Image> imageObjects;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_image_main, container,
				false);
		setHasOptionsMenu(true);
		mainLayout1 = (LinearLayout) view.findViewById(R.id.imageContainer1);
		mainLayout2 = (LinearLayout) view.findViewById(R.id.imageContainer2);
		mainLayout3 = (LinearLayout) view.findViewById(R.id.imageContainer3);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imageObjects = DataHelper.getInstance().sharedImageObjects;
		imageLoader = new ImageLoader(getActivity());
		imageViews = new ArrayList<ImageView>();

		if (imageObjects != null) {
			loadImages();
		} else {
			imageObjects = new ArrayList<Image>();
			DataHelper.getInstance().sharedImageObjects = imageObjects;
		}
		// getExtras must return non-null here, so the hosting activity has to be started with
		// extras.
		itemFromDb = getActivity().getIntent().getExtras()
				.getBoolean("itemFromDb");
	}

	@SuppressLint("NewApi")
	private void loadImages() {
		LayoutParams imParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		imParams.weight = 1;
		// Only the view list is cleared here; the layouts themselves are emptied by reload, so
		// calling this twice without reload would add the images again.
		imageViews.clear();
		// at most five images: two per row in the first two rows, one in the third
		for (int count = 0; count < imageObjects.size()
				&& count < 5; count++) {

			Image image = imageObjects.get(count);

			ImageView imageView = new ImageView(getActivity());
			imageView.setOnLongClickListener(this);
			imageView.setOnClickListener(this);
			imageView.setBackgroundResource(R.drawable.rectangle);

			if (count < 2) {
				mainLayout1.addView(imageView, imParams);
			} else if (count < 4) {
				mainLayout2.addView(imageView, imParams);
			} else {
				mainLayout3.addView(imageView, imParams);
				LinearLayout filler = new LinearLayout(getActivity());
				mainLayout3.addView(filler, imParams);
			}

			String imageUrl = image.getImageURL();
			// A remote URL takes priority; the local file path is used only when there is no URL,
			// and an image with neither stays an empty framed view.
			if (imageUrl != null) {
				imageLoader.displayImage(imageUrl, imageView);
			} else {

				String uriString = imageObjects.get(count).getOffLineURL();
				if (uriString != null) {
					imageView.setImageURI(Uri.fromFile(new File(uriString)));
				}
			}

			imageViews.add(imageView);
		}

	}

	/**
	 * Converts dp to px by multiplying by screen density and rounding half up: 3 dp at density 1.5
	 * gives 4.5 + 0.5 = 5 px.
	 */
	public int getPixelValue(float dps) {
		Resources resources = getActivity().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float fpixels = metrics.density * dps;
		return (int) (fpixels + 0.5f);
	}

	@Override
	public void reload() {
		imageObjects = DataHelper.getInstance().sharedImageObjects;
		mainLayout1.removeAllViews();
		mainLayout2.removeAllViews();
		mainLayout3.removeAllViews();

		if (imageObjects != null) {
			loadImages();
		} else {
			imageObjects = new ArrayList<Image>();
			DataHelper.getInstance().sharedImageObjects = imageObjects;
		}
	}

	@Override
	public int getMenuResourceId() {
		return R.menu.menu_image_main;
	}

	@Override
	public void onMenuInflated(Menu menu) {

	}

	@Override
	public boolean onOptionItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.addImage) {
			// The cap of five matches the number of slots loadImages fills.
			if (imageObjects.size() < 5) {
				ImagePickerDialogFragment addImageFragment = new ImagePickerDialogFragment();
				addImageFragment.show(getFragmentManager(), null);
			} else {
				UIUtils.showAlertWithOk(getActivity(), getString(R.string.image_limit_alert));
			}
			return true;
		}
		if (item.getItemId() == R.id.done) {
			// Items from the database take the images through their value holder, others directly.
			// This branch returns false after finishing the activity.
			if (itemFromDb) {
				DataHelper.getInstance().sharedItemObject.getValueHolder().setImageArray(DataHelper.getInstance().sharedImageObjects);
			} else {
				DataHelper.getInstance().sharedItemObject.setImageArray(DataHelper.getInstance().sharedImageObjects);
			}
			getActivity().finish();
		}
		return false;
	}

	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean shown) {

	}

	@Override
	public void setOnFragmentAttachedListener(
			BaseFragment.OnFragmentAttachedListener onFragmentAttachedListener) {

	}

	@Override
	public boolean onLongClick(View view) {

		// If the view is not found, selectedImage keeps the value from an earlier long press.
		for (int i = 0; i < imageViews.size(); i++) {
			if (view == imageViews.get(i)) {
				selectedImage = imageObjects.get(i);
			}
		}

		// The returned mode is kept so that finishActionMode can close it when an action is
		// chosen.
		actionMode = getActivity().startActionMode(new ActionModeCallback());
		return true;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		LoadFragmentEvent loadEvent = new LoadFragmentEvent();
		loadEvent.type = LoadFragmentEvent.FRAGMENT_SHOW_IMAGE;

		for (int i = 0; i < imageViews.size(); i++) {
			if (view == imageViews.get(i)) {
				loadEvent.obj = imageObjects.get(i);
			}
		}

		BusProvider.getBusInstance().post(loadEvent);
		return false;
	}

	@Override
	public void onClick(View v) {
		ImageEvent event = new ImageEvent();
		event.type = ImageEvent.TYPE_IMAGE_SELECT;
		for (int i = 0; i < imageViews.size(); i++) {
			if (v == imageViews.get(i)) {
				event.obj = imageObjects.get(i);
			}
		}
		BusProvider.getBusInstance().post(event);
	}

	public void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	class ActionModeCallback implements ActionMode.Callback {
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.menu_image_edit, menu);
			return true;
		}

		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		/**
		 * The mode is closed before acting on the item, so delete and any other choice both end
		 * it.
		 */
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			finishActionMode();
			if (item.getItemId() == R.id.delete) {
				deleteImage();
				return true;
			}
			return false;
		}

		public void onDestroyActionMode(ActionMode mode) {
		}
	}

	/**
	 * Nothing changes until the user confirms. Then the image is removed from the shared list, the
	 * rows are rebuilt, the database row is deleted with itemFromDb, and the shared item gets the
	 * shortened list.
	 */
	private void deleteImage() {
		UIUtils.showAlertWithOkCancel(getActivity(), getString(R.string.delete_image), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DataHelper.getInstance().sharedImageObjects.remove(selectedImage);
				reload();
				DBHandler.getInstance().deleteObject(selectedImage,new DBHelper(), null, itemFromDb);
				DataHelper.getInstance().sharedItemObject.setImageArray(DataHelper.getInstance().sharedImageObjects);
			}
		});
	}
}
