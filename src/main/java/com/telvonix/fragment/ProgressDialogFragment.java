/*
 * Wraps an indeterminate ProgressDialog in a platform DialogFragment and passes a user's cancel on
 * to an optional public listener.
 */
package com.telvonix.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A spinner shown while a request runs. It is a platform DialogFragment, because its callers show
 * it with Activity.getFragmentManager().
 */
public class ProgressDialogFragment extends DialogFragment {

	/**
	 * Told when the user cancels the dialog, for example with back.
	 */
	public DialogInterface.OnCancelListener oncancelListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Built anew on each onCreateDialog call with no message set, so it shows only the
		// spinner.
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Super runs first. When no listener is set, a cancel only dismisses the dialog.
		super.onCancel(dialog);
		if (oncancelListener != null) {
			oncancelListener.onCancel(dialog);
		}
	}
}
