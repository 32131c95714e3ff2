/*
 * Screen for adding a user to share with, hosted by ShareActivity. The email can be typed, or
 * filled from contacts: the contacts button posts ACTIVITY_GET_EMAIL on the bus, and reload copies
 * ShareActivity.emailString into the field. Saving from the menu maps the checked radio button to
 * a permission and validates the email. It then appends a UserModel to ShareActivity.userList and
 * pops this fragment.
 */
package com.telvonix.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telvonix.activity.BaseFragmentActivity;
import com.telvonix.activity.ShareActivity;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.LoadActivityEvent;
import com.telvonix.lib.R;
import com.telvonix.model.UserModel;
import com.telvonix.util.UIUtils;
import com.telvonix.view.IListEditText;

import java.util.ArrayList;

/**
 * Fragment to share the inventory to other user
 * 
 */
public class AddUserFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * UI
	 */
	private ImageButton emailFromContactBtn;
	private IListEditText emailText;
	private RadioGroup accessType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_user, container,
				false);
		emailText = (IListEditText) view.findViewById(R.id.txtEmail);
		emailFromContactBtn = (ImageButton) view.findViewById(R.id.btnContacts);
		accessType = (RadioGroup) view.findViewById(R.id.permissionTypes);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		emailFromContactBtn.setOnClickListener(this);
		((BaseFragmentActivity)getActivity()).updateTitle(getString(R.string.add_user));
	}

	@Override
	public void reload() {
		// Only a non-null emailString replaces the field, so a typed address survives a reload
		// when no contact was picked.
		String email = ((ShareActivity)getActivity()).emailString;
		if (email != null)
			emailText.setText(email);
	}

	@Override
	public int getMenuResourceId() {
		return R.menu.menu_add_user;
	}

	@Override
	public void onMenuInflated(Menu menu) {
		
	}

	@Override
	public boolean onOptionItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.save) {
			int permission;

			// The checked button is looked up through the activity's view tree rather than the
			// fragment's own view.
			RadioButton selectRadio = (RadioButton) getActivity().findViewById(
					accessType.getCheckedRadioButtonId());
			String selectedString = selectRadio.getText().toString();
			// The mapping goes by label text: option1_share gives 0, option2_share gives 1, and
			// any other label gives 2.
			if (selectedString.equals(getString(R.string.option1_share)))
				permission = 0;
			else if (selectedString.equals(getString(R.string.option2_share)))
				permission = 1;
			else
				permission = 2;

			UserModel newUser = new UserModel();

			if (validate()) {
				// The email is stored as typed, untrimmed, although validation checked the trimmed
				// text.
				newUser.setEmail(emailText.getText().toString());
				newUser.setPermission(permission);
				ArrayList<UserModel> userList = ((ShareActivity) getActivity()).userList;
				// Without a userList in the activity, the new user is dropped and the fragment
				// stays open.
				if (userList != null) {
					userList.add(newUser);
					((ShareActivity) getActivity()).popUpFragment();
				}
			}
			// Save is reported as handled even when validation fails, so the menu event goes no
			// further.
			handled = true;
		}

		return handled;
	}

	/**
	 * Validate the email
	 * @return boolean check value
	 */
	private boolean validate() {
		boolean validate = false;
		// Blank or whitespace-only input shows the enter_email alert. Otherwise the trimmed text
		// must match Patterns.EMAIL_ADDRESS, or enter_valid_email is shown.
		if (emailText.getText() == null || TextUtils.isEmpty(emailText.getText().toString().trim())) {
			UIUtils.showAlertWithOk(getActivity(), getString(R.string.enter_email));
		} else {
			boolean validEmail = Patterns.EMAIL_ADDRESS.matcher(emailText.getText().toString().trim()).matches();
			if (!validEmail) {
				UIUtils.showAlertWithOk(getActivity(), getString(R.string.enter_valid_email));
			} else {
				validate = true;
			}
		}
		return validate;
	}
	
	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean isDrawerOpen) {
		
	}

	@Override
	public void onClick(View v) {
		if (v == emailFromContactBtn) {
			LoadActivityEvent event = new LoadActivityEvent();
			event.activity = LoadActivityEvent.ACTIVITY_GET_EMAIL;
			BusProvider.getBusInstance().post(event);
		}
	}
}
