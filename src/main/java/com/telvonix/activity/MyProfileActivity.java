/*
 * Hosts the profile editor and sends its edits to the server. An UpdateProfileEvent becomes a
 * request on the retained TaskFragment. A successful reply that carries a cookie refreshes the
 * stored session and account record, then closes the screen once the confirmation is dismissed.
 * The current fragment supplies the options menu, and the menu resource it reports decides whether
 * leaving asks for confirmation.
 */
package com.telvonix.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.UpdateProfileEvent;
import com.telvonix.fragment.IListFragment;
import com.telvonix.fragment.MyProfileFragment;
import com.telvonix.fragment.TaskFragment;
import com.telvonix.lib.R;
import com.telvonix.parseresult.AuthenticationParseresult;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.FileUtils;
import com.telvonix.util.IListProperties;
import com.telvonix.util.Log;
import com.telvonix.util.ProfileManager;
import com.telvonix.util.UIUtils;
import com.telvonix.weblayer.Response;
import com.telvonix.weblayer.WebServiceCallback;
import com.telvonix.weblayer.request.UpdateProfileRequest;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends BaseFragmentActivity implements WebServiceCallback{

	/**
	 * The fragment in R.id.container; it supplies the menu resource and receives option clicks.
	 */
	IListFragment currentFragment;
	/**
	 * The menu resource last reported by currentFragment. It is 0 until onCreateOptionsMenu runs,
	 * and showAlert compares it to decide how to leave.
	 */
	private int menuId;

	private static final String TAG = MyProfileActivity.class.getSimpleName();
	TaskFragment taskFragment;
	public static final String FRG_TRANS_WEBTASK = "webtask"; 
	/**
	 * Plain text from the latest update event, stored as entered in the account record.
	 */
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		updateTitle(getString(R.string.my_profile));

		FragmentManager fm = getSupportFragmentManager(); 
		// Reuses the fragment the manager restored after re-creation; a new MyProfileFragment is
		// added only when none exists.
		currentFragment = (IListFragment) fm.findFragmentById(R.id.container);
		if (currentFragment == null) {
			currentFragment = new MyProfileFragment();
			fm.beginTransaction()
			.add(R.id.container, (Fragment) currentFragment)
			.commit(); 
		}
		taskFragment = (TaskFragment)fm.findFragmentByTag(FRG_TRANS_WEBTASK); 

		if (taskFragment == null) {
			taskFragment = new TaskFragment(); 
			fm.beginTransaction()
			.add(taskFragment, FRG_TRANS_WEBTASK)
			.commit(); 
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		BusProvider.getBusInstance().register(this);
	}

	@Override
	protected void onDestroy() {
		try
		{
			BusProvider.getBusInstance().unregister(this);
		}
		catch(Exception e){
		}
		super.onDestroy();
	}

	@Subscribe
	public void onUpdateEvent(UpdateProfileEvent updateEvent)
	{
		UpdateProfileRequest updateProfileRequest = new UpdateProfileRequest("Update profile Request");
		updateProfileRequest.setUserId(updateEvent.userId);
		updateProfileRequest.setEmailId(updateEvent.emailId);
		updateProfileRequest.setUserName(updateEvent.userName);
		password = updateEvent.password;
		// Unlike the login flow, the password is sent as entered, without hashing.
		updateProfileRequest.setPassword(updateEvent.password);
		updateProfileRequest.setFirstName(updateEvent.firstName);
		updateProfileRequest.setLastName(updateEvent.lastName);
		updateProfileRequest.setPhone(updateEvent.phone);
		taskFragment.start(updateProfileRequest);
	}


	@Override
	public void onWebRequestCompleted(Response response) {

		String identifer = response.getIdentifier() ; 
		if ( identifer != null){ 
			Log.i(TAG, "Response received for ["+identifer+"]") ; 

			//Error Call back
			if(response.getResultCode() != 0 && response.getParseResult().getErrorDetails()!=null)                        	                                      
			{                        	                                      
				String message = response.getParseResult().getErrorDetails().getErrorTitle();
				UIUtils.showAlertWithOk(this, message);
				Log.i(TAG, "Error Message"+ message);
			}
			else
			{
				AuthenticationParseresult authenticationParseresult = (AuthenticationParseresult) response.getParseResult();
				if(authenticationParseresult!= null)          
				{
					authenticationParseresult.getInfo().logMe() ;

					String cookie = authenticationParseresult.getCookie();
					// Without a cookie nothing is saved and no confirmation appears, so the screen
					// stays open.
					if(cookie != null)
					{
						AppPreferences.getInstance(this).setStringSharedPreference("ilistcookie",cookie);
						IListProperties.cookie = cookie;
						// to be put in file.
						JSONObject jsonObject = new JSONObject(authenticationParseresult.getInfo().getDictionary());
						try {
							jsonObject.put("password", password);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						FileUtils.saveAccountInfo(this, jsonObject);
						ProfileManager.getInstance(this).updateData();
						UIUtils.showAlertWithOk(this, getString(R.string.updated_successfully),
								new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) 
							{
								finish();
							}
						});
						
					}
				}
			}
		}else{ 
			Log.w(TAG, "identifer is null");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps repeated calls from duplicating items. A fragment that reports 0
		// leaves the menu empty.
		menu.clear();
		if (currentFragment!=null) {
			menuId = currentFragment.getMenuResourceId(); 		
			if (menuId!=0) 
			{
				getMenuInflater().inflate(menuId, menu);
				currentFragment.onMenuInflated(menu);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up on the profile fragment goes through showAlert, and the item is still passed to the
		// fragment afterwards.
		if (item.getItemId() == android.R.id.home && currentFragment instanceof MyProfileFragment) 
		{
			showAlert();
		}
		if (currentFragment != null) {
			currentFragment.onOptionItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Any other fragment pops the back stack instead of closing the screen.
		if (currentFragment instanceof MyProfileFragment) {
			showAlert();
		}
		else
			getSupportFragmentManager().popBackStack();
	}

	public void showAlert() 
	{
		// When the fragment last reported menu_myprofile, the screen closes at once. Any other
		// value, including 0, asks the user to confirm discarding changes before finishing.
		if (menuId == R.menu.menu_myprofile) 
		{
			finish();
		}
		else
		{
			UIUtils.showAlertWithOkCancel(this, getString(R.string.discard_change),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					finish();
				}
			});
		}
	}
}
