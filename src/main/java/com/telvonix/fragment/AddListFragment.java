/*
 * Dialog for naming a list and giving it a description, used for add, clone and edit. Callers set
 * the list, event code and title before showing it, and onCreateDialog copies those fields into
 * the views. On OK, validate runs first. Then the event code is mapped to an AddAttributeEvent
 * type, and the list, or a new one when none was set, takes the typed text. The event is posted on
 * the shared bus and the dialog closes.
 */
package com.telvonix.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.telvonix.eventbus.AddAttributeEvent;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.LoadFragmentEvent;
import com.telvonix.lib.R;
import com.telvonix.model.List;
import com.telvonix.util.Constants;
import com.telvonix.util.UIUtils;
import com.telvonix.view.IListButton;
import com.telvonix.view.IListEditText;
import com.telvonix.view.IListTextView;

/**
 * Dialog to create or edit list
 * 
 */
public class AddListFragment extends DialogFragment implements
		View.OnClickListener {

	private IListTextView titleTxt;
	private IListEditText listNameTxt;
	private IListEditText descriptionTxt;
	private IListButton okBtn;
	private IListButton cancelBtn;
	private String name = "";
	private String description = "";
	private int listEvent;
	private List list = null;
	/**
	 * This single-space default is what the title shows when setTitle is never called.
	 */
	private String title = " ";

	/**
	 * Keeps the reference and copies the name and description for prefill, so list must be
	 * non-null. onClick later updates this same object in place, so subscribers receive the
	 * caller's own instance.
	 */
	public void setList(List list) {
		this.list = list;
		this.name = this.list.getName();
		this.description = this.list.getDescription();
	}
	
	/**
	 * Expected to be FRAGMENT_ADD_LIST, FRAGMENT_CLONE_LIST or FRAGMENT_EDIT_LIST from
	 * LoadFragmentEvent. Any other value leaves event.type unassigned by this dialog.
	 */
	public void setEvent(int listEvent) {
		this.listEvent = listEvent;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_add_list);
		
		titleTxt = (IListTextView)dialog.findViewById(R.id.txtTitle);
		listNameTxt = (IListEditText)dialog.findViewById(R.id.txtListName);
		descriptionTxt = (IListEditText)dialog.findViewById(R.id.txtDescription);
		okBtn = (IListButton)dialog.findViewById(R.id.btnOk);
		cancelBtn = (IListButton)dialog.findViewById(R.id.btnCancel);
		
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		titleTxt.setText(title);
		listNameTxt.setText(name);
		descriptionTxt.setText(description);
		
		return dialog;
	}
	
	@Override
	public void onClick(View v) {
		// Buttons are matched by view id, so the two buttons need distinct ids in the layout.
		if (v.getId() == cancelBtn.getId()) {
			dismiss();
		} else if (v.getId() == okBtn.getId()){
			if (validate()) {
				AddAttributeEvent event = new AddAttributeEvent();
				// Map the list event code to the attribute event type
				if (listEvent == LoadFragmentEvent.FRAGMENT_ADD_LIST) {
					event.type = AddAttributeEvent.ATTRIBUTE_TYPE_LIST;
				} else if(listEvent == LoadFragmentEvent.FRAGMENT_CLONE_LIST) {
					event.type = AddAttributeEvent.ATTRIBUTE_TYPE_CLONE_LIST;
				} else if(listEvent == LoadFragmentEvent.FRAGMENT_EDIT_LIST) {
					event.type = AddAttributeEvent.ATTRIBUTE_TYPE_EDIT_LIST;
				}
					
				// When setList was never called, a fresh List is created to carry the entered
				// text.
				if (list == null)
					list = new List();
				
				list.setName(listNameTxt.getText().toString());
				list.setDescription(descriptionTxt.getText().toString());
				event.obj = list;
				BusProvider.getBusInstance().post(event);
				dismiss();
			}
		}
	}

	/**
	 * Validate
	 * @return boolean check
	 */
	private boolean validate() {
		boolean validate = false;
		// Checks run in order and only the first failure is alerted: an empty name, then a name
		// longer than LENGTH_LISTNAME_MAX, then a non-empty description longer than
		// LENGTH_LISTDESCRIPTION_MAX. An empty description passes.
		if (TextUtils.isEmpty(listNameTxt.getText().toString())) {
			UIUtils.showAlertWithOk(getActivity(), getString(R.string.enter) + "  " + getString(R.string.list_name));
			validate = false;
		} else {
			if (listNameTxt.getText().toString().length() > Constants.NameLength.LENGTH_LISTNAME_MAX) {
				UIUtils.showAlertWithOk(getActivity(), getString(R.string.list_name) + " "+ getString(R.string.should_not_exceed) + " 30 "+ getString(R.string.characters));
				validate = false;
			} else {
				if (!TextUtils.isEmpty(descriptionTxt.getText().toString()) && descriptionTxt.getText().toString().length() > Constants.NameLength.LENGTH_LISTDESCRIPTION_MAX) {
					UIUtils.showAlertWithOk(getActivity(), getString(R.string.description) + " " + getString(R.string.should_not_exceed) + " 160 "+ getString(R.string.characters));
					validate = false;
				} else {
					validate = true;
				}
			}
		}
		return validate;
	}
}
