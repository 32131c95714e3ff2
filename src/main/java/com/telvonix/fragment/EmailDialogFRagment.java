/*
 * Shows a title-less dialog that asks for an email address and, when the address passes
 * validation, posts a ForgotPassWordEvent carrying it on the shared bus before closing.
 * onCreateDialog wires both buttons to this fragment, onClick tells them apart, and validate gates
 * the post; when a check fails an alert is shown and the dialog stays open.
 */
package com.telvonix.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.ForgotPassWordEvent;
import com.telvonix.lib.R;
import com.telvonix.util.UIUtils;
import com.telvonix.view.IListButton;
import com.telvonix.view.IListEditText;

public class EmailDialogFRagment extends DialogFragment implements OnClickListener {
	private IListButton sendBtn;
	private IListButton cancelBtn;
	private IListEditText emailIdTxt;

	public EmailDialogFRagment() {

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_send_email);
		dialog.show();
		emailIdTxt = (IListEditText) dialog.findViewById(R.id.txtEmail);
		sendBtn = (IListButton) dialog.findViewById(R.id.btnSend);
		cancelBtn = (IListButton) dialog.findViewById(R.id.btnCancel);
		sendBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Any click that is not the cancel button is treated as send.
		if (v.getId() == cancelBtn.getId()) {
			dismiss();
		} else {
			if(validate()){
				ForgotPassWordEvent passWordEvent = new ForgotPassWordEvent();
				passWordEvent.email = emailIdTxt.getText().toString();
				BusProvider.getBusInstance().post(passWordEvent);
				dismiss();
			}
		}

	}
	
	private boolean validate(){
		boolean status = false;
		if (emailIdTxt.getText() == null
				|| TextUtils.isEmpty(emailIdTxt.getText().toString().trim())) {
			status = false;
			UIUtils.showAlertWithOk(getActivity(), getString(R.string.enter_email));
		}else {
			if (!Patterns.EMAIL_ADDRESS.matcher(emailIdTxt.getText().toString().trim()).matches()) {
				status = false;
				UIUtils.showAlertWithOk(getActivity(), getString(R.string.enter_valid_email));
			}else{
				status = true;
			}
		}
		
		return status;
	}
	
	
}
