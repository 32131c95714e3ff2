/*
 * Screen for creating a store, or editing the one named by the store_id argument. onViewCreated
 * wires the buttons and adds a fresh SupportMapFragment into frag_map_container. In edit mode it
 * also loads the record and, after layout, geocodes its address onto the map. Addresses are
 * resolved through MapLoaderFragment.getCoordinatesforLocation. Locate only moves the marker,
 * while save validates the name and then inserts or updates the record in DBHandler, closing the
 * activity once the confirmation is dismissed.
 */
package com.telvonix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telvonix.database.DBHandler;
import com.telvonix.lib.R;
import com.telvonix.model.Store;
import com.telvonix.util.FontManager;
import com.telvonix.util.IListProperties;
import com.telvonix.util.UIUtils;

/**
 * Add New store or update existing Store
 *
 */
public class AddStoreFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    protected static final String TAG = AddStoreFragment.class.getSimpleName();
    private Store store;
    Button saveButton, locateButton;
    private GoogleMap storeMap;
    private Marker marker;
    private SupportMapFragment mapfragment;
    EditText storeNameEditText;
    EditText storeAddressEditText;
    /**
     * True only when arguments were supplied. It decides whether save inserts a new record or
     * updates the existing one.
     */
    private boolean editing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout parameters are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_add_store, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        saveButton = (Button) view.findViewById(R.id.save_button);
        locateButton = (Button) view.findViewById(R.id.locate_button);
        Typeface fontType = FontManager.getIListTypeface2();
        saveButton.setTypeface(fontType);
        locateButton.setTypeface(fontType);
        storeNameEditText = (EditText) view.findViewById(R.id.storeName_editText);
        storeAddressEditText = (EditText) view.findViewById(R.id.storeAddress_editText);
        saveButton.setOnClickListener(this);
        locateButton.setOnClickListener(this);
        // A new map fragment is added each time the view is created, and loadMap reads its map
        // from this field.
        mapfragment = new SupportMapFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.frag_map_container, mapfragment);
        ft.commit();
        if (getArguments() != null) {
            editing = true;
            // Any arguments bundle at all selects edit mode. A missing store_id key reads as 0.
            int storeId = getArguments().getInt("store_id");
            store = DBHandler.getInstance().getItemStore(storeId);
            storeNameEditText.setText(store.getName());
            storeAddressEditText.setText(store.getAddress());
            // Once the view is shown, the map fragment committed above has its map.
            view.post(new Runnable() {
                @Override
                public void run() {
                    updateLocation();
                }
            });

        } else {
            store = new Store();
        }
        super.onViewCreated(view, savedInstanceState);
        // The touch listener returns false, so after the keyboard is hidden the click listener
        // still fires.
        saveButton.setOnTouchListener(this);
        locateButton.setOnTouchListener(this);
    }

    private void updateLocation() {
        String addressStr = storeAddressEditText.getText().toString();
        // Geocodes the current address text. When it resolves, loadMap centres the map on it;
        // otherwise nothing changes.
        if (MapLoaderFragment.getCoordinatesforLocation(getActivity(), addressStr) != null) {
            double latitude = MapLoaderFragment.getCoordinatesforLocation(getActivity(), addressStr).latitude;
            double longitude = MapLoaderFragment.getCoordinatesforLocation(getActivity(), addressStr).longitude;
            loadMap(latitude, longitude);
        }
    }

    /**
     * An address counts as valid only when MapLoaderFragment.getCoordinatesforLocation returns coordinates for it.
     */
    private boolean isValidAddress(String addressStr) {
        return MapLoaderFragment.getCoordinatesforLocation(getActivity(), addressStr) != null;
    }

    @Override
    public void reload() {

    }

    @Override
    public int getMenuResourceId() {
        return 0;
    }

    @Override
    public void onMenuInflated(Menu menu) {

    }

    @Override
    public boolean onOptionItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onDrawerVisibilyChanged(Menu menu, boolean isDrawerOpen) {

    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            if (validate()) {
                if (!editing)
                    saveStore();
                else
                    updateStore();
            }
        } else if (v == locateButton) {
            String addressStr = storeAddressEditText.getText().toString();
            // An empty address makes locate do nothing, and an address that does not resolve shows
            // store_not_found.
            if (!TextUtils.isEmpty(addressStr)) {
                LatLng latlong = MapLoaderFragment.getCoordinatesforLocation(getActivity(), addressStr);
                if (latlong != null) {
                    updateLocation();
                } else {
                    UIUtils.showAlertWithOk(getActivity(), getString(R.string.store_not_found));
                }
            }
        }
    }

    /**
     * Validate the store name
     *
     * @return boolean check value
     */
    private boolean validate() {
        // Only the name is checked here; an empty address is accepted.
        boolean validate = false;
        String storeName = storeNameEditText.getText().toString();
        if (TextUtils.isEmpty(storeName)) {
            UIUtils.showAlertWithOk(getActivity(), getString(R.string.enter_store));
            validate = false;
        } else {
            validate = true;
        }
        return validate;
    }

    private void loadMap(double latitude, double longitude) {
        /* initialize google map */
        storeMap = mapfragment.getMap();
        if (storeMap != null) {
            storeMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // clear() removes the previous marker so only the latest location is shown.
            storeMap.clear();
            marker = storeMap.addMarker(new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            // Zoom is set five levels below the map's maximum; with a maximum of 21, for example,
            // the camera zooms to 16.
            storeMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), storeMap.getMaxZoomLevel() - 5));
        }
    }

    private void saveStore() {
        // The id comes from Store.getNextStoreId. IListProperties.userId must hold an integer
        // string, or parseInt throws.
        store.setId(Store.getNextStoreId());
        store.setUserId(Integer.parseInt(IListProperties.userId));
        store.setName(storeNameEditText.getText().toString());
        String addressStr = storeAddressEditText.getText().toString();
        store.setAddress(addressStr);
        // Coordinates are set only when the address resolves. A store with an empty or unknown
        // address is still saved, without coordinates set here.
        if (!TextUtils.isEmpty(addressStr)) {
            if (isValidAddress(addressStr)) {
                LatLng latlong = MapLoaderFragment.getCoordinatesforLocation(getActivity(), addressStr);
                store.setLatitude(latlong.latitude);
                store.setLongitude(latlong.longitude);
            }
        }
        // The insert happens only when isUniqueStore accepts the name. Otherwise an already-exists
        // alert is shown and nothing is written.
        if (DBHandler.getInstance().isUniqueStore(store.getName())) {
            DBHandler.getInstance().insertObject(store);
            UIUtils.showAlertWithOk(getActivity(), getString(R.string.store_added), new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The activity finishes only after the user dismisses the confirmation alert.
                    getActivity().finish();
                }
            });
        } else {
            UIUtils.showAlertWithOk(getActivity(), store.getName() + " " + getString(R.string.already_exists));
        }
    }

    /**
     * Reloads the stored record by id, then overwrites its name, address and coordinates. Unlike
     * saveStore, the address must resolve or nothing is written. No name-uniqueness check is made
     * here.
     */
    private void updateStore() {
        int storeId = getArguments().getInt("store_id");
        store = DBHandler.getInstance().getItemStore(storeId);
        store.setName(storeNameEditText.getText().toString());
        String addressStr = storeAddressEditText.getText().toString();
        store.setAddress(addressStr);
        if (!isValidAddress(addressStr)) {
            UIUtils.showAlertWithOk(getActivity(), getString(R.string.store_not_found));
        } else {
            LatLng latlong = MapLoaderFragment.getCoordinatesforLocation(getActivity(), addressStr);
            store.setLatitude(latlong.latitude);
            store.setLongitude(latlong.longitude);
            DBHandler.getInstance().updateObject(store, true);
            UIUtils.showAlertWithOk(getActivity(), getString(R.string.store_updated), new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs on every touch event of either button, so the keyboard is hidden before the click
        // is handled.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            UIUtils.hideSoftKeyboard(getActivity());
        }
        return false;
    }
}
