/*
 * Offers a title-less list of image sources, one row per string in the add_image_options array,
 * and posts an ImageEvent naming the chosen source before closing. onCreateDialog creates the list
 * view, and onActivityCreated, which the framework calls after it, fills the adapter; the row
 * position decides the event type.
 */
package com.telvonix.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.telvonix.adapter.SimpleTextImageAdapter;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.ImageEvent;
import com.telvonix.lib.R;
import com.telvonix.model.TextImageModel;

import java.util.ArrayList;

public class ImagePickerDialogFragment extends DialogFragment implements OnItemClickListener{

	private ListView actionList;
	private SimpleTextImageAdapter menuActionAdapter;
	private ArrayList<TextImageModel> menuActionList;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_add_product);

		actionList = (ListView) dialog.findViewById(R.id.listMenuAction);
		actionList.setOnItemClickListener(this);
		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		menuActionList = new ArrayList<TextImageModel>();
		loadData();
		menuActionAdapter = new SimpleTextImageAdapter(getActivity(), menuActionList);
		actionList.setAdapter(menuActionAdapter);
	}

	@SuppressLint("Recycle")
	private void loadData() {
		// Rows carry titles only; no image is set on the TextImageModel.
		String[] imageOptionTitle = getResources().getStringArray(R.array.add_image_options);

		for (int i = 0; i < imageOptionTitle.length; i++) {
			TextImageModel imageOption = new TextImageModel();
			imageOption.setTitle(imageOptionTitle[i]);
			menuActionList.add(imageOption);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		ImageEvent event = new ImageEvent();
		// Every event from this dialog carries accessType 4, whichever source is picked.
		event.accessType = 4;
		// Position 0 asks for the camera and 1 for the gallery; any later row posts nothing and
		// leaves the dialog open.
		switch (position) {
		case 0:
			event.type = ImageEvent.PHOTO_FROM_CAMERA;
			BusProvider.getBusInstance().post(event);
			dismiss();
			break;
		case 1:
			event.type = ImageEvent.PHOTO_FROM_GALLERY;
			BusProvider.getBusInstance().post(event);
			dismiss();
			break;
		}
	}
}
