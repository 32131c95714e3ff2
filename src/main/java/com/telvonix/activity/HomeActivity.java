/*
 * Hosts the app's main screen: a navigation drawer whose entries swap content fragments, plus the
 * handlers that react to bus events from those fragments. Events that open screens, edit lists or
 * start purchases arrive through the @Subscribe methods and are turned into activities, database
 * writes or in-app billing calls. A barcode scan goes from onLoadActivityEvent to the scanner
 * activity, back through onActivityResult, out as a BarCodeRequest on the TaskFragment, and ends
 * in onWebRequestCompleted. The bound UpdateService loads default data once connected, and profile
 * updates are sent both after a purchase and when a push registration id becomes available.
 */
package com.telvonix.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.telvonix.adapter.DrawerListAdapter;
import com.telvonix.app.inappv3.InAppController;
import com.telvonix.app.inappv3.Purchase;
import com.telvonix.database.DBHandler;
import com.telvonix.eventbus.AddAttributeEvent;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.LoadActivityEvent;
import com.telvonix.eventbus.LoadFragmentEvent;
import com.telvonix.eventbus.RefreshDataEvent;
import com.telvonix.eventbus.SearchEvent;
import com.telvonix.fragment.AddListFragment;
import com.telvonix.fragment.BaseFragment;
import com.telvonix.fragment.CategoryFragment;
import com.telvonix.fragment.EventsListFragment;
import com.telvonix.fragment.IListFragment;
import com.telvonix.fragment.MoreOptionsFragment;
import com.telvonix.fragment.MyAccountFragment;
import com.telvonix.fragment.MyFavoritesFragment;
import com.telvonix.fragment.TaskFragment;
import com.telvonix.gcm.GCMWrapper;
import com.telvonix.lib.R;
import com.telvonix.model.AccountInfo;
import com.telvonix.model.Image;
import com.telvonix.model.ItemDetails;
import com.telvonix.model.List;
import com.telvonix.model.NavigationDrawerItem;
import com.telvonix.model.Product;
import com.telvonix.parseresult.BarcodeParserResult;
import com.telvonix.service.UpdateService;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.Constants;
import com.telvonix.util.DataHelper;
import com.telvonix.util.IListProperties;
import com.telvonix.util.Log;
import com.telvonix.util.ProfileManager;
import com.telvonix.util.StringUtil;
import com.telvonix.util.UIUtils;
import com.telvonix.weblayer.Response;
import com.telvonix.weblayer.WebServiceCallback;
import com.telvonix.weblayer.request.BarCodeRequest;
import com.telvonix.weblayer.request.UpdateProfileRequest;
import com.dorvidex.database.DBHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * This is a Home Activity which includes navigation drawer view and specified
 * fragments.
 */
public class HomeActivity extends BaseFragmentActivity implements
        AdapterView.OnItemClickListener, BaseFragment.OnFragmentAttachedListener,
        WebServiceCallback, GCMWrapper.GCMRegisrationIdListener,
        Purchase.OnPurchaseRestoreListener {
    private static final String TAG = HomeActivity.class.getSimpleName();
    public static final String FRG_TRANS_WEBTASK = "webtask";

    /**
     * Set only while the UpdateService connection is live; it becomes null again when the service
     * disconnects.
     */
    public UpdateService mBoundService;
    /**
     * Tracks whether doBindService ran, so doUnbindService unbinds at most once per bind.
     */
    private boolean mIsBound;

    String[] navMenuTitles;
    /**
     * Icon resources, read by the same index as navMenuTitles, so both arrays must hold their
     * entries in the same order.
     */
    TypedArray navMenuIcons;
    ArrayList<NavigationDrawerItem> navigationDrawerItem;
    private DrawerListAdapter adapter;
    DrawerLayout drawerLayout;
    ListView drawerList;
    /**
     * Last title passed to setTitle; the drawer callbacks compare it with "My List" to choose
     * between the logo and a text title.
     */
    CharSequence drawerTitleTxt;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * The fragment now in frame_container; it supplies the options menu and receives reload and
     * menu callbacks. It stays null until displayView builds a fragment.
     */
    private IListFragment currentFragment;
    /**
     * Read from preferences in onCreate; it picks the drawer layout and the user id given to
     * cloned lists.
     */
    boolean guestUser = true;
    TaskFragment taskFragment;
    /**
     * Set from the launching intent; the service connection uses it once to request an attribute
     * update, then clears it.
     */
    boolean fromNotification = false;
    private InAppController inAppController;
    private String password;

    /**
     * Drawer positions for each screen. They are static and rewritten in every onCreate, so they
     * always match the layout chosen by the most recent instance.
     */
    private static int MENU_ITEM_MY_LIST;
    private static int MENU_ITEM_MY_FAVORITES;
    private static int MENU_ITEM_ORGANIZE_EVENTS;
    private static int MENU_ITEM_MY_ACCOUNT;
    private static int MENU_ITEM_MORE;
    private static int MENU_ITEM_EXTRA;
    /**
     * When true, onDestroy ends the whole process after the activity finishes.
     */
    private boolean quitApp = false;

    @SuppressLint("Recycle")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on every create, so a new instance does not inherit the exit request of an earlier
        // one.
        quitApp = false;
        setContentView(R.layout.activity_menu);

        if (getIntent().getExtras() != null) {
            fromNotification = getIntent().getBooleanExtra("fromnotification", false);
        }
        IListProperties.loadProperties(this);
        // No InAppController is made on the emulator, so purchase paths expect a device build.
        if(!IListProperties.emulator)
            inAppController = new InAppController(this);
        drawerTitleTxt = getTitle();

        int menuarrayResourceid = R.array.nav_drawer_items;
        int menuImagearrayResourceid = R.array.nav_drawer_icons;
        guestUser = AppPreferences.getInstance(this).getBooleanSharedPreferences("guest user", true);
        // Guests get a shorter drawer without My Account. Position 3 opens More for a guest but My
        // Account for a signed-in user, and MY_ACCOUNT is -1 for guests so no row can match it.
        if (guestUser) {
            menuarrayResourceid = R.array.nav_drawer_items_guest;
            menuImagearrayResourceid = R.array.nav_drawer_icons_guest;
            MENU_ITEM_MY_LIST = 0;
            MENU_ITEM_MY_FAVORITES = 1;
            MENU_ITEM_ORGANIZE_EVENTS = 2;
            MENU_ITEM_MORE = 3;
            MENU_ITEM_MY_ACCOUNT = -1;
            MENU_ITEM_EXTRA = 4;
        } else {
            MENU_ITEM_MY_LIST = 0;
            MENU_ITEM_MY_FAVORITES = 1;
            MENU_ITEM_ORGANIZE_EVENTS = 2;
            MENU_ITEM_MY_ACCOUNT = 3;
            MENU_ITEM_MORE = 4;
            MENU_ITEM_EXTRA = 5;
        }
        navMenuIcons = getResources().obtainTypedArray(menuImagearrayResourceid);

        // Narrows the padding of the action bar home icon; the call assumes android.R.id.home
        // resolves to an ImageView in this layout.
        ImageView homeIcon = (ImageView) this.findViewById(android.R.id.home);
        homeIcon.setPadding(7, 0, 3, 0);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.list_slidermenu);
        drawerList.setOnItemClickListener(this);
        navMenuTitles = getResources().getStringArray(menuarrayResourceid);
        navigationDrawerItem = new ArrayList<>();
        // Builds one drawer row per title, pairing title i with icon i; -1 is the fallback when
        // icon i holds no resource.
        for (int i = 0; i < navMenuTitles.length; i++) {
            navigationDrawerItem.add(new NavigationDrawerItem(navMenuTitles[i], navMenuIcons.getResourceId(i, -1)));
        }
        adapter = new DrawerListAdapter(getApplicationContext(), navigationDrawerItem);
        drawerList.setAdapter(adapter);

        setBackgroundImage(R.drawable.logo_text);

        // Both drawer callbacks use the same rule: the My List screen shows the logo and an empty
        // title, every other screen shows its text title and no logo. Each then calls
        // invalidateOptionsMenu so onPrepareOptionsMenu can adjust the menu for the new drawer
        // state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.drawable.selector_drawer_icon, R.string.app_name,
                R.string.app_name) {
            @Override
            public void onDrawerClosed(View view) {
                if (drawerTitleTxt.toString().equals("My List")) {
                    updateTitle("");
                    setBackgroundImage(R.drawable.logo_text);
                } else {
                    updateTitle(drawerTitleTxt.toString());
                    setBackgroundImage(0);
                }
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (drawerTitleTxt.toString().equals("My List")) {
                    setBackgroundImage(R.drawable.logo_text);
                    updateTitle("");
                } else {
                    updateTitle(drawerTitleTxt.toString());
                    setBackgroundImage(0);
                }
                invalidateOptionsMenu();
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        // Only a fresh start opens the first screen; on recreation the fragment manager restores
        // the previous content.
        if (savedInstanceState == null) {
            displayView(0);
        }
        // The UpdateService is bound for the activity's whole life and released in onDestroy.
        doBindService();
        FragmentManager fm = getSupportFragmentManager();
        // Reuses a TaskFragment already registered under the tag, so a recreated activity does not
        // add a second one; only a newly made one gets this activity as its attach listener.
        taskFragment = (TaskFragment) fm.findFragmentByTag(FRG_TRANS_WEBTASK);
        if (taskFragment == null) {
            taskFragment = new TaskFragment();
            taskFragment.setOnFragmentAttachedListener(this);
            fm.beginTransaction().add(taskFragment, FRG_TRANS_WEBTASK).commit();
        }
        registerNotificationReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notification posted with id 1 whenever the home screen comes to the front.
        notificationManager.cancel(1);
    }

    @Override
    protected void onDestroy() {
        // Unbinds the service and removes the receiver registered in onCreate before the base
        // class tears down.
        doUnbindService();
        unregisterReceiver(notificationReceiver);
        super.onDestroy();
        // Set only by quitApp, so a normal finish or a configuration change does not kill the
        // process.
        if (quitApp)
            android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch each time, so only the current fragment's menu resource
        // appears; a fragment returning 0 leaves the action bar empty.
        menu.clear();
        if (currentFragment != null) {
            int resourceId = currentFragment.getMenuResourceId();
            if (resourceId != 0) {
                getMenuInflater().inflate(resourceId, menu);
                currentFragment.onMenuInflated(menu);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Product searches clear the shared list and previous search result in DataHelper so the
     * search screen starts without stale state.
     */
    @Subscribe
    public void onSearchEvent(SearchEvent searchEvent) {
        if (searchEvent.type == SearchEvent.SEARCH_PRODUCT) {
            DataHelper.getInstance().sharedListObject = null;
            DataHelper.getInstance().searchResult = null;
            Intent intent = new Intent(this, SearchResultActivty.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets first claim on the item, then the current fragment; settings is
        // consumed without any action, and the home button closes this activity.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;

        if (currentFragment != null) {
            if (currentFragment.onOptionItemSelected(item))
                return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Passes the drawer's open state to the fragment so it can show or hide its menu items
        // while the drawer covers the content.
        boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);

        if (currentFragment != null)
            currentFragment.onDrawerVisibilyChanged(menu, drawerOpen);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Saves the title for the drawer callbacks before showing it in the action bar.
        drawerTitleTxt = title;
        getActionBar().setTitle(drawerTitleTxt);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate's restore so the drawer indicator matches whether the drawer is
        // open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // display view for selected nav drawer item
        displayView(position);
    }

    /**
     * Maps a drawer position to a fragment using the MENU_ITEM_ indices set in onCreate. The last
     * row makes no fragment: with six rows (signed in) it asks for confirmation before logging
     * out, with five rows (guest) it goes straight to login. When a fragment is made, it replaces
     * the content, the row is checked, the title is set and the drawer closes.
     */
    private void displayView(int position) {
        IListFragment fragment = null;

        if (position == MENU_ITEM_MY_LIST) {
            fragment = new CategoryFragment();
        } else if (position == MENU_ITEM_MY_FAVORITES) {
            fragment = new MyFavoritesFragment();
        } else if (position == MENU_ITEM_ORGANIZE_EVENTS) {
            fragment = new EventsListFragment();
        } else if (position == MENU_ITEM_MY_ACCOUNT) {
            fragment = new MyAccountFragment();
        } else if (position == MENU_ITEM_MORE) {
            fragment = new MoreOptionsFragment();

        } else if (position == MENU_ITEM_EXTRA) {
            // MENU_ITEM_EXTRA is 5 only for signed-in users and 4 only for guests, so this choice
            // follows the drawer layout.
            if (MENU_ITEM_EXTRA == 5) {
                UIUtils.showAlertWithOkCancel(this, getString(R.string.logout), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToLogin();
                    }
                });
            } else if (MENU_ITEM_EXTRA == 4) {
                goToLogin();
            }
        }

        if (fragment != null) {
            currentFragment = fragment;
            // update the main content by replacing fragments
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, (Fragment) currentFragment)
                    .commit();

            // update selected item and title, then close the drawer
            drawerList.setItemChecked(position, true);
            drawerList.setSelection(position);
            // navMenuTitles is indexed by the same position, so the title always matches the
            // selected row.
            setTitle(navMenuTitles[position]);
            drawerLayout.closeDrawer(drawerList);
        }
    }

    protected void goToLogin() {
        // Clears the stored cookie before opening login, then finishes this activity so back does
        // not return here.
        AppPreferences.getInstance(this).setStringSharedPreference("ilistcookie", null);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the screen named by the event. Cases that start their own activity, show a dialog or
     * start a purchase return at once; the two that only set an intent fall through to the end,
     * where the event object is stored as the shared list before launch.
     */
    @Subscribe
    public void onLoadActivityEvent(LoadActivityEvent activityEvent) {
        Intent intent = null;
        switch (activityEvent.activity) {
            case LoadActivityEvent.ACTIVITY_MY_PROFILE:
                intent = new Intent(this, MyProfileActivity.class);
                break;

            case LoadActivityEvent.ACTIVITY_PRODUCT_LIST:
                intent = new Intent(this, ProductListActivity.class);
                break;

            case LoadActivityEvent.ACTIVITY_SCANNER_CATEGORY:
                Log.i(TAG, "SCANNNNNCATEGORY");
                intent = new Intent(this, ZBarScannerActivity.class);
                // The scan mode codes are passed as they stand to the scanner activity under
                // SCAN_MODES.
                int[] formats = new int[]{128, 38, 39, 93, 34, 35, 13, 8, 25, 10, 14, 1, 1, 57, 64, 12, 9};
                intent.putExtra("SCAN_MODES", formats);
                // The target list is stored before scanning so later screens can find the list the
                // scanned product belongs to.
                DataHelper.getInstance().sharedListObject = (List) activityEvent.object;
                // The result comes back to onActivityResult under ZBAR_SCANNER_REQUEST.
                startActivityForResult(intent, Constants.ZBAR_SCANNER_REQUEST);
                return;

            case LoadActivityEvent.ACTIVITY_FAVOIRTE_PRODUCT_DETAILS_HOME:
                intent = new Intent(this, ProductDetailsActivity.class);
                intent.putExtra("Favorite Home", true);
                DataHelper.getInstance().sharedItemObject = (ItemDetails) activityEvent.object;
                // UPDATE_ITEM makes onActivityResult reload the current fragment when details are
                // closed.
                startActivityForResult(intent, Constants.UPDATE_ITEM);
                return;

            case 115:
                inAppController.purchase(InAppController.SKU_SCAN);
                return;

            case LoadActivityEvent.ACTIVITY_SHARE_LIST:
                intent = new Intent(this, ShareActivity.class);
                intent.putExtra("shareListId", activityEvent.shareListId);
                startActivity(intent);
                return;

            case 121:
                // Guests are only asked to sign in; signed-in users are offered the pro purchase
                // after confirming.
                if (IListProperties.guestUser) {
                    UIUtils.showAlertWithOk(this, getString(R.string.please_sign_in_share));
                } else {
                    String title = getString(R.string.share_upgrade_title);
                    String message = getString(R.string.share_upgrade_message);
                    UIUtils.showAlertWithOkCancel(this, message, title,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    inAppController.purchase(InAppController.SKU_PRO);
                                }
                            }
                    );
                }
                return;

            case 122:
                inAppController.purchase(InAppController.SKU_PRO);
                return;

            case 123:
                inAppController.purchase(InAppController.SKU_SCAN);
                return;

            default:
                break;
        }

        if (intent != null) {
            DataHelper.getInstance().sharedListObject = (List) activityEvent.object;
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the My List screen asks before exiting; on any other screen it returns to My
        // List and restores the logo and empty title, as the drawer callbacks do.
        if (currentFragment instanceof CategoryFragment) {
            UIUtils.showAlertWithOkCancel(HomeActivity.this, getString(R.string.exit_app),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        } else {
            displayView(MENU_ITEM_MY_LIST);
            invalidateOptionsMenu();
            updateTitle("");
            setBackgroundImage(R.drawable.logo_text);
        }
    }

    /**
     * Finishes and sets the flag so onDestroy kills the process.
     */
    public void quitApp() {
        quitApp = true;
        finish();
    }

    @Subscribe
    public void onRefreshDataEvent(RefreshDataEvent refreshEvent) {
        Log.i(TAG, "Refresh data event");
    }

    /**
     * Applies list changes coming from the list dialog and the delete confirmation, then
     * broadcasts a refresh action. A new list id is drawn at the start even for edit and remove,
     * which never use it. Add and edit show a duplicate-name alert yet still broadcast; a clone
     * with a taken name returns early and broadcasts nothing.
     */
    @Subscribe
    public void onAddAttributeEvent(AddAttributeEvent addAttributeEvent) {
        Log.i(TAG, "### Add attrebute event");
        int listid = List.getNextListId();

        if (addAttributeEvent.type == AddAttributeEvent.ATTRIBUTE_TYPE_LIST) {
            List list = (List) addAttributeEvent.obj;
            list.setUserId(IListProperties.userId);
            list.setModifiedDate(StringUtil.getCurrentTime());
            list.setId(listid);
            // Names are unique per user: the new list is inserted only when no list with that name
            // exists for this user id.
            List listOnDB = DBHandler.getInstance().getListWithName(list.getName(), IListProperties.userId);
            if (listOnDB == null) {
                DBHandler.getInstance().insertObject(list);
            } else {
                String message = getString(R.string.list_dumplicate_message)
                        + " '" + list.getName() + "'.";
                UIUtils.showAlertWithOk(this, message);
            }
        }
        if (addAttributeEvent.type == AddAttributeEvent.ATTRIBUTE_TYPE_CLONE_LIST) {
            List list = (List) addAttributeEvent.obj;
            List listOnDB = DBHandler.getInstance().getListWithName(list.getName(), IListProperties.userId);
            if (listOnDB != null) { // check if the name is already exists
                String message = getString(R.string.list_dumplicate_message)
                        + " '" + list.getName() + "'.";
                UIUtils.showAlertWithOk(this, message);
                return;
            }
            // The source items are read while the list still holds its original id, before setId
            // gives the copy its new one.
            ArrayList<ItemDetails> itemList = DBHandler.getInstance().getItemArray(list);
            list.setId(listid);
            list.setSharedTo(null);
            // Guest copies are owned by user id -999 instead of the signed-in id.
            if (guestUser) {
                list.setUserId(-999);
            } else {
                list.setUserId(IListProperties.userId);
            }
            list.setModifiedDate(StringUtil.getCurrentTime());
            DBHandler.getInstance().insertObject(list);
            // Each item is copied under a fresh id in the new list, with favourite and purchase
            // status reset. Its images are read by the old item id before that id changes, then
            // copied under new image ids that point to the new item.
            if (itemList != null && itemList.size() > 0) {
                for (ItemDetails item : itemList) {
                    ArrayList<Image> imageList = DBHandler.getInstance().getImageArray(item.getId());
                    int itemId = ItemDetails.getNextItemId();
                    item.setId(itemId);
                    item.setListId(listid);
                    item.setFavorite(false);
                    item.setPurchaseStatus(0);
                    System.out.println("cloned List" + item.getDictionary());
                    DBHandler.getInstance().insertObject(item);
                    if (imageList != null && imageList.size() > 0) {
                        // One DBHelper is shared by all image inserts of a single item.
                        DBHelper dbHelper = new DBHelper();
                        for (Image image : imageList) {
                            int imageId = Image.getNextImageId();
                            image.setImageId(imageId);
                            image.setItemId(itemId);
                            DBHandler.getInstance().insertObject(image, dbHelper, true);
                        }
                    }
                }
            }
        }
        if (addAttributeEvent.type == AddAttributeEvent.ATTRIBUTE_TYPE_EDIT_LIST) {
            List list = (List) addAttributeEvent.obj;
            // The lookup is by name, so a match is either this same list (same id, update allowed)
            // or a different list with that name (alert, no update). Example: renaming list 7 to a
            // name held by list 9 finds list 9, the ids differ, and the alert is shown.
            List listOnDB = DBHandler.getInstance().getListWithName(list.getName(), IListProperties.userId);
            list.setModifiedDate(StringUtil.getCurrentTime());
            if (listOnDB != null) {
                if (list.getId()==listOnDB.getId()) {
                    DBHandler.getInstance().updateObject(list, true);
                } else {
                    String message = getString(R.string.list_dumplicate_message)
                            + " '" + list.getName() + "'.";
                    UIUtils.showAlertWithOk(this, message);
                }
            } else {
                DBHandler.getInstance().updateObject(list, true);
            }
        }
        if (addAttributeEvent.type == AddAttributeEvent.ATTRIBUTE_TYPE_REMOVE_LIST) {
            List list = (List) addAttributeEvent.obj;
            DBHandler.getInstance().deleteList(list, new DBHelper());
            // The current fragment reloads at once, since the list it shows may be the one just
            // deleted.
            if (currentFragment != null)
                currentFragment.reload();
        }
        Intent intent = new Intent();
        intent.setAction("com.telvonix.action.resfresh.list");
        sendBroadcast(intent);

    }

    /**
     * Push registration is skipped for guests and on the emulator. When initiateGCM returns an id
     * directly, it is stored and sent to the server now; otherwise onReceivedRegId does the same
     * once an id arrives.
     */
    @Override
    public void onFragmentAttached(IListFragment fragment) {
        if (IListProperties.guestUser || IListProperties.emulator)
            return;

        GCMWrapper gcm = new GCMWrapper();
        String registrationId = gcm.initiateGCM(HomeActivity.this);

        if (!TextUtils.isEmpty(registrationId)) {
            // got the registration Id Directly, Send to the server right here
            ProfileManager profileManager = ProfileManager.getInstance(this);
            profileManager.setDeviceId(registrationId);
            updateProfile(false);
        }

    }

    /**
     * Only the barcode search response is acted on; responses with any other identifier, such as
     * the profile update, are just logged.
     */
    @Override
    public void onWebRequestCompleted(Response res) {
        String identifier = res.getIdentifier();
        if (identifier == null) {
            Log.w(TAG, "identifer is null");
            return;
        }

        Log.i(TAG, "Response received for [" + identifier + "]");

        if (identifier.equals("Request_search_by_Barcode")) {
            if (res.getResultCode() == 0) {
                BarcodeParserResult result = (BarcodeParserResult) res.getParseResult();
                if (result != null) {
                    // The scan counter from the server replaces the local count and is kept in
                    // preferences under "scanCounter".
                    IListProperties.scanCount = result.getScanCounter();
                    AppPreferences.getInstance(this).setIntSharedPreferences("scanCounter", IListProperties.scanCount);
                    Product product = result.getProduct();
                    if (product != null) {
                        // The found product is wrapped as an ItemDetails and passed through
                        // DataHelper, because the details screen reads it from there instead of
                        // from the intent.
                        ItemDetails item = new ItemDetails(product);
                        DataHelper.getInstance().sharedItemObject = item;
                        Intent intent = new Intent(this, BarcodeSearchActivity.class);
                        startActivity(intent);
                    }
                }
            } else {
                UIUtils.showAlertWithOk(this, this.getString(R.string.no_results));
            }
        }
        if (res.getResultCode() != 0) {
            return;
        }
    }

    /**
     * Add, copy and edit all open the same AddListFragment dialog, told apart by the event type
     * set on it; copy and edit also receive the list. Removal asks for confirmation first, then
     * posts an AddAttributeEvent of REMOVE type, which onAddAttributeEvent handles by deleting the
     * list.
     */
    @Subscribe
    public void onLoadFragmentEvent(LoadFragmentEvent fragmentEvent) {
        AddListFragment addListFragment = new AddListFragment();
        if (fragmentEvent.type == LoadFragmentEvent.FRAGMENT_ADD_LIST) {
            int title = R.string.add_list;
            addListFragment.setEvent(LoadFragmentEvent.FRAGMENT_ADD_LIST);
            addListFragment.setTitle(getString(title));
            addListFragment.show(getSupportFragmentManager(), getString(title));
        } else if (fragmentEvent.type == LoadFragmentEvent.FRAGMENT_CLONE_LIST) {
            int title = R.string.copy_list;
            List list = (List) fragmentEvent.obj;
            addListFragment.setEvent(LoadFragmentEvent.FRAGMENT_CLONE_LIST);
            addListFragment.setTitle(getString(title));
            addListFragment.setList(list);
            addListFragment.show(getSupportFragmentManager(), getString(title));
        } else if (fragmentEvent.type == LoadFragmentEvent.FRAGMENT_EDIT_LIST) {
            int title = R.string.edit_list;
            List list = (List) fragmentEvent.obj;
            addListFragment.setEvent(LoadFragmentEvent.FRAGMENT_EDIT_LIST);
            addListFragment.setTitle(getString(title));
            addListFragment.setList(list);
            addListFragment.show(getSupportFragmentManager(), getString(title));
        } else if (fragmentEvent.type == LoadFragmentEvent.FRAGMENT_REMOVE_LIST) {
            // Declared final so the confirm listener can fill and post them later.
            final AddAttributeEvent removeEvent = new AddAttributeEvent();
            final List list = (List) fragmentEvent.obj;
            UIUtils.showAlertWithOkCancel(this, getString(R.string.delete_list),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeEvent.type = AddAttributeEvent.ATTRIBUTE_TYPE_REMOVE_LIST;
                            removeEvent.obj = list;
                            BusProvider.getBusInstance().post(removeEvent);
                        }
                    });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constants.ZBAR_SCANNER_REQUEST:
                if (resultCode == RESULT_OK) {
                    // A successful scan with a code starts the barcode web request, whose result
                    // comes back to onWebRequestCompleted. A cancelled scan only shows the
                    // scanner's error text when there is some.
                    String barCdeString = data.getStringExtra("SCAN_RESULT");
                    if (barCdeString != null) {
                        BarCodeRequest request = new BarCodeRequest("Request_search_by_Barcode");
                        request.setBarCode(barCdeString);
                        taskFragment.start(request);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    if (data != null) {
                        String error = data.getStringExtra("ERROR_INFO");
                        if (!TextUtils.isEmpty(error)) {
                            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case Constants.UPDATE_ITEM:
                if (currentFragment != null)
                    currentFragment.reload();
                break;
            // On a successful purchase the profile is resent with the purchase recorded, the
            // billing controller is made again, and the account or category screen reloads to
            // reflect it.
            case 10001:
                if (resultCode == RESULT_OK) {
                    Toast.makeText(this, "Purchased", Toast.LENGTH_SHORT).show();
                    updateProfile(true);

                    inAppController = new InAppController(this);
                    if (currentFragment instanceof MyAccountFragment) {
                        currentFragment.reload();
                    }
                    if (currentFragment instanceof CategoryFragment) {
                        currentFragment.reload();
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * Sends the locally stored account to the server through the TaskFragment. With purchased true
     * the account is marked as purchased and its count raised by one (for example 2 becomes 3) and
     * saved locally before the request is built, so request and local copy agree.
     */
    private void updateProfile(boolean purchased) {
        ProfileManager profileManager = ProfileManager.getInstance(this);
        AccountInfo accountInfo = profileManager.getAccountInfo();
        if (purchased) {
            accountInfo.setValue("isPurchased", true);
            accountInfo.setValue("noOfPurchase", accountInfo.getNoOfPurchase() + 1);
        }
        profileManager.updateInfo(accountInfo);
        UpdateProfileRequest request = new UpdateProfileRequest("Update profile Request");
        request.setUserId(accountInfo.getUserId());
        request.setEmailId(accountInfo.getEmail());
        request.setUserName(accountInfo.getUserName());
        // account.txt keeps the password's md5, as the server takes it.
        password = accountInfo.getPassword();
        request.setPassword(password);
        request.setFirstName(accountInfo.getFirstName());
        request.setLastName(accountInfo.getLastName());
        request.setPhone(accountInfo.getPhone());
        request.setDeviceID(accountInfo.getDeviceId());
        request.setPurchaseCount(accountInfo.getNoOfPurchase());
        request.setIsPurchased(accountInfo.isPurchased());
        taskFragment.start(request);
    }

    /**
     * Binding runs in this process, so the binder is cast to UpdateService.LocalBinder to reach
     * the service directly.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service. Because we have bound to a explicit
            // service that we know is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            mBoundService = ((UpdateService.LocalBinder) service).getService();
            // Default data is loaded on every connection; the notification-driven update runs at
            // most once because the flag is cleared first.
            mBoundService.loadDefaultData();
            if (fromNotification) {
                fromNotification = false;
                mBoundService.updateAttributes();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mBoundService = null;
        }
    };

    void doBindService() {
        // Establish a connection with the service. We use an explicit
        // class name because we want a specific service implementation that
        // we know will be running in our own process (and thus won't be
        // supporting component replacement by other applications).
        bindService(new Intent(this, UpdateService.class), mConnection, Context.BIND_AUTO_CREATE);
        // The flag is set without checking what bindService returned.
        mIsBound = true;
    }

    void doUnbindService() {
        // The guard lets this run safely even if the service was never bound.
        if (mIsBound) {
            // Detach our existing connection.
            unbindService(mConnection);
            mIsBound = false;

        }
    }

    @Override
    public void onFragmentViewCreated(IListFragment fragment) {

    }

    /**
     * @param updateTitle the title to set
     */
    @Override
    public void updateTitle(String updateTitle) {
        super.updateTitle(updateTitle);
    }

    /**
     * Asynchronous counterpart of onFragmentAttached: the id that arrives later is stored and sent
     * in a profile update without marking a purchase.
     */
    @Override
    public void onReceivedRegId(String id) {
        ProfileManager profileManager = ProfileManager.getInstance(this);
        profileManager.setDeviceId(id);
        updateProfile(false);
    }

    @Override
    public void onPurchaseRestored(String productID) {
        // Only the account and category screens show purchase-dependent state, so only they reload
        // after a restore.
        if (currentFragment instanceof MyAccountFragment) {
            currentFragment.reload();
        }
        if (currentFragment instanceof CategoryFragment) {
            currentFragment.reload();
        }
    }


}
