/*
 * Dialog for typing a barcode by hand. OK posts an UpdateBarcodeEvent with the entered text when
 * it is not blank. Back reopens BarCodeFragment with the barcode-options title, and cancel just
 * closes. Each closing path also hides the soft keyboard, and the text field hides it when it
 * loses focus.
 */
package com.telvonix.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.UpdateBarcodeEvent;
import com.telvonix.lib.R;
import com.telvonix.util.UIUtils;
import com.telvonix.view.IListButton;
import com.telvonix.view.IListEditText;

/**
 * Add new barcode dialog to manually insert a barcode
 *
 */
public class AddNewBarcodeFragment extends DialogFragment implements
		View.OnClickListener {

	private IListEditText barcodeText;
	private IListButton okButton;
	private IListButton cancelButton;
	private ImageButton backButton;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_add_barcode);

		barcodeText = (IListEditText) dialog.findViewById(R.id.txtBarCode);
		okButton = (IListButton) dialog.findViewById(R.id.btnOk);
		cancelButton = (IListButton) dialog.findViewById(R.id.btnCancel);
		backButton = (ImageButton) dialog.findViewById(R.id.backButton);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		barcodeText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if( !hasFocus){
				    InputMethodManager imm =  (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				    // Called without arguments, isActive reports whether any view is currently
				    // active in the input method.
				    if(imm.isActive()){
				    	UIUtils.hideSoftKeyboard(getActivity());
				    }
				}
			}
		});
		return dialog;
	}

	@Override
	public void onClick(View v) {
		if (v == okButton) {
			// Blank or whitespace-only input leaves the dialog open with no message. The barcode
			// that is posted is the untrimmed text.
			if (barcodeText.getText() == null || TextUtils.isEmpty(barcodeText.getText().toString().trim())) {
				return;
			} else {
				UpdateBarcodeEvent event = new UpdateBarcodeEvent();
				event.barcode = barcodeText.getText().toString();
				BusProvider.getBusInstance().post(event);
				dismiss();
				dismissKeyBoard();
			}
		} else if (v == backButton){
			String title = getString(R.string.barcode_options);
			BarCodeFragment dialogFragment = new BarCodeFragment();
			dialogFragment.setTitle(title);
			// The options dialog is shown before this one is dismissed, and the title doubles as
			// its fragment tag.
			dialogFragment.show(getFragmentManager(), title);
			dismiss();
			dismissKeyBoard();
		} else if (v == cancelButton) {
			dismiss();
			dismissKeyBoard();
		}
	}
	
	/**
	 * Hide the softkeyboard when press a button
	 */
	private void dismissKeyBoard() {
		// isAcceptingText limits the hiding to times when an editor has input attached.
		InputMethodManager imm =  (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isAcceptingText()) {
			UIUtils.hideSoftKeyboard(getActivity());
		}
	}
}
