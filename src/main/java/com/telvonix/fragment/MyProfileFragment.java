/*
 * Shows a profile read from a JSON file in the app's private storage and lets the user edit and
 * submit it. loadData parses account.txt into the AccountInfo field and copies its values into the
 * edit fields, which start disabled. The edit menu item turns on edit mode, enabling the fields
 * and showing save, and also makes getMenuResourceId return 0. Pressing save runs validate and,
 * only if it passes, posts an UpdateProfileEvent built from the field contents and the stored
 * userId.
 */
package com.telvonix.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.UpdateProfileEvent;
import com.telvonix.lib.R;
import com.telvonix.model.AccountInfo;
import com.telvonix.util.Constants;
import com.telvonix.util.FontManager;
import com.telvonix.util.UIUtils;
import com.telvonix.view.IListButton;
import com.telvonix.view.IListEditText;
import com.telvonix.weblayer.LLIParser;
import com.telvonix.weblayer.Security;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.json.JSONObject;

public class MyProfileFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = MyProfileFragment.class.getSimpleName();
	IListButton buyButton;
	IListEditText userNameField;
	IListEditText firstNameField;
	IListEditText lastNameField;
	IListEditText emailField;
	IListButton submitButton;
	IListEditText passwordField;
	/**
	 * Holds the values loaded from account.txt; validate and sendUpdateProfileEvent compare the
	 * password field against its stored password, so it keeps the file's values while the user
	 * edits.
	 */
	AccountInfo info = new AccountInfo();
	private boolean editMode;

	@Override
	public int getMenuResourceId() {
		// Once editMode is true this returns 0, so after invalidateOptionsMenu the profile menu
		// resource is no longer supplied.
		return editMode ? 0 : R.menu.menu_myprofile;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_my_profile, container,
				false);
		userNameField = (IListEditText) view
				.findViewById(R.id.profile_user_name);
		firstNameField = (IListEditText) view
				.findViewById(R.id.profileFirstName);
		lastNameField = (IListEditText) view
				.findViewById(R.id.profile_last_name);
		passwordField = (IListEditText) view.findViewById(R.id.profile_password);
		emailField = (IListEditText) view.findViewById(R.id.profile_email);
		submitButton = (IListButton) view.findViewById(R.id.profile_save);
		buyButton = (IListButton) view.findViewById(R.id.inapp_purchase);
		buyButton.setOnClickListener(this);


		Typeface fontType = FontManager.getIListTypeface2();
		submitButton.setTypeface(fontType);
		submitButton.setOnClickListener(this);
		// Fields start read-only; onOptionItemSelected is the only place that switches them to
		// editable.
		editMode = false;
		switchEditMode(editMode);
		// The purchase button gets a click listener but is hidden here, and onClick reacts only to
		// submitButton.
		buyButton.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading waits for onActivityCreated because it needs getActivity() to open the file and
		// the fields found in onCreateView.
		loadData();
	}

	private void loadData() {
		LLIParser parser = new LLIParser(){
			@Override
			public void parse(InputStream is) throws Exception {
				// The whole stream is read into one string and parsed as a JSON object; fillModel
				// copies it into info, which the lines after parse read back.
				JSONObject profileObject=new JSONObject(inputStreamToString(is));
				if(profileObject!=null){
					fillModel(profileObject,info);
				}
			}
		};
		try {
			// openFileInput reads from the app's private files directory; if account.txt is absent
			// the FileNotFoundException is printed and the fields keep their current text.
			InputStream inputStream=getActivity().openFileInput("account.txt");
			parser.parse(inputStream);
			userNameField.setText(info.getStringValue("userName"));
			// First and last name fall back to an empty string when missing; the other fields use
			// the one-argument getter.
			firstNameField.setText(info.getStringValue("firstName",""));
			lastNameField.setText(info.getStringValue("lastName",""));
			passwordField.setText(info.getStringValue("password"));
			emailField.setText(info.getStringValue("email"));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reload() {
	}

	@Override
	public void onMenuInflated(Menu menu) {

	}
	
	@Override
	public boolean onOptionItemSelected(MenuItem item) {
		int id=item.getItemId();
		if(id==R.id.edit) {
			editMode = true;
			switchEditMode(editMode);
			getActivity().invalidateOptionsMenu();
		}
		return false;
	}

	public void switchEditMode(boolean enabled){
		userNameField.setEnabled(enabled);
		firstNameField.setEnabled(enabled);
		lastNameField.setEnabled(enabled);
		emailField.setEnabled(enabled);
		passwordField.setEnabled(enabled);

		// The user name field is made non-focusable in both modes, so enabling it does not let it
		// take focus.
		userNameField.setFocusable(false);
		// Save is hidden first and shown again only when enabled, so leaving edit mode also hides
		// it.
		submitButton.setVisibility(View.GONE);
		if(enabled)
			submitButton.setVisibility(View.VISIBLE);

	}

	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean visible) {
		
	}

	@Override
	public void onClick(View v) {
		if(v == submitButton) {
			// The event goes out only when validate returns true; each failing check has already
			// shown its own alert.
			if(validate())
			sendUpdateProfileEvent();
		}
	}


	private void  sendUpdateProfileEvent(){
		UpdateProfileEvent updateProfileEvent=new UpdateProfileEvent();
		updateProfileEvent.emailId=emailField.getText().toString();
		updateProfileEvent.firstName=firstNameField.getText().toString();
		updateProfileEvent.lastName=lastNameField.getText().toString();
		String currrentPassword=passwordField.getText().toString();
		// account.txt keeps the password's md5, so an unchanged field holds it already.
		updateProfileEvent.password=currrentPassword.equals(info.getStringValue("password")) ? currrentPassword : Security.md5(currrentPassword);
		updateProfileEvent.userId= info.getStringValue("userId");
		updateProfileEvent.userName=userNameField.getText().toString();
		BusProvider.getBusInstance().post(updateProfileEvent);
	}
	private boolean validate(){
		// Checks run in a fixed order and stop at the first failure, which shows an alert and
		// leaves valid false: first name length, last name length, user name present and within
		// limits, password present and not blank, password length if changed, then email present
		// and well formed. valid becomes true only at the end of that chain.
		boolean valid=false;
		if (firstNameField.getText()!=null && firstNameField.getText().toString().length()>Constants.NameLength.LENGTH_INPUT_NAME_MAX) {
			UIUtils.showAlertWithOk(getActivity(), "" + getString(R.string.first_name)+
					" " + getString(R.string.should_not_exceed) + " 15 " + getString(R.string.characters));
		}
		else if (lastNameField.getText() != null && lastNameField.getText().toString().length()>Constants.NameLength.LENGTH_INPUT_NAME_MAX) {
			UIUtils.showAlertWithOk(getActivity(), "" + getString(R.string.last_name)+" " + getString(R.string.should_not_exceed) + " 15 " + getString(R.string.characters));
		}
				else  if(userNameField.getText()!=null && !TextUtils.isEmpty(userNameField.getText().toString().trim())){
					if(userNameField.getText().toString().length()<Constants.NameLength.LENGTH_USERNAME_MIN){
						UIUtils.showAlertWithOk(getActivity(),getString(R.string.user_name)+" "+getString(R.string.should_be_atleast)+" 4 "+getString(R.string.characters));
					}else if(userNameField.getText().toString().length()>Constants.NameLength.LENGTH_USERNAME_MAX){
						UIUtils.showAlertWithOk(getActivity(),getString(R.string.user_name)+" "+getString(R.string.should_not_exceed)+" 15 "+getString(R.string.characters));
					}else if(passwordField.getText()!=null && !TextUtils.isEmpty(passwordField.getText().toString())){
						// A password of only spaces passes the isEmpty test above but trims to
						// length 0, so it is rejected here.
						if(passwordField.getText()!=null && passwordField.getText().toString().trim().length()==0){
							UIUtils.showAlertWithOk(getActivity(), getString(R.string.invalid_password));
						}else {
							String oldPassWord=info.getStringValue("password");
							String currrentPassword=passwordField.getText().toString();

							// Length limits apply only when the field no longer equals the stored
							// value; an unchanged password skips straight to the email checks.
							if (!oldPassWord.equals(currrentPassword)){ //if password is changed
								if(passwordField.getText().toString().length()<Constants.NameLength.LENGTH_PASSWORD_MIN){
									UIUtils.showAlertWithOk(getActivity(),getString(R.string.password)+" "+getString(R.string.should_be_atleast)+" 6 "+getString(R.string.characters));
									return valid;
								}else if(passwordField.getText().toString().trim().length()>Constants.NameLength.LENGTH_PASSWORD_MAX){
									UIUtils.showAlertWithOk(getActivity(),getString(R.string.password)+" "+getString(R.string.should_not_exceed)+" 15");
									return valid;
								}
							}
							if(emailField.getText()!=null && !TextUtils.isEmpty(emailField.getText().toString().trim())){
								// The trimmed email is matched against Android's
								// Patterns.EMAIL_ADDRESS; an empty or blank field gets the
								// enter-email alert instead.
								if(!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()){
									UIUtils.showAlertWithOk(getActivity(), getString(R.string.enter_valid_email));
								}else{
									valid=true;
								}
							}else{
								UIUtils.showAlertWithOk(getActivity(), getString(R.string.enter_email));
							}
						}
					}else{
						UIUtils.showAlertWithOk(getActivity(), getString(R.string.enter_password));
					}
		} else{
			UIUtils.showAlertWithOk(getActivity(), getString(R.string.enter_user_name));
		}
		return valid;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG,"onActivityResult fragment");
		super.onActivityResult(requestCode, resultCode, data);
	}
}
