/*
 * Shows a title-less dialog listing barcode options and routes the user's choice to either a
 * manual-entry dialog or a scanner screen. The dialog and its views are built in onCreateDialog,
 * and the list is filled in onActivityCreated, which runs later and relies on those views
 * existing. Scanner requests are not started here but posted as a LoadActivityEvent on the shared
 * bus, and the dialog dismisses itself after either choice.
 */
package com.telvonix.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvonix.activity.AddProductActivity;
import com.telvonix.adapter.SimpleTextImageAdapter;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.LoadActivityEvent;
import com.telvonix.lib.R;
import com.telvonix.model.TextImageModel;
import com.telvonix.view.IListTextView;

import java.util.ArrayList;

public class BarCodeFragment extends DialogFragment implements AdapterView.OnItemClickListener {

	private IListTextView   titleTxt;
	private ListView    actionList;
	private String titleString = "";

	private ArrayList<TextImageModel> menuActionList;
	private SimpleTextImageAdapter menuActionAdapter;


	public BarCodeFragment() { }


	/**
	 * Only stores the text; it reaches titleTxt in onActivityCreated, so this must be called
	 * before the dialog is shown to have any effect.
	 */
	public void setTitle(String title) {  titleString = title; }


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(getActivity());
		// The title feature has to be requested before setContentView, or the window rejects the
		// request.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_add_product);

		actionList = (ListView) dialog.findViewById(R.id.listMenuAction);
		actionList.setOnItemClickListener(this);
		titleTxt = (IListTextView) dialog.findViewById(R.id.text_title);

		return dialog;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// A fresh list is made on every activity creation, so loadData never appends duplicates to
		// rows from an earlier pass.
		menuActionList = new ArrayList<TextImageModel>();
		titleTxt.setText(titleString);

		loadData();
		if (menuActionList != null) {
			menuActionAdapter = new SimpleTextImageAdapter(getActivity(), menuActionList);
			actionList.setAdapter(menuActionAdapter);
		}
	}


	@SuppressLint("Recycle")
	private void loadData() {

		// Each string in barcode_options becomes one title-only row, and the array's order fixes
		// the positions that onItemClick switches on.
		String[] barcodeOptionTitle = this.getResources().getStringArray(R.array.barcode_options);

		for (int i = 0; i < barcodeOptionTitle.length; i++) {

			TextImageModel barcodeOption = new TextImageModel();
			barcodeOption.setTitle(barcodeOptionTitle[i]);

			menuActionList.add(barcodeOption);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Position 0 is manual entry and position 1 is the scanner; any further rows in the array
		// are ignored.
		switch (position) {

		case 0:
			AddNewBarcodeFragment dialog = new AddNewBarcodeFragment();
			dialog.show(getFragmentManager(), getString(R.string.enter_barcode));
			// The new dialog is shown before this one is dismissed, so the user never sees an
			// empty gap between the two.
			this.dismiss();
			
			break;

		case 1:

			// The detail-scanner target is the default, and the add-scanner target is chosen only
			// when the host activity is an AddProductActivity.
			int scannerActivity = LoadActivityEvent.ACTIVITY_SCANNER_PRODUCT_DETAIL;
			if (getActivity() instanceof AddProductActivity) {
				scannerActivity = LoadActivityEvent.ACTIVITY_SCANNER_PRODUCT_ADD;
			}
			LoadActivityEvent activityEvent = new LoadActivityEvent();
			activityEvent.activity = scannerActivity;
			BusProvider.getBusInstance().post(activityEvent);
			this.dismiss();
			
			break;

		}
	}


}
