// Stand-in for the Google Play in-app billing helper's Purchase, which is not part of this
// build (see IabHelper).
package com.telvonix.app.inappv3;

/**
 * An owned item.
 */
public class Purchase {
	private final String mSku;
	private final String mDeveloperPayload;

	/**
	 * Told when an item bought earlier is found owned again.
	 */
	public interface OnPurchaseRestoreListener {
		void onPurchaseRestored(String productID);
	}

	/**
	 * Unlike the library's Purchase, which is parsed from the store's signed JSON, this one is
	 * built from only a sku and a payload.
	 */
	public Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
