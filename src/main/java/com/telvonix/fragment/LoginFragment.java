/*
 * Drives the login screen: once the activity exists it binds the username, password, login,
 * register, guest and forgot-password views, fills the fields from stored preferences (or, in mock
 * mode, fixed test values), and watches window layout to hide the forgot-password link while the
 * soft keyboard takes space. Every click goes through onClick, which hands navigation to other
 * screens by posting events on the shared bus rather than switching screens itself. The global
 * layout listener is added in onActivityCreated and removed in onDestroyView, so those two calls
 * stay paired across each view lifecycle.
 */
package com.telvonix.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.LoadActivityEvent;
import com.telvonix.eventbus.LoadFragmentEvent;
import com.telvonix.eventbus.LoginEvent;
import com.telvonix.lib.R;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.IListProperties;
import com.telvonix.util.UIUtils;
import com.telvonix.view.IListButton;
import com.telvonix.view.IListEditText;
import com.telvonix.view.IListTextView;

/**
 * 
 * Concrete class for LoginFragment. This provides all the functionality related
 * to Login Fragment
 * 
 * 
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = LoginFragment.class.getSimpleName();
	private IListEditText userNameTxt;
	private IListButton loginBtn;
	private IListButton registerButton;
	private IListButton guestUserButton;
	private IListEditText passwordTxt;
	private IListTextView forgotPasswordTxt;
	public LoginFragment() {
	}
	/**
	 * Last keyboard state seen by the layout listener; it lets the listener restore the link once,
	 * on the shown-to-hidden change, instead of on every layout pass.
	 */
	boolean isOpened = false;
	/**
	 * Kept so onDestroyView can remove the exact listener instance that was added; without this
	 * reference it could not be unregistered.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener rootLayoutListener;
	

	/**
	 * Inflates without attaching (false) because the fragment manager adds the returned view to
	 * the container itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_login, container, false);
	}

	/**
	 * View lookups happen here because getView() is only set after onCreateView returns. Order
	 * matters: loadSavedPreferences needs the fields bound, and loadMockData runs after it so mock
	 * values replace saved ones.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userNameTxt = (IListEditText) getView().findViewById(R.id.userName);
		passwordTxt = (IListEditText) getView().findViewById(R.id.password);
		// The login button's view carries the id register, while registerButton is a separate view
		// with id btn_register.
		loginBtn = (IListButton) getView().findViewById(R.id.register);
		loginBtn.setOnClickListener(this);
		registerButton = (IListButton) getView().findViewById(R.id.btn_register);
		guestUserButton = (IListButton) getView().findViewById(R.id.btn_guest);
		forgotPasswordTxt = (IListTextView) getView().findViewById(R.id.txtForgot);
		registerButton.setOnClickListener(this);
		guestUserButton.setOnClickListener(this);
		forgotPasswordTxt.setOnClickListener(this);
		loadSavedPreferences();
		loadMockData();
		setListnerToRootView();
		
	}
	
	/**
	 * Compares the whole window's height with the content view's on every layout pass; a resize
	 * for the soft keyboard makes the difference large. Example: window 1920 and content 1100 give
	 * 820, so the link is hidden; later 1920 and 1850 give 70, and the link comes back only
	 * because isOpened was true.
	 */
	public void setListnerToRootView() {
	    final View activityRootView = getActivity().getWindow().getDecorView()
	            .findViewById(android.R.id.content);
	    activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
	            rootLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
	                @Override
	                public void onGlobalLayout() {
	                    int heightDiff = activityRootView.getRootView().getHeight()
	                            - activityRootView.getHeight();
	                    // A large height difference means the soft keyboard is shown
	                    if (heightDiff > 100) {
	                    	forgotPasswordTxt.setVisibility(View.GONE);
	                        if (!isOpened) {
	                
	                        }
	                        isOpened = true;
	                    } else if (isOpened) {
	                    	// Runs only on the first pass after the keyboard closes, since
	                    	// isOpened is cleared right after.
	                    	forgotPasswordTxt.setVisibility(View.VISIBLE);
	                        isOpened = false;
	                    }
	                }
	            });
	}

	@Override
	public void onDestroyView() {
		// The root view outlives this fragment: its listener goes with the fragment's views.
		getActivity().getWindow().getDecorView().findViewById(android.R.id.content)
				.getViewTreeObserver().removeOnGlobalLayoutListener(rootLayoutListener);
		super.onDestroyView();
	}

	/**
	 * Acts only when IListProperties.mockmode is set, putting the same fixed value into both
	 * fields; otherwise the saved or empty text stays.
	 */
	private void loadMockData() {
		if (IListProperties.mockmode) {
			userNameTxt.setText("newuser1");
			passwordTxt.setText("newuser1");
		}

	}

	/**
	 * Dispatches on which view was clicked: the login branch matches by view id, the other
	 * branches by the view reference itself.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == loginBtn.getId()) {
			
			// Nothing is stored or posted when validate fails; it has already shown its alert.
			if (validate()) {
				String username = userNameTxt.getText().toString();
				
				AppPreferences appPrefrences = AppPreferences
						.getInstance(getActivity());
				// Only the username is stored, so loadSavedPreferences can prefill it next time;
				// the password field is prefilled only from a "password" preference, which this
				// class never writes.
				appPrefrences.setStringSharedPreference("username", username);
				sendLoginEvent();
			}
			
		} 
		else if (v == registerButton) {
			LoadFragmentEvent loadFragmentEvent = new LoadFragmentEvent();
			loadFragmentEvent.type = LoadFragmentEvent.FRAGMENT_REGISTER;
			// Which screen opens for registration is decided by the bus subscriber, not here.
			BusProvider.getBusInstance().post(loadFragmentEvent);
		}  else if (v == guestUserButton) {
			// Guest mode: sets the guest flag in preferences, clears the stored cookie, and sets
			// the global guest flag and a fixed user id before asking for the home activity.
			AppPreferences.getInstance(getActivity()).setBooleanSharedPreferences("guest user",true);
			AppPreferences.getInstance(getActivity()).setStringSharedPreference("ilistcookie",null);
			IListProperties.guestUser=true;
			IListProperties.userId="-999";
			LoadActivityEvent loadActivityEvent = new LoadActivityEvent();
			loadActivityEvent.activity = LoadActivityEvent.ACTIVITY_MY_HOME;
			BusProvider.getBusInstance().post(loadActivityEvent);
		}else if (v == forgotPasswordTxt) {
			EmailDialogFRagment emailDialogFRagment = new EmailDialogFRagment();				
			// The dialog is tagged with the send_email string, so the fragment manager can find it
			// by that tag.
			emailDialogFRagment.show(getFragmentManager(),getActivity().getString(R.string.send_email));
		}
	}

	/**
	 * Load saved preferences into the login fields.
	 */
	private void loadSavedPreferences() {
		AppPreferences appPrefrences = AppPreferences.getInstance(getActivity());
		String username = appPrefrences.getStringSharedPreference("username");
		String password = appPrefrences.getStringSharedPreference("password");
		// Empty or missing values leave the field as inflated, so a blank preference never clears
		// existing text.
		if (!TextUtils.isEmpty(username)) {
			userNameTxt.setText(username);
		}
		if (!TextUtils.isEmpty(password)) {
			passwordTxt.setText(password);
		}
	}
	/**
	 * Builds the event from the field text at click time, so subscribers receive exactly what
	 * validate just checked.
	 */
	private void sendLoginEvent() {
		LoginEvent loginEvent = new LoginEvent();
		loginEvent.password = passwordTxt.getText().toString();
		loginEvent.userName = userNameTxt.getText().toString();
		BusProvider.getBusInstance().post(loginEvent);
	}
	
	/**
	 * Checks the username first, then the password, stopping at the first empty one so each click
	 * shows at most one alert. Example: both empty shows only the username alert; it returns true
	 * only when both are non-empty.
	 */
	private boolean validate() {
		boolean isvalidData = false;
		if (userNameTxt.getText() == null || TextUtils.isEmpty(userNameTxt.getText().toString())) {
			UIUtils.showAlertWithOk(getActivity(), getString(R.string.enter_user_name));
		} else if (passwordTxt.getText() == null || TextUtils.isEmpty(passwordTxt.getText().toString())) {
			UIUtils.showAlertWithOk(getActivity(), getString(R.string.enter_password));
		} else {
			isvalidData = true;
		}
		return isvalidData;
	}

	@Override
	public void reload() {
	}

	@Override
	public void onMenuInflated(Menu menu) {
		
	}

	@Override
	public boolean onOptionItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean isDrawerVisible) {
		
	}

	@Override
	public int getMenuResourceId() {
		return 0;
	}

}
