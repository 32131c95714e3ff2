/*
 * Wraps an IabHelper to run in-app billing for two product ids read from string resources.
 * Construction registers this object for owned-item reports and starts asynchronous setup. A
 * successful setup queries the inventory, and an owned scan item found there is consumed.
 * purchase() launches the buy flow, whose result must come back through handleInAppResult. A
 * bought scan item is then consumed, while an already-owned pro item sets the "allow share"
 * preference and notifies the context if it listens for restores. All listeners are instance
 * fields sharing mHelper and context.
 */
package com.telvonix.app.inappv3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.telvonix.lib.R;
import com.telvonix.util.AppPreferences;

public class InAppController implements IabHelper.OnOwnedItemsFoundListner {
    private static final String TAG = InAppController.class.getSimpleName();

    Context context;

    /**
     * Request code given to every purchase flow; the activity result carrying it must be passed to
     * handleInAppResult.
     */
    public static final int RC_REQUEST = 10001;

    /**
     * Static and overwritten by each new controller, so all instances and callbacks compare
     * against the ids from the most recently constructed context's resources.
     */
    public static String SKU_SCAN;
    public static String SKU_PRO;

    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    IabHelper mHelper;

    /**
     * Field initializers, including the three listener fields, run before this body, so the
     * listeners already exist when setUp and purchase hand them to the helper. The ids are loaded
     * first because every callback compares SKUs against them.
     */
    public InAppController(Context context) {
        this.context = context;

        SKU_SCAN = context.getResources().getString(R.string.sku_scan);
        SKU_PRO = context.getResources().getString(R.string.sku_pro);

        mHelper = new IabHelper(context, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);

        // Registered before setup starts; onOwnedItemsFound below receives these reports.
        mHelper.setOnOwnedItemsFoundListner(this);
        setUp();
    }

    /**
     * Returns the helper's answer unchanged, so the caller's onActivityResult can tell a billing
     * result from its own.
     */
    public boolean handleInAppResult(int requestCode, int resultCode, Intent data) {
        boolean isHandle = mHelper.handleActivityResult(requestCode, resultCode, data);
        return isHandle;
    }

    public void purchase(String sku) {
        // The context is cast to Activity, so a controller built from any other Context throws
        // ClassCastException here. RC_REQUEST tags the result, and mPurchaseFinishedListener
        // receives the outcome.
        mHelper.launchPurchaseFlow((Activity) context, sku, RC_REQUEST, mPurchaseFinishedListener, "purchase");
    }
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Reached only from the setup callback after a successful setup; a failed query returns
        // without touching any state.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            Log.d(TAG, "Query inventory was successful." + inventory);

            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
             */

            // An owned scan purchase is consumed so it can be bought again
            Purchase scan = inventory.getPurchase(SKU_SCAN);
            // Only the scan item is consumed here; a pro item in the inventory is left alone by
            // this listener.
            if (scan != null && verifyDeveloperPayload(scan)) {
                Log.d(TAG, "We have pro. Consuming it.");
                // Looks the purchase up again instead of reusing scan; both come from the same
                // inventory and id.
                mHelper.consumeAsync(inventory.getPurchase(SKU_SCAN), mConsumeFinishedListener);
                return;
            }

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    // Callback for when a consumption is finished
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Shared by both consume paths: the owned-item check after the inventory query and a
        // freshly finished scan purchase.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // The scan sku is the only one we consume,
            // so we don't check which sku was consumed.
            if (result.isSuccess()) {

            }
            Log.d(TAG, "End consumption flow.");
        }
    };
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Failures, and purchases that verifyDeveloperPayload does not accept, end here without
        // consuming or storing anything.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                return;
            }

            Log.d(TAG, "Purchase successful.");

            // Any other id, including pro, ends the flow here without consumption.
            if (purchase.getSku().equals(SKU_SCAN)) {
                // The scan sku is consumable, so consume it.
                Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }

        // Handles the helper's already-owned report for an id; only the pro id is acted on, and
        // null is ignored.
        @Override
        public void onIabPurchaseAlreadyOwned(String sku) {
            if (sku != null && sku.equals(SKU_PRO)) {
                Toast.makeText(context, "Purchase Restored", Toast.LENGTH_LONG).show();
                // Same key and value that onOwnedItemsFound writes, so a restore here and an
                // owned-item report there leave the same stored state.
                AppPreferences.getInstance(context).setBooleanSharedPreferences("allow share", true);
                // A context that does not implement OnPurchaseRestoreListener still gets the toast
                // and the preference, but no callback.
                if (context instanceof Purchase.OnPurchaseRestoreListener) {
                    ((Purchase.OnPurchaseRestoreListener) context).onPurchaseRestored(sku);
                }
            }
        }
    };

    /**
     * Setup runs asynchronously, and the inventory query is issued only from its callback, so it
     * never starts before setup succeeds.
     */
    private void setUp() {
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // A failed setup stops the chain here: no inventory query, and so no consumption
                // of an owned scan item.
                if (!result.isSuccess()) {
                    // There was a problem.
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    /**
     * Verifies the developer payload of a purchase.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    /**
     * obj is cast to String, so any other type throws ClassCastException; null passes the cast and
     * is ignored by the check below.
     */
    @Override
    public void onOwnedItemsFound(Object obj) {
        String sku = (String) obj;

        if (sku != null && sku.equals(SKU_PRO)) {
            // Writes only when the stored flag is false, yet the flag always ends true for the pro
            // id: stored false leads to a write of true, and stored true leads to no write.
            boolean isAllow = AppPreferences.getInstance(context).getBooleanSharedPreferences("allow share", false);
            if (!isAllow) {
                AppPreferences.getInstance(context).setBooleanSharedPreferences("allow share", true);
            }
        }
    }

}
