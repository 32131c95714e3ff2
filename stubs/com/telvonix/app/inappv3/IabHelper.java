// Stand-in for the Google Play in-app billing helper (IabHelper), which is not part of this
// build. There is no Play store here: setup succeeds, the user owns nothing, and a purchase
// flow ends with "Billing unavailable" and no purchase. Only a test may make an item owned,
// with setOwnedForTest. Every listener is called later on the main thread.
package com.telvonix.app.inappv3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Sets up billing, lists owned items, buys and consumes items.
 */
public class IabHelper {
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static final String TAG = "IabHelper";

	/** The sku the user owns, or null. Set only by a test. */
	private static String sOwnedSku;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog;
	private OnOwnedItemsFoundListner mOwnedItemsFoundListner;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);

		/**
		 * The sku asked for is owned already.
		 */
		void onIabPurchaseAlreadyOwned(String sku);
	}

	/**
	 * Told of each owned sku when the inventory is queried.
	 */
	public interface OnOwnedItemsFoundListner {
		void onOwnedItemsFound(Object obj);
	}

	/**
	 * The key is ignored in this stub; the library helper uses it to verify each purchase's
	 * signature.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/**
	 * For tests only: makes the sku owned (null: nothing owned), as a purchase made elsewhere
	 * would.
	 */
	public static void setOwnedForTest(String sku) {
		sOwnedSku = sku;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void setOnOwnedItemsFoundListner(OnOwnedItemsFoundListner listener) {
		mOwnedItemsFoundListner = listener;
	}

	/**
	 * Never fails in this stub and may be called again; the library helper binds to the Play
	 * billing service here and throws IllegalStateException on a second setup.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting setup.");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
						"Setup successful."));
			}
		});
	}

	/**
	 * This stub makes no setup check and allows several calls at once; the library helper throws
	 * IllegalStateException when it is not set up or another async operation is running.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		logDebug("Querying owned items.");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Inventory inventory = new Inventory();
				String sku = sOwnedSku;
				if (sku != null) {
					inventory.addPurchase(new Purchase(sku, ""));
					if (mOwnedItemsFoundListner != null) {
						mOwnedItemsFoundListner.onOwnedItemsFound(sku);
					}
				}
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
						"Inventory refresh successful."), inventory);
			}
		});
	}

	/**
	 * Uses up an owned item so that it can be bought again.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		logDebug("Consuming sku: " + purchase.getSku());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				if (purchase.getSku().equals(sOwnedSku)) {
					sOwnedSku = null;
					result = new IabResult(BILLING_RESPONSE_RESULT_OK,
							"Successful consume of sku " + purchase.getSku());
				} else {
					result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
							"Item not owned: " + purchase.getSku());
				}
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/**
	 * Starts buying the sku. An owned sku is reported as owned; anything else ends unbought,
	 * since there is no store to buy from.
	 */
	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Constructing buy intent for " + sku);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (sku.equals(sOwnedSku)) {
					listener.onIabPurchaseAlreadyOwned(sku);
				} else {
					listener.onIabPurchaseFinished(new IabResult(
							BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable"), null);
				}
			}
		});
	}

	/**
	 * No purchase screen is ever started, so no activity result belongs to this helper.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
