/*
 * Drives sign-in, registration and password recovery. Bus events from the hosted fragments become
 * web requests, which the retained TaskFragment runs, and onWebRequestCompleted routes each reply
 * by its identifier string. A successful login or registration stores the session cookie and
 * account details, then requests the default attribute set. That reply is written to the local
 * database as inserts, then updates, then deletes, before HomeActivity replaces this screen. The
 * password field carries the plain text from the latest login or registration event to the reply
 * handler, so the event must come before its reply.
 */
package com.telvonix.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.view.WindowManager;

import com.telvonix.database.DBHandler;
import com.telvonix.database.DataBaseHelper;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.ForgotPassWordEvent;
import com.telvonix.eventbus.LoadActivityEvent;
import com.telvonix.eventbus.LoadFragmentEvent;
import com.telvonix.eventbus.LoginEvent;
import com.telvonix.eventbus.RegisterEvent;
import com.telvonix.fragment.IlistError;
import com.telvonix.fragment.LoginFragment;
import com.telvonix.fragment.RegisterFragment;
import com.telvonix.fragment.TaskFragment;
import com.telvonix.lib.R;
import com.telvonix.model.Brand;
import com.telvonix.model.Category;
import com.telvonix.model.DBObject;
import com.telvonix.model.List;
import com.telvonix.model.PackageType;
import com.telvonix.model.Store;
import com.telvonix.model.UnitType;
import com.telvonix.parseresult.AttributesParseResult;
import com.telvonix.parseresult.AuthenticationParseresult;
import com.telvonix.parseresult.SingleValueParseResult;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.FileUtils;
import com.telvonix.util.IListProperties;
import com.telvonix.util.Log;
import com.telvonix.util.ProfileManager;
import com.telvonix.util.UIUtils;
import com.telvonix.weblayer.Response;
import com.telvonix.weblayer.Security;
import com.telvonix.weblayer.WebServiceCallback;
import com.telvonix.weblayer.request.AttributesRequest;
import com.telvonix.weblayer.request.ForgotPassWordRequest;
import com.telvonix.weblayer.request.LoginRequest;
import com.telvonix.weblayer.request.RegistrationRequest;
import com.dorvidex.database.DBHelper;
import com.dorvidex.database.DatabaseManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity implements WebServiceCallback 
{
	private static final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * Headless fragment that runs every web request. It is reused when the fragment manager
	 * already holds one under FRG_TRANS_WEBTASK.
	 */
	TaskFragment taskFragment;
	public static final String FRG_TRANS_WEBTASK = "webtask";
	/**
	 * Plain text entered in the latest login or registration event, read back when the
	 * authentication reply arrives.
	 */
	private String password;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every visit to this screen starts in guest mode. Only a successful login or registration
		// reply clears the flag.
		IListProperties.guestUser = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		IListProperties.loadProperties(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Only on a fresh start. After re-creation the fragment manager restores the existing
		// login form, and adding another would stack a second one in main_frame.
		if (savedInstanceState == null) 
		{
			getSupportFragmentManager().beginTransaction()
			.add(R.id.main_frame, new LoginFragment())
			.commit();
		}

		FragmentManager fm = getSupportFragmentManager(); 
		taskFragment = (TaskFragment)fm.findFragmentByTag(FRG_TRANS_WEBTASK); 

		// A new task fragment is added only when none is found under the tag, so a restored
		// instance keeps handling replies.
		if (taskFragment == null) 
		{
			taskFragment = new TaskFragment(); 
			fm.beginTransaction()
			.add(taskFragment, FRG_TRANS_WEBTASK)
			.commit(); 
		}
		
		// The shared DatabaseManager is pointed at the app's database file before any attribute
		// reply can reach insert, update or delete.
		String path = this.getApplicationContext().getDatabasePath(DataBaseHelper.DATABASE_NAME).toString();
		DatabaseManager dbManager = DatabaseManager.getInstance() ;
		dbManager.init(path);
		
		
		NotificationManager nMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Dismisses the notification posted with id 1, here and again on every resume.
		nMgr.cancel(1); 

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The @Subscribe handlers below receive events only while this activity is registered.
		BusProvider.getBusInstance().register(this);
		NotificationManager nMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(1); 

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from unregister is ignored.
		try
		{
			BusProvider.getBusInstance().unregister(this);
		}
		catch(Exception e)
		{
		}
	}
	
	@Override
	public void onBackPressed() 
	{			
		// On the registration form, Back returns to the login form. Anywhere else it asks before
		// leaving, and confirming clears the stored ilistcookie preference before finishing.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_frame);
		if (fragment instanceof RegisterFragment) 
		{
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.main_frame, new LoginFragment())
			.commit();
		}
		else
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);  
			alert.setMessage(getString(R.string.exit_app));  
			alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
			{  
				public void onClick(DialogInterface dialog, int whichButton)  
				{  
					 AppPreferences.getInstance(LoginActivity.this).setStringSharedPreference("ilistcookie",null);
					finish();
				}  
			});  
			alert.setNegativeButton(getString(R.string.cancel), null);  
			alert.show();  
		}
	}
	
	@Subscribe
	public void onLoadActivityEvent(LoadActivityEvent activityEvent)
	{
		// Only the home-activity code starts the attribute download; other activity codes are
		// ignored.
		if (activityEvent.activity==LoadActivityEvent.ACTIVITY_MY_HOME) {
			loadDefaultList();
		}
	}
	
	@Subscribe
	public void onLoadFragmentEvent(LoadFragmentEvent fragmentEvent)
	{
		// Swaps the form in main_frame; any other fragment type leaves the screen unchanged.
		if (fragmentEvent.type==LoadFragmentEvent.FRAGMENT_LOGIN) {
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.main_frame, new LoginFragment())
			.commit();
		}
		else if(fragmentEvent.type==LoadFragmentEvent.FRAGMENT_REGISTER)
		{
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.main_frame, new RegisterFragment())
			.commit();
		}
	}

	@Subscribe
	public void onRegistrationEvent(RegisterEvent registrationEvent)
	{
		// onWebRequestCompleted matches this identifier string to route the reply, so the two must
		// stay identical.
		RegistrationRequest registrationRequest = new RegistrationRequest("Registration_Request");
		registrationRequest.setEmailId(registrationEvent.emailId);
		registrationRequest.setUserName(registrationEvent.userName);
		// Keeps the plain password for the reply handler; only the MD5 digest from Security goes
		// into the request.
		password = registrationEvent.password;
		String passwordMD5 = Security.md5(registrationEvent.password);
		registrationRequest.setPassword(passwordMD5);
		// Fields the registration form does not collect are sent as empty strings.
		registrationRequest.setFirstName("");
		registrationRequest.setLastName("");
		registrationRequest.setPhone("");
		registrationRequest.setDeviceId("");
		taskFragment.start(registrationRequest);
	}

	@Subscribe
	public void onLoginEvent(LoginEvent event)
	{
		// Login_Request is the identifier the reply handler checks to end guest mode and fetch the
		// default list.
		LoginRequest loginRequest = new LoginRequest("Login_Request"); 
		loginRequest.setUserName(event.userName);
		password = event.password;
		String passwordMD5 = Security.md5(event.password);
		loginRequest.setPassword(passwordMD5);
		loginRequest.setDeviceId("");
		taskFragment.start(loginRequest);
	}

	@Subscribe
	public void onForgotPasswordEvent(ForgotPassWordEvent forgotPassWordEvent)
	{
		// The reply is matched on this exact text, spaces included.
		ForgotPassWordRequest forgotPassWordRequest = new ForgotPassWordRequest("Forgot Password Request");
		forgotPassWordRequest.setEmail(forgotPassWordEvent.email);
		taskFragment.start(forgotPassWordRequest);
	}

	private void loadDefaultList()
	{
		// On success the reply is stored and home opens; on failure home opens without storing
		// anything.
		AttributesRequest request = new AttributesRequest("Default_List_Request");
		taskFragment.start(request);
	}
	
	private void loadHome()
	{
		// finish removes the login screen, so Back from home does not return to it.
		Intent homeIntent = new Intent(this,HomeActivity.class);
		startActivity(homeIntent);
		finish();
	}

	/**
	 * Upserts each element: it tries an insert first and, when insertObject reports false, updates
	 * the existing row instead. A null or empty list does nothing. The argument must be an
	 * ArrayList of DBObject, or a cast throws ClassCastException.
	 */
	private void update(Object objectArray) 
	{
		DBHandler dbHandler = DBHandler.getInstance() ;
		DBHelper dbHelper = new DBHelper();
		if (objectArray != null && ((ArrayList<?>) objectArray).size() > 0) 
		{
			for (int index = 0; index < ((ArrayList<?>) objectArray).size(); index++) 
			{
				DBObject object = (DBObject) ((ArrayList<?>) objectArray).get(index);
				boolean inserted = dbHandler.insertObject(object, dbHelper,false);
				Log.i(TAG, "Inserted ["+inserted+"]");
				if(!inserted)
				{
					dbHandler.updateObject(object, dbHelper,false);
				}
			}
		}
	}
	/**
	 * Inserts each element and only logs the outcome; a false result is not retried as an update.
	 */
	private void insert(Object objectArray) 
	{
		DBHandler dbHandler = DBHandler.getInstance() ;
		DBHelper dbHelper = new DBHelper();
		if (objectArray != null && ((ArrayList<?>) objectArray).size() > 0) 
		{
			for (int index = 0; index < ((ArrayList<?>) objectArray).size(); index++) 
			{
				DBObject object = (DBObject) ((ArrayList<?>) objectArray).get(index);
				boolean inserted = dbHandler.insertObject(object, dbHelper,false);
				Log.i(TAG, "Inserted ["+inserted+"]");
			}
		}
	}
	
	/**
	 * Deletes each element and only logs whether deleteObject succeeded; null or empty input is
	 * skipped.
	 */
	private void delete(Object objectArray) 
	{
		DBHandler dbHandler = DBHandler.getInstance() ;
		DBHelper dbHelper = new DBHelper();
		if (objectArray != null && ((ArrayList<?>) objectArray).size() > 0) 
		{
			for (int index = 0; index < ((ArrayList<?>) objectArray).size(); index++) 
			{
				DBObject object = (DBObject) ((ArrayList<?>) objectArray).get(index);
				boolean deleted = dbHandler.deleteObject(object, dbHelper,null, false);
				Log.i(TAG, "Deleted ["+deleted+"]");
			}
		}
	}
	
	/**
	 * Applies the reply in three passes: all new records, then all updated ones, then all deleted
	 * ones. A record listed both as updated and as deleted therefore ends up removed. Always
	 * returns true, so the caller always goes on to loadHome.
	 */
	private boolean addResponseToDB(AttributesParseResult response)
	{
		
		ArrayList<List> array=response.getNewListArray(); 
		ArrayList<Category> categoryArray=response.getNewCategoryArray(); 
		ArrayList<Brand> brandArray=response.getNewBrandArray(); 
		ArrayList<PackageType> packageArray=response.getNewPackageArray();
		ArrayList<UnitType> unitArray=response.getNewUnitArray();
		ArrayList<Store> storeArray=response.getNewStoreArray();
		insert(array);
		insert(categoryArray);
		insert(brandArray);
		insert(packageArray);
		insert(unitArray);
		insert(storeArray);
		
		array=response.getUpdatedListArray(); 
		categoryArray=response.getUpdatedCategoryArray(); 
		brandArray=response.getUpdatedBrandArray(); 
		packageArray=response.getUpdatedPackageArray();
		unitArray=response.getUpdatedUnitArray();
		storeArray=response.getUpdatedStoreArray();
		update(array);
		update(categoryArray);
		update(brandArray);
		update(packageArray);
		update(unitArray);
		update(storeArray);
		
		ArrayList<List> deletedListArray=response.getDeletedListArray(); 
		ArrayList<Category> deletedCategoryArray=response.getDeletedCategory(); 
		ArrayList<Brand> deletedbrandArray=response.getDeletedBrandArray(); 
		ArrayList<PackageType> deletedpackageArray=response.getDeletedPackageArray();
		ArrayList<UnitType> deletedunitArray=response.getDeletedUnitArray();
		delete(deletedListArray);
		delete(deletedCategoryArray);
		delete(deletedbrandArray);
		delete(deletedpackageArray);
		delete(deletedunitArray);
		
		return true;
	}

	/**
	 * Routes replies by identifier and result code, where a non-zero code means failure. For
	 * example, a Login_Request reply with code 0, a cookie and no error details stores the
	 * session, clears the guest flag and starts Default_List_Request. That second reply, stored or
	 * not, later opens home.
	 */
	public void onWebRequestCompleted(Response response) 
	{
		String identifer = response.getIdentifier() ; 
		if ( identifer != null)
		{
			Log.i(TAG, "Response received for ["+identifer+"]") ;                                     
			if(response.getResultCode() != 0)                         
			{                        	                                      
				// A failed attribute download still opens home, with whatever the database already
				// holds.
				if (identifer.equals("Default_List_Request")) {
					loadHome();
				}
				else
				{
				// Other failures show an error title only when the reply parsed as a
				// SingleValueParseResult. Other result types show nothing.
				if(response.getParseResult()  instanceof SingleValueParseResult)
				{
					SingleValueParseResult result = (SingleValueParseResult) response.getParseResult();
					if(result!= null)
					{
					IlistError errorMsg = (IlistError) result.getErrorDetails();
					String message = errorMsg.getErrorTitle();
					UIUtils.showAlertWithOk(this, message);
					}
					}
				}

			}
			else
			{
				// A successful forgot-password reply shows the server's message text.
				if(response.getIdentifier().equals("Forgot Password Request"))
				{
					SingleValueParseResult result = (SingleValueParseResult) response.getParseResult();
					String message = result.getMessage();
					UIUtils.showAlertWithOk(this, message);
				}
				else if(identifer.equals("Default_List_Request")){
					AttributesParseResult attributeresponse = (AttributesParseResult) response.getParseResult();
					if(addResponseToDB(attributeresponse)){
						loadHome();
					}
				}
				else
				{
					// Any other identifier is treated as an authentication reply, from either
					// login or registration.
					AuthenticationParseresult authenticationParseresult = (AuthenticationParseresult) response.getParseResult();
					if(authenticationParseresult!= null)          
					{
						authenticationParseresult.getInfo().logMe() ;
						String cookie = authenticationParseresult.getCookie();
						// Without a cookie no session data is stored, but the error and success
						// checks below still run.
						if(cookie != null)
						{
							AppPreferences.getInstance(this).setStringSharedPreference("ilistcookie",cookie);
							IListProperties.cookie = cookie;

							// to be put in file.
							JSONObject jsonObject = new JSONObject(authenticationParseresult.getInfo().getDictionary());
							try {
								// The account record gets the digest of the plain password kept
								// from the request. If userId or scanCounter is missing, the
								// JSONException skips the remaining copies into properties and
								// preferences, but the record is still saved below.
								jsonObject.put("password", Security.md5(password));
								IListProperties.userId=jsonObject.getString("userId");
								IListProperties.scanCount=jsonObject.getInt("scanCounter");
								AppPreferences.getInstance(this).setStringSharedPreference("userId",IListProperties.userId);
								AppPreferences.getInstance(this).setIntSharedPreferences("scanCounter", IListProperties.scanCount);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							FileUtils.saveAccountInfo(this, jsonObject);  
							ProfileManager.getInstance(this).updateData();
							
						}

					}
					
					// Error details take precedence: when present, only the error title is shown,
					// even if a cookie was already stored above.
					if(response.getParseResult().getErrorDetails()!=null)
					{
						String message = response.getParseResult().getErrorDetails().getErrorTitle();
						UIUtils.showAlertWithOk(this, message);
						Log.i(TAG, "Error Message"+ message);
					}
					else if (response.getIdentifier().equals("Login_Request")) {

						// Ends guest mode in both preferences and memory, and clears the stored
						// password preference, before fetching the default attributes.
						AppPreferences.getInstance(this).setBooleanSharedPreferences("guest user", false);
						 IListProperties.guestUser = false;
						AppPreferences.getInstance(this).setStringSharedPreference("password", null);
						loadDefaultList();
					} else if (response.getIdentifier().equals("Registration_Request")) {

						AppPreferences.getInstance(this).setBooleanSharedPreferences("guest user", false);
						IListProperties.guestUser = false;
						AppPreferences.getInstance(this).setStringSharedPreference("password", null);
						// After registration, the default attributes are fetched only once the
						// user dismisses the confirmation.
						UIUtils.showAlertWithOk(this, "Registered Successfully",
								new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) 
									{
										loadDefaultList();
									}
								});
					}
				}
			}
		}
		else
		{
			Log.w(TAG, "identifer is null");
		}
	}	
}
