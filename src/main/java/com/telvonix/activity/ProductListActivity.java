/*
 * Shows the items of the list held in DataHelper.sharedListObject and routes the user to add,
 * detail, search, filter, scan, share and purchase screens. Items are read from the database into
 * DataHelper.sharedItemArray and copied into prepareArray, which is what the list fragment reloads
 * from. Bus events from the fragments pick a child activity and request code, and onActivityResult
 * maps each code back to a reload, a barcode request or a purchase step. A headless TaskFragment
 * runs the web requests, and their answers come back to onWebRequestCompleted, which writes them
 * to the database or opens the barcode result screen. Bus handlers only fire once onResume has
 * registered the activity, and the subscription lasts until onDestroy.
 */
package com.telvonix.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.telvonix.app.inappv3.InAppController;
import com.telvonix.database.DBHandler;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.DeleteProductEvent;
import com.telvonix.eventbus.FilterEvent;
import com.telvonix.eventbus.LoadActivityEvent;
import com.telvonix.eventbus.LoadFragmentEvent;
import com.telvonix.eventbus.SearchEvent;
import com.telvonix.fragment.BaseFragment;
import com.telvonix.fragment.FilterListFragment;
import com.telvonix.fragment.IListFragment;
import com.telvonix.fragment.ProductListFragment;
import com.telvonix.fragment.TaskFragment;
import com.telvonix.lib.R;
import com.telvonix.model.AccountInfo;
import com.telvonix.model.FilterCategory;
import com.telvonix.model.Image;
import com.telvonix.model.ItemDetails;
import com.telvonix.model.List;
import com.telvonix.model.Product;
import com.telvonix.parseresult.BarcodeParserResult;
import com.telvonix.parseresult.ImageParserResult;
import com.telvonix.parseresult.ItemsParseResult;
import com.telvonix.parseresult.SingleValueParseResult;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.Constants;
import com.telvonix.util.DataHelper;
import com.telvonix.util.IListProperties;
import com.telvonix.util.Log;
import com.telvonix.util.ProfileManager;
import com.telvonix.util.UIUtils;
import com.telvonix.weblayer.Response;
import com.telvonix.weblayer.WebServiceCallback;
import com.telvonix.weblayer.request.BarCodeRequest;
import com.telvonix.weblayer.request.UpdateProfileRequest;
import com.dorvidex.database.DBHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends BaseFragmentActivity implements WebServiceCallback,
        BaseFragment.OnFragmentAttachedListener {

    private static final String TAG = ProductListActivity.class.getSimpleName();

    /**
     * Left null when IListProperties.emulator is true; a fresh controller replaces it after a
     * completed purchase in onActivityResult.
     */
    private InAppController inAppController;

    private ProductListFragment productListFragment;

    public static final String FRG_TRANS_WEBTASK = "webtask";

    /**
     * Found by the FRG_TRANS_WEBTASK tag or newly added in onCreate; the barcode search and
     * profile update requests both go through its start method.
     */
    TaskFragment taskFragment;

    public static final String FRG_FILTER = "filter";

    /**
     * Queue filled by addItemToUpdate and drained by updateItemDetails; an item equal to one
     * already queued is not added twice.
     */
    ArrayList<ItemDetails> arrayToUpdate = null;

    /**
     * Collects every item that arrives in an Items_Request response; nothing in this class clears
     * it.
     */
    ArrayList<ItemDetails> itemArray = new ArrayList<ItemDetails>();

    public int sortType = 0;

    FilterListFragment filterFragment;

    /**
     * Receives the forwarded menu inflation and option clicks; set to productListFragment in
     * onCreate and again in refreshItems.
     */
    private IListFragment currentFragment;

    /**
     * Last filtered result from onFilterEvent; while non-null, onActivityResult reapplies it after
     * rereading the list, so the filter stays in place after a child screen closes.
     */
    private ArrayList<ItemDetails> filterObjects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, and R.id.container from this layout must
        // exist before the list fragment is added to it below.
        setContentView(R.layout.activity_fragment_container);
        super.onCreate(savedInstanceState);

        arrayToUpdate = new ArrayList<ItemDetails>();
        if (!IListProperties.emulator) {
            inAppController = new InAppController(this);
        }

        List sharedListObject = DataHelper.getInstance().sharedListObject;
        // The title is only set when a list was chosen; loadListItems below still runs and passes
        // the same, possibly null, list to getItemArray.
        if (sharedListObject != null) {
            updateTitle(sharedListObject.getName());
        }

        // Reuse the web task fragment if it already exists, otherwise add a new one
        FragmentManager fm = getSupportFragmentManager();
        taskFragment = (TaskFragment) fm.findFragmentByTag(FRG_TRANS_WEBTASK);
        if (taskFragment == null) {
            taskFragment = new TaskFragment();
            // Only a newly created task fragment gets this activity as its attach listener here.
            taskFragment.setOnFragmentAttachedListener(this);
            fm.beginTransaction().add(taskFragment, FRG_TRANS_WEBTASK).commit();
        }

        // Fills DataHelper.prepareArray before the list fragment is looked up or added.
        loadListItems();
        // After recreation the fragment manager has restored the list fragment itself.
        productListFragment = (ProductListFragment) fm.findFragmentById(R.id.container);
        if (productListFragment == null) {
            productListFragment = new ProductListFragment();
            // The list fragment goes on the back stack under this class's name.
            getSupportFragmentManager().beginTransaction().add(R.id.container, productListFragment)
                    .addToBackStack(getClass().getName()).commit();
        }
        currentFragment = productListFragment;

    }

    /**
     * Rebuilds the shared arrays for the current list. prepareArray is always replaced by a new
     * empty list first, so when getItemArray returns null the screen has no items while
     * sharedItemArray keeps its old value. Each item gets loadValues before being published; with
     * 3 stored items, sharedItemArray and prepareArray both end up holding those same 3 objects.
     */
    public void loadListItems() {
        List sharedList = DataHelper.getInstance().sharedListObject;
        ArrayList<ItemDetails> sharedItemArray = DBHandler.getInstance().getItemArray(sharedList);
        DataHelper.getInstance().prepareArray = new ArrayList<ItemDetails>();
        if (sharedItemArray != null) {
            for (ItemDetails details : sharedItemArray) {
                details.loadValues();
            }
            DataHelper.getInstance().sharedItemArray = sharedItemArray;
            Log.i(TAG, "Shared item Array size " + DataHelper.getInstance().sharedItemArray.size());
            DataHelper.getInstance().prepareArray.addAll(sharedItemArray);
        }
    }

    @Subscribe
    public void onLoadActivityEvent(LoadActivityEvent event) {
        // Maps the event's activity code to a target class and request code. Cases that start
        // their own screen or show a dialog return early; the rest reach the shared start at the
        // end. ACTIVITY_SEARCH_PRODUCT sets only a request code and no class, so nothing is
        // started for it.
        Class nextActivity = null;
        int requestCode = 0;
        switch (event.activity) {
            case LoadActivityEvent.ACTIVITY_FAVORITE_PRODUCTLIST: {
                nextActivity = MyFavoritesActivity.class;
                requestCode = Constants.ADD_FROM_FAVORITE;
            }
                break;

            case LoadActivityEvent.ACTIVITY_NEW_PRODUCT: {
                nextActivity = AddProductActivity.class;
                requestCode = Constants.ADD_ITEM;
            }
                break;

            case LoadActivityEvent.ACTIVITY_PRODUCT_DETAILS:
            case LoadActivityEvent.ACTIVITY_PRODUCT_DETAILS_SHOP: {
                nextActivity = ProductDetailsActivity.class;
                requestCode = Constants.UPDATE_ITEM;
            }
                break;

            case LoadActivityEvent.ACTIVITY_SEARCH_PRODUCT: {
                requestCode = Constants.SEARCH_PRODUCT;
            }
                break;

            case 107: {

                if (IListProperties.guestUser) {
                    UIUtils.showAlertWithOk(this, getString(R.string.please_sign_in));
                } else {
                    ProfileManager profileManager = ProfileManager.getInstance(this);
                    // A signed-in user without scan allowance gets an upgrade dialog and the
                    // method returns before the scanner is launched.
                    if (!profileManager.isScanAllowed()) {

                        String title = getString(R.string.scan_upgrade_title);
                        String message = getString(R.string.scan_upgrade_message);

                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Pressing OK starts the purchase flow for SKU_SCAN through
                                // inAppController.
                                inAppController.purchase(InAppController.SKU_SCAN);
                            }
                        };

                        UIUtils.showAlertWithOkCancel(this, message, title, listener);
                        return;
                    }
                }

                Intent scannerIntent = new Intent(this, ZBarScannerActivity.class);
                // The mode array is handed unchanged to the scanner in the SCAN_MODES extra; the
                // scan result comes back under request code 2001.
                int scanModes[] = new int[] {
                        128, 38, 39, 93, 34, 35, 13, 8, 25, 10, 14, 1, 1, 57, 64, 12, 9
                };
                scannerIntent.putExtra("SCAN_MODES", scanModes);
                startActivityForResult(scannerIntent, 2001);
            }
                break;

            // Never starts an activity: guests get a sign-in alert and others an upgrade offer for
            // SKU_PRO, and the method returns in both cases.
            case 116: {
                if (IListProperties.guestUser) {
                    UIUtils.showAlertWithOk(this, getString(R.string.please_sign_in_share));
                } else {
                    String title = getString(R.string.share_upgrade_title);
                    String message = getString(R.string.share_upgrade_message);

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            inAppController.purchase(InAppController.SKU_PRO);
                        }
                    };

                    UIUtils.showAlertWithOkCancel(this, message, title, listener);
                }
                return;
            }

            case LoadActivityEvent.ACTIVITY_SHARE_LIST_PRODUCT_LIST: {
                // ShareActivity gets the event's shareListId and is started without a request
                // code, so onActivityResult is not called when it closes.
                Intent intent = new Intent(this, ShareActivity.class);
                intent.putExtra("shareListId", event.shareListId);

                startActivity(intent);
                return;
            }

        }

        // Reached with a class only from the favorite, new product and product details cases.
        // event.object is handed to the next screen through DataHelper.sharedItemObject, and the
        // cast needs it to be an ItemDetails or null.
        if (nextActivity != null) {
            Intent intent = new Intent(this, nextActivity);
            DataHelper.getInstance().sharedItemObject = (ItemDetails) event.object;
            startActivityForResult(intent, requestCode);
        }
    }

    @Subscribe
    public void onLoadFragmentEvent(LoadFragmentEvent event) {
        switch (event.type) {
            case LoadFragmentEvent.FRAGMENT_FILTER_FRAGMENT: {
                // The filter screen returns under UPDATE_FILTER, which onActivityResult ignores;
                // the filter is applied when a FilterEvent arrives on the bus.
                Intent intent = new Intent(this, FilterActivity.class);
                startActivityForResult(intent, Constants.UPDATE_FILTER);
            }
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // There is no unregister in a pause callback, so the subscription lasts until onDestroy.
        BusProvider.getBusInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        try {
            // Otto's unregister throws IllegalArgumentException for an object that is not
            // registered, for example when onDestroy runs without onResume ever having run.
            BusProvider.getBusInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private void addResponseToDB(ItemsParseResult result) {
        DBHandler dbHandler = DBHandler.getInstance();
        ArrayList<ItemDetails> array = result.getNewItems();
        itemArray.addAll(array);

        DBHelper helper = new DBHelper();
        for (ItemDetails object : array) {
            boolean insert = dbHandler.insertObject(object, helper, false);

            Log.i(TAG, "Inserted [" + insert + "]");

            if (!insert) {
                dbHandler.updateObject(object, helper, false);
            }
        }
    }

    /**
     * Images are only inserted: a false result is logged and not retried as an update, and a null
     * image array writes nothing.
     */
    private void addImageResponseToDB(ImageParserResult result) {
        DBHandler dbHandler = DBHandler.getInstance();

        ArrayList<Image> imageArray = result.getImageArray();
        DBHelper helper = new DBHelper();
        if (imageArray != null) {
            for (Image image : imageArray) {
                boolean insert = dbHandler.insertObject(image, helper, false);

                Log.i(TAG, "Inserted Image [" + insert + "]");
            }
        }

    }

    @Override
    public void onWebRequestCompleted(Response response) {
        // The identifier is the name given to the request's constructor, such as
        // Request_search_by_Barcode in onActivityResult; a null identifier stops all handling.
        String identifier = response.getIdentifier();

        if (identifier == null) {
            Log.w(TAG, "identifer is null");
            return;
        }

        Log.i(TAG, "Response received for [" + identifier + "]");

        if (identifier.equals("Items_Image_Request")) {
            if (response.getResultCode() == 0) {
                ImageParserResult parserResult = (ImageParserResult) response.getParseResult();
                addImageResponseToDB(parserResult);
            }
        } else if (identifier.equals("Request_search_by_Barcode")) {
            // On success the server's scan counter is stored in IListProperties.scanCount and in
            // the scanCounter preference. The result screen opens under request code 214 only when
            // a product came back. A non-zero result code shows the no results alert.
            if (response.getResultCode() == 0) {
                BarcodeParserResult result = (BarcodeParserResult) response.getParseResult();
                if (result != null) {
                    IListProperties.scanCount = result.getScanCounter();
                    AppPreferences appPreferences = AppPreferences.getInstance(this);
                    appPreferences.setIntSharedPreferences("scanCounter", IListProperties.scanCount);
                    Product product = result.getProduct();
                    if (product != null) {
                        ItemDetails itemObject = new ItemDetails(product);
                        DataHelper.getInstance().sharedItemObject = itemObject;
                        Intent intent = new Intent(this, BarcodeSearchActivity.class);
                        startActivityForResult(intent, 214);
                    }
                }
            } else {
                UIUtils.showAlertWithOk(this, getString(R.string.no_results));
            }
        }

        // This check runs for every identifier after the branches above; the Forgot Password and
        // Items_Request branches act only on result code 0.
        if (response.getResultCode() == 0) {
            if (response.getIdentifier().equals("Forgot Password Request")) {
                SingleValueParseResult parseResult = (SingleValueParseResult) response.getParseResult();
                String message = parseResult.getMessage();
                // Show Alert
                UIUtils.showAlertWithOk(this, message);
            } else if (identifier.equals("Items_Request")) {
                ItemsParseResult parseResult = (ItemsParseResult) response.getParseResult();
                addResponseToDB(parseResult);
            }

        }
    }

    @Override
    public void onFragmentViewCreated(IListFragment fragment) {

    }

    @Override
    public void onFragmentAttached(IListFragment fragment) {
    }

    @Subscribe
    public void onSearchEvent(SearchEvent event) {
        if (event.type == SearchEvent.ADD_PRODUCT) {
            // Clears the previous searchResult so the search screen starts empty; its return under
            // request code 111 only gets the common reload at the end of onActivityResult.
            DataHelper.getInstance().searchResult = null;
            Intent intent = new Intent(this, SearchResultActivty.class);
            startActivityForResult(intent, 111);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt from currentFragment on each call, and a menu id of 0
        // leaves it empty.
        menu.clear();

        if (currentFragment != null) {
            int menuResourceId = currentFragment.getMenuResourceId();
            if (menuResourceId != 0) {
                getMenuInflater().inflate(menuResourceId, menu);
                currentFragment.onMenuInflated(menu);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        // The home button finishes the activity. Other items go to the fragment first, and the
        // value returned comes from the superclass, not from the fragment.
        if (item.getItemId() == android.R.id.home) {
            goBackToList();
            consumed = true;
        } else {
            if (currentFragment != null) {
                currentFragment.onOptionItemSelected(item);
            }

            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onBackPressed() {

        // When currentFragment is not the product list, one back stack entry is popped and the
        // list becomes current again; otherwise the activity finishes.
        boolean previous = loadPrevious();

        if (previous) {
            getSupportFragmentManager().popBackStack();
            refreshItems();
        } else {
            goBackToList();
        }

    }

    private void goBackToList() {
        finish();
    }

    /**
     * Returns true for anything other than a ProductListFragment, null included.
     */
    private boolean loadPrevious() {
        boolean refresh = false;
        if (currentFragment instanceof ProductListFragment) {
            refresh = false;
        } else {
            refresh = true;
        }

        return refresh;
    }

    @Subscribe
    public void onDeleteProductEvent(DeleteProductEvent event) {
        // Deletes the item in the database first, then rereads the shared arrays and reloads the
        // list; an active filter is not reapplied here.
        ItemDetails deleteItem = event.itemObject;
        DBHandler.getInstance().deleteItem(deleteItem, new DBHelper());
        loadListItems();
        productListFragment.reload();
    }

    public void refreshData() {
        productListFragment.reload();
    }

    @Subscribe
    public void onFilterEvent(FilterEvent event) {
        // Queries the database with the chosen categories and the current list id as a string,
        // puts the result into prepareArray and reloads the current fragment. sharedListObject
        // must be set, since getId is called on it. The result is kept in filterObjects so later
        // returns from child screens can reapply it.
        invalidateOptionsMenu();
        ArrayList<ItemDetails> array = new ArrayList<ItemDetails>();
        ArrayList<FilterCategory> filterList = event.filterCategories;

        array = DBHandler.getInstance().getFilteredArray(filterList, "" + DataHelper.getInstance().sharedListObject.getId());

        refreshFilterData(array);
        Log.i(TAG, "Prepare array Size " + DataHelper.getInstance().prepareArray.size());
        currentFragment.reload();
        filterObjects=array;

    }

    private void refreshFilterData(ArrayList<ItemDetails> array) {
        // prepareArray is cleared in place rather than replaced, so any holder of that list sees
        // the new contents; a null array leaves it empty.
        DataHelper.getInstance().prepareArray.clear();
        if (array != null) {
            for (ItemDetails itemDetails : array) {
                itemDetails.loadValues();
                DataHelper.getInstance().prepareArray.add(itemDetails);
            }
        }
    }

    /**
     * Makes productListFragment current again and reloads it.
     */
    private void refreshItems() {
        getSupportFragmentManager().beginTransaction().remove((Fragment) currentFragment);
        currentFragment = null;
        currentFragment = productListFragment;
        currentFragment.reload();
    }

    /**
     * Records a purchase: the stored account is marked purchased and its purchase count increased,
     * saved locally, then the whole profile is sent through the task fragment. For example,
     * noOfPurchase 2 becomes 3 both in the saved account and in setPurchaseCount.
     */
    private void updateProfile() {
        ProfileManager profileManager = ProfileManager.getInstance(this);

        AccountInfo accountInfo = profileManager.getAccountInfo();
        accountInfo.setValue("isPurchased", true);
        accountInfo.setValue("noOfPurchase", accountInfo.getNoOfPurchase() + 1);

        profileManager.updateInfo(accountInfo);

        UpdateProfileRequest request = new UpdateProfileRequest("Update profile Request");
        request.setUserId(accountInfo.getUserId());
        request.setEmailId(accountInfo.getEmail());
        request.setUserName(accountInfo.getUserName());
        // account.txt keeps the password's md5, as the server takes it.
        String password = accountInfo.getPassword();

        request.setPassword(password);
        request.setFirstName(accountInfo.getFirstName());
        request.setLastName(accountInfo.getLastName());
        request.setPhone(accountInfo.getPhone());
        request.setDeviceID(accountInfo.getDeviceId());

        request.setPurchaseCount(accountInfo.getNoOfPurchase());
        request.setIsPurchased(true);

        taskFragment.start(request);
    }

    @Override
    protected void onActivityResult(int requsetCode, int resultCode, Intent intent) {
        super.onActivityResult(requsetCode, resultCode, intent);

        // A purchase result carries JSON in INAPP_PURCHASE_DATA. A SKU_PRO purchase only sets the
        // allow share preference and returns. Any other product id, or JSON that fails to parse,
        // updates the profile and recreates inAppController. This branch and UPDATE_FILTER both
        // return before the common reload below.
        if (requsetCode == 10001) {
            if (resultCode == RESULT_OK) {
                String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
                String productId;
                try {
                    JSONObject object = new JSONObject(purchaseData);
                    productId = object.getString("productId");

                    if (productId.equals(InAppController.SKU_PRO)) {
                        Toast.makeText(this, "Upgraded to PRO", Toast.LENGTH_SHORT).show();
                        AppPreferences appPreferences = AppPreferences.getInstance(this);
                        appPreferences.setBooleanSharedPreferences("allow share", true);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(this, "Purchased", Toast.LENGTH_SHORT).show();
                updateProfile();
                inAppController = new InAppController(this);
            }
            return;
        } else if (requsetCode == Constants.UPDATE_FILTER) {
            return;
        } else if (requsetCode == 2001) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // The scanned text is sent as a barcode search, and its answer arrives in
                    // onWebRequestCompleted under Request_search_by_Barcode.
                    String code = intent.getStringExtra("SCAN_RESULT");

                    if (code != null) {
                        // Search for the scanned barcode
                        BarCodeRequest request = new BarCodeRequest("Request_search_by_Barcode");
                        request.setBarCode(code);
                        taskFragment.start(request);
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled scan may carry ERROR_INFO, which is shown only when non-empty; a
                // null intent is skipped.
                if (intent != null) {
                    String errorMsg = intent.getStringExtra("ERROR_INFO");
                    if (!TextUtils.isEmpty(errorMsg)) {
                        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (requsetCode == Constants.ADD_ITEM) {
            // After adding an item or closing the barcode result screen, the list is reread and
            // reloaded.
            this.loadListItems();
            refreshData();
        } else if (requsetCode == 214) {
            this.loadListItems();
            refreshData();
        }

        // Every result except a purchase or UPDATE_FILTER ends here. The list is reread, and when
        // a filter is active its stored items replace the fresh prepareArray; a 10-item list
        // filtered to 4 shows those 4 again.
        this.loadListItems();
        if (filterObjects != null) {
            refreshFilterData(filterObjects);
        }
        refreshData();

    }

    /**
     * Compares with equals against every queued item, so each call costs one pass over the queue.
     */
    public void addItemToUpdate(ItemDetails itemObject) {
        boolean isNotAvailable = true;
        for (ItemDetails details : arrayToUpdate) {
            if (details.equals(itemObject)) {
                isNotAvailable = false;
            }
        }

        if (isNotAvailable) {
            arrayToUpdate.add(itemObject);
        }
    }

    /**
     * Each queued item is written with updateObject and removed, walking from the last index down
     * so the removals don't shift indexes not yet visited; the queue is empty afterwards.
     */
    public void updateItemDetails() {
        if (arrayToUpdate != null && arrayToUpdate.size() > 0) {
            System.out.println("Array " + arrayToUpdate.size());
            for (int i = arrayToUpdate.size() - 1; i >= 0; i--) {
                DBHandler.getInstance().updateObject(arrayToUpdate.get(i), true);
                arrayToUpdate.remove(i);
            }
        }

    }

    public void sortData() {
        // The cast needs currentFragment to be the list fragment, which then reloads its items
        // through loadItems.
        ProductListFragment lisFragment = (ProductListFragment) currentFragment;
        lisFragment.loadItems();
    }

}
