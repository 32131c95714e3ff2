/*
 * An activity that lets the user share a list with other users. It hosts a user list fragment and
 * keeps UpdateService bound from onCreate() until onDestroy(). A ShareListEvent stores the list id
 * from the "shareListId" intent extra in DataHelper, shows a progress dialog, sets syncInitiated
 * and asks the bound service to updateAttributes(). When reloadFragment() later runs with that
 * flag set, it dismisses the dialog and sends a ShareListRequest with one dictionary per user. The
 * web callback then shows the server's message and, on success, finishes the activity.
 */
package com.telvonix.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.telvonix.callback.NavigationController;
import com.telvonix.eventbus.LoadActivityEvent;
import com.telvonix.eventbus.ShareListEvent;
import com.telvonix.fragment.BaseFragment;
import com.telvonix.fragment.IListFragment;
import com.telvonix.fragment.IlistError;
import com.telvonix.fragment.ProgressDialogFragment;
import com.telvonix.fragment.UserListFragment;
import com.telvonix.lib.R;
import com.telvonix.model.UserModel;
import com.telvonix.parseresult.SingleValueParseResult;
import com.telvonix.service.UpdateService;
import com.telvonix.util.Constants;
import com.telvonix.util.DataHelper;
import com.telvonix.util.Log;
import com.telvonix.util.UIUtils;
import com.telvonix.weblayer.DataConnection;
import com.telvonix.weblayer.Response;
import com.telvonix.weblayer.WebServiceCallback;
import com.telvonix.weblayer.WebServiceTask;
import com.telvonix.weblayer.request.ShareListRequest;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareActivity extends BaseFragmentActivity implements NavigationController, BaseFragment.OnFragmentAttachedListener,
		WebServiceCallback {

	/**
	 * Records that bindService() was issued, so doUnbindService() unbinds at most once.
	 */
	private boolean mIsBound;

	private int menuId;
	private static final String DEBUG_TAG = null;
	/**
	 * Holds the email of the last contact picked; the current fragment is reloaded after it is
	 * set.
	 */
	public String emailString;
	public UpdateService mBoundService;
	/**
	 * The users to share with. Each one becomes one entry of "sharedTo", and a non-empty list
	 * makes back and home ask before discarding.
	 */
	public ArrayList<UserModel> userList = new ArrayList<UserModel>();
	/**
	 * Set when a share sync starts and cleared in reloadFragment(), so one event sends at most one
	 * share request.
	 */
	private boolean syncInitiated = false;

	/**
	 * Fills mBoundService once the bind completes and clears it on disconnect. onShareListEvent()
	 * does nothing while it is null.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((UpdateService.LocalBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);

		// After recreation the fragment manager has restored the fragments and back stack itself.
		currentFragment = (IListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		// Only when the container is empty is the user list fragment added. Its back stack entry
		// is the one popUpFragment() never pops.
		if (currentFragment == null) {
			UserListFragment userFragment = new UserListFragment();
			userFragment.setOnFragmentAttachedListener(this);
			getSupportFragmentManager().beginTransaction().add(R.id.container, userFragment).addToBackStack(null).commit();
			currentFragment = userFragment;
		}

		doBindService();
	}

	@Override
	public void onFragmentAttached(IListFragment fragment) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		doUnbindService();
	}

	@Override
	public void onFragmentViewCreated(IListFragment fragment) {
		currentFragment = fragment;
		invalidateOptionsMenu();

	}

	@Subscribe
	public void onLoadActivityEvent(LoadActivityEvent event) {
		// Opens the system contact picker. The chosen contact comes back to onActivityResult()
		// under CONTACT_PICKER_RESULT.
		if (event.activity == LoadActivityEvent.ACTIVITY_GET_EMAIL) {
			Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
			startActivityForResult(contactPickerIntent, Constants.CONTACT_PICKER_RESULT);
		}
	}

	@Override
	public boolean loadPrevious() {

		return true;

	}

	public void switchFragment(IListFragment fragment) {
		fragment.setOnFragmentAttachedListener(this);

		currentFragment = fragment;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, (Fragment) fragment);
		ft.addToBackStack(null);
		ft.commit();

	}

	/**
	 * Pops only when more than one back stack entry exists. With one entry it returns false, and
	 * the caller then either confirms the discard or finishes.
	 */
	public boolean popUpFragment() {
		boolean popped = true;
		FragmentManager manager = getSupportFragmentManager();

		if (manager.getBackStackEntryCount() > 1) {

			manager.popBackStack();
		} else {
			popped = false;
		}
		return popped;
	}

	@Override
	public void onBackPressed() {
		boolean isPopUpFrag = this.popUpFragment();
		if (!isPopUpFrag) {

			if (this.userList != null && this.userList.size() > 0) {
				// The activity finishes only from the confirm button's listener.
				this.showAlert();

			} else {
				finish();

			}
		}

	}

	private void showAlert() {
		UIUtils.showAlertWithOkCancel(this, getString(R.string.discard_change_2), "", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

	}

	@Subscribe
	public void onShareListEvent(ShareListEvent event) {
		int listId = this.getIntent().getIntExtra("shareListId", 0);
		DataHelper.getInstance().shareListId = listId;
		if (mBoundService != null) {

			if (DataConnection.checkInternet(this)) {

				// The dialog is shown and the flag set before the service call, so
				// reloadFragment() can find both when it runs.
				prepareDialog(this);

				this.syncInitiated = true;

				mBoundService.updateAttributes();

			} else {
				String message = getResources().getString(R.string.no_connectivity_alert_msg);
				UIUtils.showAlertWithOk(this, message);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// check whether the result is ok
		if (resultCode == RESULT_OK) {
			// Check for the request code
			switch (requestCode) {
			case Constants.CONTACT_PICKER_RESULT:
				Cursor cursor = null;
				String email = "";
				String name = "";
				try {
					Uri result = data.getData();
					Log.v(DEBUG_TAG, "Got a contact result: " + result.toString());

					// get the contact id from the Uri
					String id = result.getLastPathSegment();

					// query for everything email
					cursor = getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + "=?", new String[] { id }, null);

					int nameIdx = cursor.getColumnIndex(Email.DISPLAY_NAME);
					int emailIdx = cursor.getColumnIndex(Email.DATA);

					// let's just get the first email
					if (cursor.moveToFirst()) {
						email = cursor.getString(emailIdx);
						name = cursor.getString(nameIdx);
						Log.v(DEBUG_TAG, "Got email: " + email);
					} else {
						Log.w(DEBUG_TAG, "No results");
					}
				} catch (Exception e) {
					Log.e(DEBUG_TAG, "Failed to get email data", e);
				} finally {
					if (cursor != null) {

						cursor.close();
					}

					// If the lookup fails or finds no row, both strings stay empty and a toast is
					// shown. Otherwise emailString is set, which can be an empty email when only a
					// name was found.
					if ((email.length() == 0) && name.length() == 0) {

						Toast.makeText(this, getString(R.string.no_email_for_contact), Toast.LENGTH_LONG).show();
					} else {
						this.emailString = email;
						if (currentFragment != null) {
							currentFragment.reload();
						}
					}
				}

				break;

			default:
				break;
			}
		} else {
			Log.w(DEBUG_TAG, "Warning: activity result not ok");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.clear();
		if (currentFragment != null) {
			this.menuId = currentFragment.getMenuResourceId();

			if (menuId != 0) {
				getMenuInflater().inflate(menuId, menu);
				currentFragment.onMenuInflated(menu);
			}

		}
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (currentFragment != null) {

			currentFragment.onOptionItemSelected(item);
		}

		if (item.getItemId() == android.R.id.home) {

			// Home mirrors onBackPressed() and returns true, so the item is not passed on to the
			// superclass.
			if (!this.popUpFragment()) {

				if (this.userList != null && this.userList.size() > 0) {
					this.showAlert();

				} else {
					finish();

				}
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onWebRequestCompleted(Response response) {
		String identifier = response.getIdentifier();
		if (identifier != null && identifier.equals("Request Share List")) {
			// On success the server's message is shown and the activity finishes when the alert is
			// dismissed. On failure the error title is shown only when the parse result is a
			// SingleValueParseResult.
			if (response.getResultCode() == 0) {
				SingleValueParseResult parseResult = (SingleValueParseResult) response.getParseResult();
				String message = parseResult.getMessage();
				UIUtils.showAlertWithOk(this, message, new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});

			} else {
				if (response.getParseResult() instanceof SingleValueParseResult) {
					SingleValueParseResult parseResult = (SingleValueParseResult) response.getParseResult();
					if (parseResult != null) {
						IlistError error = (IlistError) parseResult.getErrorDetails();
						String message = error.getErrorTitle();
						UIUtils.showAlertWithOk(this, message);
					}
				}
			}

		}
	}

	void doBindService() {
		// Establish a connection with the service.
		bindService(new Intent(this, UpdateService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	void doUnbindService() {
		if (mIsBound) {
			// Detach our existing connection.
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	private ProgressDialogFragment dialog = null;

	/**
	 * Drops any earlier dialog reference and does nothing for a null or finishing context.
	 * Otherwise it shows a progress dialog that cannot be cancelled, through the framework
	 * fragment manager. Exceptions are only printed.
	 */
	public void prepareDialog(Context ctx) {

		if (dialog != null) {
			dialog = null;
		}
		try {
			if (ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}

			dialog = new ProgressDialogFragment();
			dialog.setCancelable(false);
			dialog.show(((Activity) ctx).getFragmentManager(), "progresfrag");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void reloadFragment() {
		super.reloadFragment();

		// The flag is cleared before anything else, so a later reloadFragment() call does not send
		// the request again.
		if (this.syncInitiated) {

			this.syncInitiated = false;
			if (dialog != null && dialog.isAdded()) {

				try {
					dialog.dismissAllowingStateLoss();
					dialog = null;
				} catch (Exception e) {

				}
			}

			ShareListRequest request = new ShareListRequest("Request Share List");
			// The list id stored by onShareListEvent() is read back from DataHelper here.
			int listId = DataHelper.getInstance().shareListId;

			request.setListId(listId);

			ArrayList<HashMap<String, Object>> array = new ArrayList<HashMap<String, Object>>();
			for (UserModel user : userList) {
				array.add(user.getDictionary());
			}

			request.setContent("sharedTo", array);

			WebServiceTask webServiceTask = new WebServiceTask(this, request);
			webServiceTask.setCallBackListener(this);
			webServiceTask.execute();

		}

	}

}
