/*
 * A small dialog with a title, one text field and OK/Cancel, used to enter or edit a single
 * attribute value. The caller sets the text, title, choice type and listener before the dialog is
 * shown; onCreateDialog copies the text and title into the views. OK validates the length
 * according to the choice type and, if the text passes, passes the untrimmed text to the listener
 * and closes. Cancel closes without any callback.
 */
package com.telvonix.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;

import com.telvonix.eventbus.ChoiceTypeEvent;
import com.telvonix.lib.R;
import com.telvonix.util.Constants;
import com.telvonix.util.UIUtils;
import com.telvonix.view.IListButton;
import com.telvonix.view.IListEditText;
import com.telvonix.view.IListTextView;

public class EditTextFragment extends DialogFragment implements View.OnClickListener {

	private IListEditText listNameTxt;
	private IListButton okBtn;
	private IListButton cancelBtn;
	/**
	 * name and title are read only in onCreateDialog, so setting them after the dialog is built
	 * does not change what is shown.
	 */
	private String name = "";
	private String title = "";
	OnAttributeEditedListener onAttributeEditedListener = null;
	private int choiceType;

	public void setText(String text) {
		name = text;
	}
	public void setOnAttributeEditedListener(OnAttributeEditedListener onAttributeEditedListener) {
		this.onAttributeEditedListener = onAttributeEditedListener;
	}
	public interface OnAttributeEditedListener {
		public void onAttributeEdited(String text);
	}

	/** The system calls this only when creating the layout in a dialog. */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		// Window features must be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_edit_text);

		listNameTxt = (IListEditText) dialog.findViewById(R.id.txtListName);
		okBtn = (IListButton) dialog.findViewById(R.id.btnOk);
		cancelBtn = (IListButton) dialog.findViewById(R.id.btnCancel);

		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		listNameTxt.setText(name);
		IListTextView titleTxt = (IListTextView) dialog.findViewById(R.id.txtTitle);
		titleTxt.setText(title);

		return dialog;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == cancelBtn.getId()) {
			dismiss();
		} else if (v.getId() == okBtn.getId()) {
			if (validate()) {
				// The listener is optional, and the dialog closes after valid input whether or not
				// a listener is set.
				if (onAttributeEditedListener != null) {
					onAttributeEditedListener.onAttributeEdited(listNameTxt.getText().toString());
				}
				dismiss();
			}
		}
	}

	/**
	 * The four listed choice types need at least one character after trimming; any other type has
	 * a minimum of 0, so empty text passes. Every type is limited to
	 * Constants.NameLength.LENGTH_ATTRIBUTE_MAX trimmed characters. For example, with the category
	 * type, "   " trims to length 0, which is less than 1, so the user sees an alert made of the
	 * enter text and the category label, and validation fails.
	 */
	private boolean validate() {
		int length = 0;
		int messageId = R.string.name;
		if (listNameTxt.getText().toString() != null) {
			switch (choiceType) {
				case ChoiceTypeEvent.CHOICE_TYPE_MEASURE_UNIT:
					length = 1;
					messageId = R.string.attribute_unit_type;
					break;
				case ChoiceTypeEvent.CHOICE_TYPE_PACKAGE:
					length = 1;
					messageId = R.string.attribute_package;
					break;
				case ChoiceTypeEvent.CHOICE_TYPE_CATEGORY:
					length = 1;
					messageId = R.string.attribute_category;
					break;
				case ChoiceTypeEvent.CHOICE_TYPE_BRAND:
					length = 1;
					messageId = R.string.attribute_brand;
					break;

			}
			if (listNameTxt.getText().toString().trim().length() < length) {
				UIUtils.showAlertWithOk(getActivity(), getString(R.string.enter) + " " + getString(messageId));
				return false;
			} else if (listNameTxt.getText().toString().trim().length() > Constants.NameLength.LENGTH_ATTRIBUTE_MAX) {
				UIUtils.showAlertWithOk(getActivity(), getString(messageId) + " " + getString(R.string.should_not_exceed)
						+ " " + 45 + " " + getString(R.string.characters));
				return false;
			}
		}
		return true;

	}

	public void setTitle(String string) {
		title = string;
	}
	public void setChoiceType(int selection) {
		this.choiceType = selection;
	}
}
