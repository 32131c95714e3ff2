/*
 * Keeps one shared copy of the account profile, read from the app-private file "account.txt", and
 * decides from it how many scans are allowed. loadData rebuilds the profile from that file. It
 * runs on construction, on updateData, on each scan check and after updateInfo saves a new
 * profile, so each check sees the latest saved purchases. The scan limit is 200 plus 100 per
 * purchase. It is compared with the "scanCounter" value kept in AppPreferences.
 */
package com.telvonix.util;

import android.content.Context;

import com.telvonix.model.AccountInfo;
import com.telvonix.weblayer.LLIParser;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.json.JSONObject;

public class ProfileManager {
	/**
	 * Maximum counter which determine maximum number of scans can be performed in free version of iList
	 */
	private static final int INITIAL_SCAN_COUNT = 200;

	private static final int PURCHASED_SCAN_COUNT = 100;

	/**
	 * Buy scan button appears once the scan counter is within this many scans of the limit
	 */
	private static final int THRESHOLD = 5;
	private static final String TAG = ProfileManager.class.getSimpleName();

	private static ProfileManager instance = null;
	/**
	 * Replaced on each loadData, so any reference handed out earlier stops tracking later reloads.
	 */
	AccountInfo info;
	/**
	 * Kept apart from info because each reload discards info, so getAccountInfo must re-apply it.
	 */
	private String deviceId = null;

	Context mContext;

	private ProfileManager(Context context) {
		mContext = context;
		loadData();
	}

	/**
	 * Only the context from the first call is kept; later context arguments are ignored.
	 */
	public static ProfileManager getInstance(Context context) {
		if (instance == null) {
			instance = new ProfileManager(context);
		}
		return instance;
	}

	public void updateData() {
		loadData();
	}

	/**
	 * Loads profile data from respective stored file
	 */
	private void loadData() {
		// Reset first, so a missing or unparsable file leaves an empty AccountInfo rather than the
		// previous data or null.
		info = new AccountInfo();
		LLIParser parser = new LLIParser() {
			@Override
			public void parse(InputStream inputStream) throws Exception {
				JSONObject jsBase = new JSONObject(inputStreamToString(inputStream));
				if (jsBase != null) {
					ProfileManager.this.info = new AccountInfo();
					fillModel(jsBase, ProfileManager.this.info);
				}
			}
		};
		try {
			// Throws FileNotFoundException before any purchase has been saved; that is caught
			// below and info stays empty.
			InputStream iss =  mContext.openFileInput("account.txt");
			parser.parse(iss);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AccountInfo getAccountInfo() {
		// Copies the stored device id into the fresh info on each call, because a reload drops it.
		if (info != null)
			info.setValue("deviceId", deviceId);
		return info;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}


	public boolean isScanAllowed() {
		boolean allowed = true;
		// In emulator mode the file and counter are never read and scanning is always allowed.
		if (IListProperties.emulator == false) {
			loadData();
			Log.i(TAG,"INAPP "+ info.getDictionary());
			int noOfPurchase = info.getNoOfPurchase();
			int scanCount = INITIAL_SCAN_COUNT;
			Log.i(TAG,"INAPP Purchased "+ noOfPurchase);
			if (noOfPurchase >0) {
				Log.i(TAG,"INAPP NOOFPurchase "+ noOfPurchase);
				// Example: 2 purchases give 200 + 100 * 2 = 400.
				scanCount = scanCount + PURCHASED_SCAN_COUNT *  noOfPurchase;
			}

			int scanCounter = AppPreferences.getInstance(mContext).getIntSharedPreferences("scanCounter");
			Log.i(TAG,"INAPP scanCounter "+ scanCounter);
			Log.i(TAG,"INAPP scanLimit "+ scanCount);

			// With a limit of 400, counter 399 still allows a scan, while 400 blocks it.
			if (scanCounter >= scanCount) {
				allowed = false;
			}
		}
		return allowed;
	}
	public void updateInfo( AccountInfo info){
		Log.i(TAG,"INAPP PurcupdateInfohased "+ this.info.isPurchased());
		JSONObject object = new JSONObject(info.getDictionary());
		// Saved to disk first and then reloaded, so this.info is rebuilt from the file, not taken
		// from the argument.
		FileUtils.saveAccountInfo(mContext, object);
		loadData();
		Log.i(TAG,"INAPP PurcupdateInfohased "+ this.info.isPurchased());
	}

	public boolean isBuyScanVisible() {
		loadData();
		Log.i(TAG,"INAPP "+ info.getDictionary());
		int noOfPurchase = info.getNoOfPurchase();
		int scanCount = INITIAL_SCAN_COUNT;
		if (noOfPurchase >0) {
			scanCount = scanCount + PURCHASED_SCAN_COUNT *  noOfPurchase;
		}
		int scanCounter = AppPreferences.getInstance(mContext).getIntSharedPreferences("scanCounter");
		// Visible within 5 scans of the limit. With a limit of 200, counter 195 shows the button
		// and 194 does not.
		return (scanCounter+THRESHOLD) >= scanCount;
	}
}
