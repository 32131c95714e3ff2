/*
 * Shows the items of the current list in a two-page pager, a prepare page and a shop page, with
 * tab buttons and sort, share, filter and complete actions around it. The item data lives in the
 * DataHelper singleton: sorting reorders its prepareArray in place or, for the store sort, builds
 * its storeSortedArray, and then the attached pages are asked to reload. onCreateView builds and
 * wires the views, and onActivityCreated sorts, builds the dialogs and only then sets the pager
 * adapter, so the host must be a ProductListActivity that implements OnFragmentAttachedListener,
 * and the shared list must already be set. Sharing captures the root view as a bitmap and hands it
 * to an email chooser, a login activity or the print service.
 */
package com.telvonix.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.print.PrintHelper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvonix.activity.FBLoginActivity;
import com.telvonix.activity.ProductListActivity;
import com.telvonix.adapter.ListPagerAdapter;
import com.telvonix.adapter.SimpleTextImageAdapter;
import com.telvonix.database.DBHandler;
import com.telvonix.eventbus.BusProvider;
import com.telvonix.eventbus.LoadActivityEvent;
import com.telvonix.eventbus.LoadFragmentEvent;
import com.telvonix.lib.R;
import com.telvonix.model.Entity;
import com.telvonix.model.ItemDetails;
import com.telvonix.model.List;
import com.telvonix.model.TextImageModel;
import com.telvonix.social.TwitterWrapper;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.DataHelper;
import com.telvonix.util.FileUtils;
import com.telvonix.util.IListProperties;
import com.telvonix.util.Log;
import com.telvonix.util.UIUtils;
import com.telvonix.view.IListButton;
import com.telvonix.view.IListTextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Also the click listener for both tab buttons and for each action button and its container, so
 * onClick tells them apart by identity.
 */
public class ProductListFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = ProductListFragment.class.getSimpleName();

    /**
     * Pager positions of the two pages; onClick maps the tab buttons to them, and onPageSelected
     * treats any position other than TAB_PREPARE as the shop page.
     */
    private static final int TAB_PREPARE = 0;

    private static final int TAB_SHOP = 1;

    /**
     * Sort types, equal to the row positions of the sort dialog and stored as the activity's
     * sortType.
     */
    public static final int SORT_BY_NAME = 0;

    public static final int SORT_BY_CATEGORY = 1;

    public static final int SORT_BY_STORE = 2;

    /**
     * Values of nameSort, kept apart from the sort types 0 to 2 so the two are never confused.
     */
    private static final int SORT_BY_NAME_ORDER_ASCENDING = 100;

    private static final int SORT_BY_NAME_ORDER_DESCENDING = 101;

    /**
     * Direction the next sortByName call will use, not the one it last used. Being static, it is
     * shared by every instance and outlives a recreated fragment.
     */
    static int nameSort = SORT_BY_NAME_ORDER_DESCENDING;

    /**
     * Written into orderType by sortByCategory and sortByStore; nothing here changes them from 0.
     */
    static int categorySort = 0;

    static int storeSort = 0;

    /**
     * Last page index seen by onPageSelected; setPagerAdapter moves the pager back to it when the
     * view is built again.
     */
    int selectedtab = 0;

    private ViewPager viewPager;

    private LinearLayout tabContainer;

    private IListButton tabButton1;

    private IListButton tabButton2;

    ImageButton completeButton;

    ImageButton sortButton;

    ImageButton shareButton;

    ImageButton filterButton;

    /**
     * Each container is wired to the same action as the button inside it.
     */
    private RelativeLayout completeButtonContainer;

    private RelativeLayout sortButtonContainer;

    private RelativeLayout shareButtonContainer;

    private RelativeLayout filterButtonContainer;

    private AlertDialog sortDialog;

    private AlertDialog shareDialog;

    private AlertDialog filterDialog;

    /**
     * Built by shoopingAlert and shown only from the complete button, when at least one item is
     * selected and the list is not default.
     */
    private AlertDialog comleteDialog;

    private ListPagerAdapter pagerAdapter;

    /**
     * Page whose menu resource is used and to which menu items other than addNew are passed; it is
     * null until setPagerAdapter runs, and getMenuResourceId then returns 0.
     */
    private IListFragment currentFragment;

    /**
     * Set by each sort: the next name direction after a name sort, otherwise categorySort or
     * storeSort.
     */
    private int orderType;

    private View mRootView;

    private TwitterWrapper wrapper;

    private int CURRENT_ORDER_STATE;
    
    /**
     * Titles of the share dialog rows in display order, kept so the click listener can turn a row
     * position back into its title.
     */
    String[] shareOptionArray = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_product_list, container, false);

        tabContainer = (LinearLayout) view.findViewById(R.id.imageBg);
        viewPager = (ViewPager) view.findViewById(R.id.productPager);

        tabButton1 = (IListButton) view.findViewById(R.id.tab1);
        tabButton2 = (IListButton) view.findViewById(R.id.tab2);

        tabButton1.setOnClickListener(this);
        tabButton2.setOnClickListener(this);

        // Starts with the prepare tab styled as active to match page 0; onPageSelected restyles
        // the tabs on each change.
        tabButton1.setBackgroundResource(R.drawable.img_tab__active_prepare);
        tabButton2.setBackgroundResource(R.drawable.img_tab__normal_prepareandshop);

        tabButton1.setTextColor(getResources().getColor(R.color.tab_active));
        tabButton2.setTextColor(getResources().getColor(R.color.tab_normal));

        sortButton = (ImageButton) view.findViewById(R.id.btn_sort);
        shareButton = (ImageButton) view.findViewById(R.id.btn_share);
        filterButton = (ImageButton) view.findViewById(R.id.btn_filter);
        completeButton = (ImageButton) view.findViewById(R.id.btn_complete);

        completeButtonContainer = (RelativeLayout) view.findViewById(R.id.complete_btn_container);

        sortButtonContainer = (RelativeLayout) view.findViewById(R.id.sort_btn_container);
        shareButtonContainer = (RelativeLayout) view.findViewById(R.id.share_btn_container);
        filterButtonContainer = (RelativeLayout) view.findViewById(R.id.filter_btn_container);

        sortButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);

        completeButtonContainer.setOnClickListener(this);
        sortButtonContainer.setOnClickListener(this);
        filterButtonContainer.setOnClickListener(this);
        shareButtonContainer.setOnClickListener(this);

        // Kept for getScreenBitmap, which captures this whole view for sharing and printing.
        mRootView = view;

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The complete button belongs to the shop page only, and page 0 is shown first.
        completeButtonContainer.setVisibility(View.GONE);
        // Sorting runs before the adapter is set, so prepareArray is already in the chosen order
        // when the pages are created.
        loadItems();
        prepareSortDialog();
        // prepareShareDialog reads the shared list to decide whether to offer the friends row, so
        // the list must be set in DataHelper before this point.
        prepareShareDialog();
        prepareFilterDialog();
        shoopingAlert();
        super.onActivityCreated(savedInstanceState);
        // Set last, after the dialogs exist, because page changes it triggers call loadItems and
        // restyle the buttons built in onCreateView.
        setPagerAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Re-sorts by name in the same direction as the last name sort. The flip here is undone by the
     * flip in sortByName(), so the stored nameSort does not change. From DESCENDING, it is set to
     * ASCENDING, sorted ascending, then set back to DESCENDING. A value of -1 gives an ascending
     * sort. A category or store sort the user chose is then applied again.
     */
    public void loadItems() {
        if (nameSort == -1) {
            nameSort = SORT_BY_NAME_ORDER_ASCENDING;
        } else if (nameSort == SORT_BY_NAME_ORDER_ASCENDING) {
            nameSort = SORT_BY_NAME_ORDER_DESCENDING;
        } else {
            nameSort = SORT_BY_NAME_ORDER_ASCENDING;
        }
        sortByName();
        // The cast requires the host to be a ProductListActivity. For a category sort this
        // reorders prepareArray again after the name sort; for a store sort it rebuilds
        // storeSortedArray from the name-sorted items.
        if (((ProductListActivity) getActivity()).sortType != SORT_BY_NAME) {
            loadSort(((ProductListActivity) getActivity()).sortType);
        }
    }

    private void setPagerAdapter() {
        if (getActivity() == null) {
            Log.i(TAG, "activity null");
        }

        // The adapter gets the activity's fragment manager and the activity itself as its attach
        // listener, so the host must implement OnFragmentAttachedListener.
        pagerAdapter = new ListPagerAdapter(getActivity().getSupportFragmentManager(),
                (OnFragmentAttachedListener) getActivity());

        viewPager.setAdapter(pagerAdapter);

        // currentFragment starts as page 0. A view made again while the shop tab was selected
        // goes back to it below, once the listener is set to restyle the tabs and menu for it.
        IListFragment fragment = (IListFragment) pagerAdapter.getItem(0);
        currentFragment = fragment;

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Log.i(TAG, "ontab selected page");
                selectedtab = position;
                if (position == TAB_PREPARE) {
                    completeButtonContainer.setVisibility(View.GONE);
                    tabButton1.setBackgroundResource(R.drawable.img_tab__active_prepare);
                    tabButton2.setBackgroundResource(R.drawable.img_tab__normal_prepareandshop);

                    tabButton1.setTextColor(getResources().getColor(R.color.tab_active));
                    tabButton2.setTextColor(getResources().getColor(R.color.tab_normal));
                } else {
                    List list = DataHelper.getInstance().sharedListObject;
                    boolean isDefaultList = false;

                    // A null list counts as not default, so in that case the complete button is
                    // shown.
                    if (list != null) {
                        isDefaultList = list.isDefault();
                    }

                    // Default lists never show the complete button, which matches the check in
                    // onClick.
                    if (isDefaultList) {
                        completeButtonContainer.setVisibility(View.GONE);
                    } else {
                        completeButtonContainer.setVisibility(View.VISIBLE);
                    }

                    tabButton1.setBackgroundResource(R.drawable.img_tab__normal_prepareandshop);
                    tabButton2.setBackgroundResource(R.drawable.img_tab__active_prepare);

                    tabButton1.setTextColor(getResources().getColor(R.color.tab_normal));
                    tabButton2.setTextColor(getResources().getColor(R.color.tab_active));
                }
                // Each page change applies the current sort again before the new page reloads, so
                // both pages show the same order.
                loadItems();

                IListFragment fragment = (IListFragment) pagerAdapter.getItem(position);
                if (((Fragment) fragment).isAdded()) {
                    Log.i(TAG, "### Robin Reload");
                    fragment.reload();
                }
                // currentFragment must change before the menu is invalidated, because rebuilding
                // the menu reads getMenuResourceId from it.
                currentFragment = fragment;
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        viewPager.setCurrentItem(selectedtab);
    }

    @Override
    public void reload() {
        Log.i(TAG, "####Refresh Items");
        loadItems();
        if (pagerAdapter != null) {
            // The two pages are prepare and shop; each one that is attached reloads from the newly
            // sorted data.
            for (int i = 0; i < 2; i++) {
                IListFragment fragment = (IListFragment) pagerAdapter.getItem(i);
                if (((Fragment) fragment).isAdded()) {
                    Log.i(TAG, "### Robin Reload");
                    fragment.reload();
                }

            }
        }
    }

    @Override
    public int getMenuResourceId() {

        return currentFragment == null ? 0 : currentFragment.getMenuResourceId();
    }

    /**
     * Shows addNew according to state, except on a list shared to the current user, where the
     * list's permission decides: 0 hides it and any other value shows it, whatever state is. The
     * list must not be null, and the menu must contain addNew.
     */
    public void switchMenuItem(Menu menu, boolean state) {
        List list = DataHelper.getInstance().sharedListObject;
        menu.findItem(R.id.addNew).setVisible(state);

        if (list.getSharedTo() != null && list.getSharedTo().equals(IListProperties.userId)) {
            if (list.getPermission() == 0) {
                menu.findItem(R.id.addNew).setVisible(false);
            } else {
                menu.findItem(R.id.addNew).setVisible(true);
            }
        }
    }

    @Override
    public void onMenuInflated(Menu menu) {
        List list = DataHelper.getInstance().sharedListObject;
        // With no shared list, the menu stays as inflated. A default list passes false, so addNew
        // is hidden unless the list is shared to this user with a nonzero permission.
        if (list != null) {
            if (list.isDefault()) {
                switchMenuItem(menu, false);
            } else {
                switchMenuItem(menu, true);
            }
        }
    }

    @Override
    public boolean onOptionItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.addNew) {
            DialogFragment newFragment = new AddProductFragment();
            newFragment.show(getActivity().getSupportFragmentManager(), getString(R.string.add_list));
            handled = true;
        } else {
            // Other items are passed to the current page and reported as not handled, because
            // handled is set only for addNew.
            currentFragment.onOptionItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onDrawerVisibilyChanged(Menu menu, boolean visible) {

    }

    @Override
    public void onClick(View v) {
        // Changing the page fires onPageSelected, which restyles the tabs and reloads the page, so
        // nothing more is needed here.
        if (v == tabButton1) {
            viewPager.setCurrentItem(TAB_PREPARE);
        } else if (v == tabButton2) {
            viewPager.setCurrentItem(TAB_SHOP);
        }

        if (v == sortButton || v == sortButtonContainer) {
            sortDialog.show();
        } else if (v == shareButton || v == shareButtonContainer) {
            shareDialog.show();
        } else if (v == filterButton || v == filterButtonContainer) {
            // Filtering is requested by posting an event to the bus, which leaves opening the
            // filter screen to the event's subscriber.
            LoadFragmentEvent event = new LoadFragmentEvent();
            event.type = LoadFragmentEvent.FRAGMENT_FILTER_FRAGMENT;
            BusProvider.getBusInstance().post(event);
        } else if (v == completeButton || v == completeButtonContainer) {
            // The dialog opens only when some item in prepareArray is selected and the list is not
            // default. A null or empty array, or no selection, does nothing.
            ArrayList<ItemDetails> shoppingItems = DataHelper.getInstance().prepareArray;
            boolean itemsAvailable = false;
            if (shoppingItems != null && shoppingItems.size() > 0) {
                for (ItemDetails itemDetails : shoppingItems) {
                    if (itemDetails.isSelected()) {
                        itemsAvailable = true;
                        break;
                    }
                }
            }
            List list = DataHelper.getInstance().sharedListObject;
            if (itemsAvailable && !list.isDefault()) {
                comleteDialog.show();
            }
        }
    }

    private void prepareSortDialog() {
        sortDialog = new AlertDialog.Builder(getActivity()).create();
        LayoutInflater factory = LayoutInflater.from(getActivity());
        // The add-product layout serves as a generic titled list dialog; all four dialogs here
        // fill its listMenuAction list and its text_title.
        final View sortDialogView = factory.inflate(R.layout.fragment_add_product, null);

        ListView sortOptionList = (ListView) sortDialogView.findViewById(R.id.listMenuAction);

        sortOptionList.setOnItemClickListener(sortDialogItemClickListener);

        IListTextView titileText = (IListTextView) sortDialogView.findViewById(R.id.text_title);
        titileText.setText(R.string.sort);

        // Row positions become sort types, so this array must list name, category and store in the
        // order of SORT_BY_NAME, SORT_BY_CATEGORY and SORT_BY_STORE.
        String[] sortOptionArray = getResources().getStringArray(R.array.sort_option);

        ArrayList<TextImageModel> sortOptions = new ArrayList<TextImageModel>();
        for (int i = 0; i < sortOptionArray.length; i++) {
            TextImageModel sortOption = new TextImageModel();

            sortOption.setTitle(sortOptionArray[i]);

            sortOptions.add(sortOption);
        }
        SimpleTextImageAdapter adapter = new SimpleTextImageAdapter(getActivity(), sortOptions);
        sortOptionList.setAdapter(adapter);
        sortDialog.setView(sortDialogView);
        sortDialog.setCancelable(true);
    }

    private void prepareShareDialog() {
        shareDialog = new AlertDialog.Builder(getActivity()).create();
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View shareDialogView = factory.inflate(R.layout.fragment_add_product, null);

        ListView shareOptionList = (ListView) shareDialogView.findViewById(R.id.listMenuAction);

        TextView titleTxt = (TextView) shareDialogView.findViewById(R.id.text_title);
        titleTxt.setText(R.string.share);
        
        // Titles and images are kept as parallel lists, and row i uses title i and image i.
        ArrayList<Integer> imageIds = new ArrayList<Integer>();
        int arrayId = R.array.share_options_social;
        int imageArrayId = R.array.share_option_social_images;
        
        shareOptionArray = getResources().getStringArray(arrayId);
        TypedArray sharedOptionsImageId = getResources().obtainTypedArray(imageArrayId);

        // A missing image resource gives -1. The loops below index imageIds by title position, so
        // the image array needs at least as many entries as share_options_social.
        for (int index = 0; index < sharedOptionsImageId.length(); index++) {
            imageIds.add(sharedOptionsImageId.getResourceId(index, -1));
        }

        // Printing is only offered from KitKat on
        if (isKitKat()) {
            // Print is added as the last row, with its own image.
            String[] newSharedOptionArray = new String[shareOptionArray.length + 1];
            ArrayList<Integer> newImageIds = new ArrayList<Integer>();
            for (int i = 0; i < shareOptionArray.length; i++) {
                newSharedOptionArray[i] = shareOptionArray[i];
                newImageIds.add(imageIds.get(i));
            }

            newSharedOptionArray[shareOptionArray.length] = getString(R.string.print);
            shareOptionArray = newSharedOptionArray;

            newImageIds.add(R.drawable.print_logo);
            imageIds = newImageIds;
        }

        // A list counts as shared when its sharedTo equals the current user's id; shared lists and
        // default lists get no friends row. The list must be non-null here.
        List list = DataHelper.getInstance().sharedListObject;
        boolean sharedList = false;

        if (list.getSharedTo() != null && list.getSharedTo().equals(IListProperties.userId)) {
            sharedList = true;
        }

        // Own, non-default lists can also be shared with friends
        if (!list.isDefault() && !sharedList) {
            // Friends goes first and every other row moves down by one. For example, with social
            // titles A, B, C on KitKat or later, the rows become Friends, A, B, C, Print.
            String[] newSharedOptionArray = new String[shareOptionArray.length + 1];
            ArrayList<Integer> newImageIds = new ArrayList<Integer>();
            newSharedOptionArray[0] = getString(R.string.friends);
            newImageIds.add(R.drawable.friends_logo);

            for (int i = 0; i < shareOptionArray.length; i++) {
                newSharedOptionArray[i + 1] = shareOptionArray[i];
                newImageIds.add(imageIds.get(i));
            }
            shareOptionArray = newSharedOptionArray;
            imageIds = newImageIds;
        }

        ArrayList<TextImageModel> shareOptions = new ArrayList<TextImageModel>();

        for (int i = 0; i < shareOptionArray.length; i++) {
            TextImageModel prepareShareOption = new TextImageModel();
            prepareShareOption.setTitle(shareOptionArray[i]);
            prepareShareOption.setResourceId(imageIds.get(i));
            shareOptions.add(prepareShareOption);
        }

        SimpleTextImageAdapter adapter = new SimpleTextImageAdapter(getActivity(), shareOptions);
        // The listener matches rows by title, so the added rows do not change what each option
        // does.
        shareOptionList.setOnItemClickListener(shareItemClickListener);
        shareOptionList.setAdapter(adapter);

        shareDialog.setView(shareDialogView);
        shareDialog.setCancelable(true);
    }

    private boolean isKitKat() {
        // The print row depends on this, because the Android print framework needs API level 19.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
    }

    private void prepareFilterDialog() {
        filterDialog = new AlertDialog.Builder(getActivity()).create();
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View filterDialogView = factory.inflate(R.layout.fragment_add_product, null);

        ListView filterOptionList = (ListView) filterDialogView.findViewById(R.id.listMenuAction);

        TextView titleTxt = (TextView) filterDialogView.findViewById(R.id.text_title);
        titleTxt.setText(R.string.filter);

        // These rows carry titles only, with no images.
        String[] filterOptionArray = getResources().getStringArray(R.array.filter_options);

        ArrayList<TextImageModel> filterOptions = new ArrayList<TextImageModel>();
        for (int i = 0; i < filterOptionArray.length; i++) {
            TextImageModel filterOption = new TextImageModel();

            filterOption.setTitle(filterOptionArray[i]);
            filterOptions.add(filterOption);
        }

        SimpleTextImageAdapter adapter = new SimpleTextImageAdapter(getActivity(), filterOptions);
        filterOptionList.setAdapter(adapter);

        filterDialog.setView(filterDialogView);
        filterDialog.setCancelable(true);
    }

    AdapterView.OnItemClickListener sortDialogItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            // A name pick flips nameSort each time, so choosing Name twice in a row alternates
            // between ascending and descending.
            loadSort(index);
            ((ProductListActivity) getActivity()).sortType = index;
            if (pagerAdapter != null) {
                for (int i = 0; i < 2; i++) {
                    IListFragment fragment = (IListFragment) pagerAdapter.getItem(i);
                    if (((Fragment) fragment).isAdded()) {
                        Log.i(TAG, "### Robin Reload");
                        fragment.reload();
                    }
                }
            }

            sortDialog.dismiss();
        }
    };

    private void loadSort(int sortType) {
        // Unknown types fall to default and leave the data as it is.
        switch (sortType) {
            case SORT_BY_NAME:
                sortByName();
                break;
            case SORT_BY_CATEGORY:
                sortByCategory();
                break;
            case SORT_BY_STORE:
                sortByStore();
                break;
            default:
                break;
        }

    }

    AdapterView.OnItemClickListener shareItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String shareOption = shareOptionArray[position];

            // Friends requires the allow share preference, which defaults to false; the emulator
            // flag forces it on. Without it, an activity event with code 116 is posted; with it,
            // code 120 is posted with the list id.
            if (shareOption.equals(getString(R.string.friends))) {
                boolean issharAllowed = AppPreferences.getInstance(getActivity()).getBooleanSharedPreferences(
                        "allow share", false);
                if (IListProperties.emulator) {
                    issharAllowed = true;
                }
                if (!issharAllowed) {
                    LoadActivityEvent scannerEvent = new LoadActivityEvent();
                    scannerEvent.activity = 116;
                    BusProvider.getBusInstance().post(scannerEvent);
                } else {
                    LoadActivityEvent event = new LoadActivityEvent();
                    event.activity = 120;
                    event.shareListId = DataHelper.getInstance().sharedListObject.getId();
                    BusProvider.getBusInstance().post(event);
                }
            } else if (shareOption.equals(getString(R.string.facebook))) {
                // Facebook, Twitter and email get the screen saved as a PNG file, while print gets
                // the bitmap directly without saving it.
                shareMyListViaFacebook(getMyListImage());
            } else if (shareOption.equals(getString(R.string.twitter))) {
                shareMyListViaTwitter(getMyListImage());
            } else if (shareOption.equals(getString(R.string.email))) {
                shareMyListViaEmail(getMyListImage());
            } else if (shareOption.equals(getString(R.string.print))) {
                printScreen(getScreenBitmap());
            }

            // The dialog closes after any row, even one whose title matches no option.
            shareDialog.dismiss();
        }
    };

    private Uri getMyListImage() {
        // Each call overwrites the same file in external storage, so only the latest screen is
        // kept there. The URI adds the file scheme in front of the value saveBitmap returns.
        Bitmap bm = getScreenBitmap();
        return Uri.parse("file://"
                + FileUtils.saveBitmap(bm, Environment.getExternalStorageDirectory() + "/.ilist/Invitation.png"));
    }

    private Bitmap getScreenBitmap() {
        // The cache holds the whole fragment view, tabs and action buttons included, and it stays
        // enabled after this call.
        mRootView.setDrawingCacheEnabled(true);
        return mRootView.getDrawingCache();
    }

    protected void shareMyListViaEmail(Uri uri) {

        // Any app that accepts ACTION_SEND for a PNG can be picked in the chooser, not only mail
        // apps; subject and body come from string resources.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(
                R.string.mylist_share_subject));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.mylist_share_body));
        emailIntent.setType("image/png");
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));

    }

    protected void shareMyListViaTwitter(Uri uri) {
        Intent i = new Intent(getActivity(), FBLoginActivity.class);
        // getPath drops the file scheme, so the login activity receives a plain file path. The
        // twitter flag and the empty message are what set this call apart from the Facebook one.
        i.putExtra("filepath", uri.getPath());
        i.putExtra("twitter", true);
        i.putExtra("twitter_message", "");
        startActivity(i);
    }

    protected void shareMyListViaFacebook(Uri uri) {
        // Uses the same login activity and file path as Twitter, without the twitter extras.
        Intent i = new Intent(getActivity(), FBLoginActivity.class);
        i.putExtra("filepath", uri.getPath());
        startActivity(i);
    }

    private void sortByName() {

        // nameSort gives the direction of this sort and is then flipped for the next call. For
        // example, at ASCENDING the items go into their natural order, and then nameSort and
        // orderType become DESCENDING.
        if (nameSort == SORT_BY_NAME_ORDER_ASCENDING) {
            // Uses the compareTo of ItemDetails; reverseOrder below inverts it.
            Collections.sort(DataHelper.getInstance().prepareArray);
            nameSort = SORT_BY_NAME_ORDER_DESCENDING;
        } else {
            Collections.sort(DataHelper.getInstance().prepareArray, Collections.reverseOrder());
            nameSort = SORT_BY_NAME_ORDER_ASCENDING;
        }
        orderType = nameSort;
    }

    private void sortByCategory() {
        // Reorders prepareArray itself, so a later name sort starts from the category order but
        // replaces it.
        Collections.sort(DataHelper.getInstance().prepareArray, new ItemDetails.OrderByCategory());
        orderType = categorySort;
    }

    private void sortByStore() {

        // Leaves prepareArray untouched and builds storeSortedArray instead, grouped in the order
        // of this list's store names. Within each group, items keep their prepareArray order. For
        // example, an item X in stores A and B, with names A and B, gives X under A and then a
        // StoreEntry of X under B.
        ArrayList<ItemDetails> storeArray = new ArrayList<ItemDetails>();
        ArrayList<String> storeNames = DBHandler.getInstance().getAttributeNames(
                Entity.ENTITY_TABLE_STORE, DataHelper.getInstance().sharedListObject.getId());

        // Added after the database names so that its group comes last. Items that match no name at
        // all are left out of the result.
        storeNames.add("Not Set");

        ArrayList<ItemDetails> srcArray = DataHelper.getInstance().prepareArray;

        if (storeNames != null && storeNames.size() > 0) {
            for (String storeName : storeNames) {
                for (ItemDetails item : srcArray) {
                    if (item.inStore(storeName)) {
                        // An item that matches several store names is added once per match, each
                        // entry with its own store header.
                        ItemDetails entry = storeArray.contains(item) ? new StoreEntry(item) : item;
                        // For the first match, this sets the header on the prepareArray item
                        // itself.
                        entry.setStoreHeader(storeName);
                        storeArray.add(entry);
                    }
                }
            }
        }

        DataHelper.getInstance().storeSortedArray = storeArray;
        orderType = storeSort;
    }

    AdapterView.OnItemClickListener shoppingClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row 0 clears the purchase status and selection of each selected item. Row 1 also
            // sets the item's quantity to 0, and shows the shopping-complete alert if anything was
            // selected. Each change is written to the database right away.
            switch (position) {
                case 0:
                    ArrayList<ItemDetails> shoppingItems = DataHelper.getInstance().prepareArray;
                    if (shoppingItems != null && shoppingItems.size() > 0) {
                        for (ItemDetails itemDetails : shoppingItems) {
                            if (itemDetails.isSelected()) {
                                itemDetails.setPurchaseStatus(0);
                                itemDetails.setSelected(false);
                                DBHandler.getInstance().updateObject(itemDetails, true);
                            }
                        }
                    }

                    break;
                case 1:
                    shoppingItems = DataHelper.getInstance().prepareArray;
                    boolean itemsAvailable = false;
                    if (shoppingItems != null && shoppingItems.size() > 0) {

                        for (ItemDetails itemDetails : shoppingItems) {
                            if (itemDetails.isSelected()) {
                                itemsAvailable = true;
                                itemDetails.setQuantity(0);
                                itemDetails.setPurchaseStatus(0);
                                itemDetails.setSelected(false);
                                DBHandler.getInstance().updateObject(itemDetails, true);
                            }
                        }
                    }

                    if (itemsAvailable) {
                        UIUtils.showAlertWithOk(getActivity(), getString(R.string.shopping_complete));
                    }
                    break;
            }

            ((ShopListFragment) currentFragment).setCheckAll(false);
            currentFragment.reload();
            comleteDialog.dismiss();
        }
    };

    private void shoopingAlert() {
        comleteDialog = new AlertDialog.Builder(getActivity()).create();
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View dialogView = factory.inflate(R.layout.fragment_add_product, null);

        ListView optionList = (ListView) dialogView.findViewById(R.id.listMenuAction);

        IListTextView titileText = (IListTextView) dialogView.findViewById(R.id.text_title);
        titileText.setText(R.string.shopping);

        optionList.setOnItemClickListener(shoppingClickListener);

        // Rows must be in the order the click listener expects: position 0 clears selected items
        // and position 1 also zeroes their quantities.
        String[] optionsArray = getResources().getStringArray(R.array.complete_array);

        ArrayList<TextImageModel> options = new ArrayList<TextImageModel>();
        for (int i = 0; i < optionsArray.length; i++) {
            TextImageModel option = new TextImageModel();

            option.setTitle(optionsArray[i]);

            options.add(option);
        }
        SimpleTextImageAdapter adapter = new SimpleTextImageAdapter(getActivity(), options);
        optionList.setAdapter(adapter);
        comleteDialog.setView(dialogView);
        comleteDialog.setCancelable(true);
    }

    private void printScreen(Bitmap bitMap) {
        PrintHelper photoPrinter = new PrintHelper(getActivity());
        // Fill mode scales the bitmap to cover the page and crops whatever overflows; the print
        // job is named ilist.
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FILL);
        photoPrinter.printBitmap("ilist", bitMap);
    }

    /**
     * A further entry of an item that is in several stores. It shares the item's values, selection
     * and edit mode, so only its store header is its own.
     */
    static class StoreEntry extends ItemDetails {

        /**
         * The wrapped original, which receives selection and edit-mode calls. Checking the entry
         * under one store therefore checks the item under the others, and the completion options,
         * which walk prepareArray with the originals, see that check.
         */
        private ItemDetails item;

        StoreEntry(ItemDetails item) {
            this.item = item;
            // The item's dictionary is taken over, and loadValues fills this entry's fields from
            // it.
            setDictionary(item.getDictionary());
            loadValues();
        }

        @Override
        public boolean isSelected() {
            return item.isSelected();
        }

        @Override
        public void setSelected(boolean selected) {
            item.setSelected(selected);
        }

        @Override
        public boolean getEditMode() {
            return item.getEditMode();
        }

        @Override
        public void setEditMode(boolean editFlag) {
            item.setEditMode(editFlag);
        }
    }
}
