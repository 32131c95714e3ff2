/*
 * Collects a new account's user name, email and password, checks them, and posts them as a
 * RegisterEvent on the event bus. The layout is inflated in onCreateView, but its views are bound
 * in onActivityCreated, where getView() is available. That same step builds the terms line, whose
 * second part opens the terms screen, and fills demo values in mock mode. Submit runs validate and
 * posts only when it returns true.
 */
package com.telvonix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telvonix.activity.TermsActicity;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.RegisterEvent;
import com.telvonix.lib.R;
import com.telvonix.util.Constants;
import com.telvonix.util.IListProperties;
import com.telvonix.util.UIUtils;
import com.telvonix.view.IListButton;
import com.telvonix.view.IListEditText;
import com.telvonix.view.IListTextView;

public class RegisterFragment extends BaseFragment implements View.OnClickListener{
	private static final String TAG = RegisterFragment.class.getSimpleName();
	

	private IListEditText userNameTxt;
	private IListEditText passwordTxt;
	private IListEditText rePasswordTxt;
	private IListEditText emailIdTxt;

	private IListTextView termsTxt;
	private IListButton submitButton;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_register, container,false);
	}

	@Override
	public void reload() {
		
	}

	@Override
	public int getMenuResourceId() {
		return 0;
	}

	@Override
	public void onMenuInflated(Menu menu) {
		
	}

	@Override
	public boolean onOptionItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean opened) {
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		userNameTxt = (IListEditText) getView().findViewById(R.id.userName);
		passwordTxt = (IListEditText)getView().findViewById(R.id.password);
		rePasswordTxt = (IListEditText)getView().findViewById(R.id.rePassword);
		emailIdTxt = (IListEditText) getView().findViewById(R.id.email);
		termsTxt = (IListTextView) getView().findViewById(R.id.terms);
		submitButton = (IListButton) getView().findViewById(R.id.register);
		
		
		// The intro text is tinted over its whole length; the terms text gets a clickable span
		// instead, and LinkMovementMethod is what lets that span receive taps.
		SpannableString ss1=  new SpannableString(getString(R.string.tapping_register));
        SpannableString ss2=  new SpannableString(getString(R.string.terms_conditions));

        ss1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_link)), 0, ss1.length(), 0);
        ss2.setSpan(new MyClickableSpan(), 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsTxt.setText(TextUtils.concat(ss1," ",ss2));
        termsTxt.setMovementMethod(LinkMovementMethod.getInstance());
		
        submitButton.setOnClickListener(this);

		// Runs last, after the fields are bound, since it writes into them.
		loadMockData();
	}
	private void loadMockData() {
		if(IListProperties.mockmode)
		{
			userNameTxt.setText("demouser");
			passwordTxt.setText("demouser");
			rePasswordTxt.setText("demouser");
			emailIdTxt.setText("demouser@mail.example");
		}
	}

	@Override
	public void onClick(View v) {
		// Only the submit button is handled; this listener is set on nothing else here.
		if(v == submitButton) {
			if(validate()) {
				sendRegisterEvent();
			}
		} 
		
	}

	/**
	 * Checks fields in a fixed order (user name, email, password, confirmation) and stops at the
	 * first failure with a single alert; it returns true only when every check passes.
	 */
	private boolean validate() {
	
		boolean isvalidate=false;
		// Emptiness is tested on the trimmed name, but the length bounds measure the untrimmed
		// text, so "ab  " counts as four characters.
		if(userNameTxt.getText() != null && !TextUtils.isEmpty(userNameTxt.getText().toString().trim())) {
				if(userNameTxt.getText().toString().length() < Constants.NameLength.LENGTH_USERNAME_MIN) {
					UIUtils.showAlertWithOk(getActivity(),
							getString(R.string.user_name) + " "	+ getString(R.string.should_be_atleast) + " 4 "
									+ getString(R.string.characters));
				}else if(userNameTxt.getText().toString().length() > Constants.NameLength.LENGTH_USERNAME_MAX) {
					UIUtils.showAlertWithOk(getActivity(),
							getString(R.string.user_name) + " "	+ getString(R.string.should_not_exceed) + " 15 "
									+ getString(R.string.characters));
				}
				
				else if(emailIdTxt.getText() != null && !TextUtils.isEmpty(emailIdTxt.getText().toString().trim())) {
					// The email is trimmed before it is matched against Patterns.EMAIL_ADDRESS.
					if(!Patterns.EMAIL_ADDRESS.matcher(emailIdTxt.getText().toString().trim()).matches()) {
						UIUtils.showAlertWithOk(getActivity(),
								getString(R.string.enter_valid_email));
					} else
					
						 if(passwordTxt.getText() != null && !TextUtils.isEmpty(passwordTxt.getText().toString()))
						{
							// A password of only spaces passes the isEmpty test above but trims to
							// length zero here, so "      " gets the invalid-password alert before
							// any length check.
							if(passwordTxt.getText() != null && passwordTxt.getText().toString().trim().length() == 0) {
								UIUtils.showAlertWithOk(getActivity(), getString(R.string.invalid_password));
							}else if(passwordTxt.getText().toString().length() < Constants.NameLength.LENGTH_PASSWORD_MIN) {
								UIUtils.showAlertWithOk(getActivity(),
										getString(R.string.password)+" "+getString(R.string.should_be_atleast)+" 6 "+getString(R.string.characters));
							}else if(passwordTxt.getText().toString().trim().length() > Constants.NameLength.LENGTH_PASSWORD_MAX) {
								UIUtils.showAlertWithOk(getActivity(),
										getString(R.string.password)+" "+getString(R.string.should_not_exceed)+" 15 "+getString(R.string.characters));
							}
							
							else {
								// The confirmation must be non-blank after trimming before it is
								// compared.
								if(rePasswordTxt.getText() != null && !TextUtils.isEmpty(rePasswordTxt.getText().toString().trim())) { 
									 // The untrimmed password is registered, so it is compared
									 // untrimmed: "secret1 " does not match "secret1".
									 String password = passwordTxt.getText().toString();
									 String rePassword = rePasswordTxt.getText().toString();
							    	 if(!password.equals(rePassword)){
							    		 UIUtils.showAlertWithOk(getActivity(), getString(R.string.password_doesnt_match));
							         } else {
							        	 isvalidate = true;
							         }
							   } else {
							    	 UIUtils.showAlertWithOk(getActivity(), getString(R.string.enter_confirm_password));
							     }
							}
						} else {
							
						UIUtils.showAlertWithOk(getActivity(), getString(R.string.enter_password));
						}
			}else {
				UIUtils.showAlertWithOk(getActivity(), getString(R.string.enter_email));
				}
		}else {
			UIUtils.showAlertWithOk(getActivity(), getString(R.string.enter_user_name));
		}
	

		return isvalidate;
	}

	/**
	 * Posting hands the values to whichever subscriber listens for RegisterEvent; nothing here
	 * waits for a reply.
	 */
	private void sendRegisterEvent() {
		RegisterEvent event = new RegisterEvent();
		// The event carries the raw field text; the email goes trimmed, as it was checked.
		event.password = passwordTxt.getText().toString();
		event.userName = userNameTxt.getText().toString();
		event.emailId = emailIdTxt.getText().toString().trim(); 
		BusProvider.getBusInstance().post(event);
	}
	
/**
 * An inner, non-static class, so it can reach the fragment's getActivity and resources; tapping
 * the terms text opens TermsActicity.
 */
class MyClickableSpan extends ClickableSpan {
		
		@Override
    public void onClick(View textView) {
			Intent termsIntent = new Intent(getActivity(), TermsActicity.class);
			startActivity(termsIntent);
    }

    /**
     * Replaces the default link look: the terms color is used instead of the link color and the
     * underline is removed.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(getResources().getColor(R.color.terms_color));
        ds.setUnderlineText(false);
    }
	}
	
}
