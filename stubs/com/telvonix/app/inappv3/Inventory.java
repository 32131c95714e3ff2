// Stand-in for the Google Play in-app billing helper's Inventory, which is not part of this
// build (see IabHelper).
package com.telvonix.app.inappv3;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by sku.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}

	/**
	 * The purchase of the sku, or null when it is not owned.
	 */
	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
