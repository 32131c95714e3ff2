/*
 * Shows a map in this fragment with a single red marker for one location, whose address can be
 * handed back to the calling activity. onStart adds the child map fragment once and checks that
 * GPS is on, finishing the activity after two seconds if it is not; when an address argument is
 * given, it geocodes that address off the UI thread and then calls loadMap. The current-location
 * menu item instead gets a fix from LocationHelper, draws it, and reverse-geocodes it with
 * GetAddressTask, whose result becomes the marker snippet. The marker field is the shared state:
 * loadMap replaces it, both lookups write its snippet, the info window shows it, and clicking the
 * window returns it as the activity result.
 */
package com.telvonix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telvonix.lib.R;
import com.telvonix.util.LocationHelper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Concrete class for MapLoaderFragment. This class provides all the
 * functionality related to Map Loader. this class mainly loads the map with
 * current location
 * 
 */
public class MapLoaderFragment extends BaseFragment implements
		LocationSource.OnLocationChangedListener, GoogleMap.OnInfoWindowClickListener {

	private LocationManager locationManager;
	/**
	 * Child map that loadMap reads the map from; it is set in onStart, so loadMap cannot run
	 * before onStart.
	 */
	SupportMapFragment mapfragment;
	/**
	 * The only marker on the map: null until loadMap succeeds, then replaced, after the map is
	 * cleared, on each successful call.
	 */
	private Marker marker;
	/**
	 * Address from the arguments; the delayed lookup reads it and also copies it into the marker
	 * snippet.
	 */
	private String address = null;
	private GoogleMap googleMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_map, null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The map fragment added on an earlier start is still there.
		mapfragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.frag_map_container);
		if (mapfragment == null) {
			mapfragment = new SupportMapFragment();
			final FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(R.id.frag_map_container, mapfragment);
			ft.commit();
		}
		locationManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);
		boolean enable = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// With GPS off the screen warns and closes the activity; the two-second delay lets the
		// toast be seen before the activity finishes.
		if (!enable) {
			Toast.makeText(
					getActivity(),
					getResources().getString(
							R.string.location_settings_not_available),
					Toast.LENGTH_LONG).show();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// The user may have left the screen already.
					if (getActivity() != null) {
						getActivity().finish();
					}
				}

			}, 2000);

		} else {
			// Only an argument bundle starts a lookup here; without one nothing is drawn in
			// onStart.
			if (getArguments() != null) {
				address = getArguments().getString("event_location_address");
				// The lookup starts two seconds later, and getActivity() is checked again inside
				// because the fragment may be detached by then.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (address != null && getActivity() != null) {
							// The context is taken on the UI thread so the background step never
							// calls getActivity() itself.
							final Context context = getActivity();
							// The geocoder looks the address up over the network: not on the UI thread.
							new AsyncTask<Void, Void, LatLng>() {
								@Override
								protected LatLng doInBackground(Void... params) {
									return getCoordinatesforLocation(context, address);
								}

								@Override
								protected void onPostExecute(LatLng latlng) {
									// A failed lookup (null) leaves the map unchanged and shows no
									// message.
									if (latlng != null) {
										loadMap(latlng.latitude, latlng.longitude);
										// loadMap makes no marker while the map is not available.
										if (marker != null) {
											marker.setSnippet(address);
										}
									}
								}
							}.execute();
						}
					}

				}, 2000);

			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Gets the map synchronously from the child fragment; getMap() returns null while the map is
	 * not ready, and then nothing happens and marker keeps its old value. Otherwise it clears
	 * every marker, installs the custom info window and click handler, adds one red marker and
	 * zooms to five levels below the map's maximum. Example: a maximum of 21 puts the camera at
	 * zoom 16.
	 */
	private void loadMap(double latitude, double longitude) {
		GoogleMap googleMap = mapfragment.getMap();
		if (googleMap != null) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			googleMap.clear();
			googleMap.setInfoWindowAdapter(new CustomInfoAdapter());
			googleMap.setOnInfoWindowClickListener(this);
			marker = googleMap.addMarker(new MarkerOptions()
					.position(new LatLng(latitude, longitude))
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					marker.getPosition(), googleMap.getMaxZoomLevel() - 5));
			marker.setDraggable(false);
		}

	}

	@Override
	public void reload() {

	}

	@Override
	public int getMenuResourceId() {
		return R.menu.menu_venue_map;
	}

	@Override
	public void onMenuInflated(Menu menu) {

	}

	/**
	 * Returns true only for the current-location item, reporting every other item as not handled.
	 */
	@Override
	public boolean onOptionItemSelected(MenuItem item) {
		boolean isHandle = false;
		if (item.getItemId() == R.id.action_current_location) {
			loadCurrentLocationIfPossible();
			isHandle = true;
		}
		return isHandle;
	}

	/**
	 * Load current location based on GPS provider.
	 */
	private void loadCurrentLocationIfPossible() {
		// The callback's null location means no fix, and nothing changes. A fix is drawn at once
		// and its address looked up afterwards, so the marker appears before its snippet is set.
		LocationHelper locationHelper = new LocationHelper();
		locationHelper.getLocation(getActivity(), new LocationHelper.LocationResult() {

			@Override
			public void gotLocation(Location location) {
				if (location != null) {
					loadMap(location.getLatitude(), location.getLongitude());
					new GetAddressTask(getActivity()).execute(location);
				}
			}
		});
	}

	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean isDrawerVisible) {

	}

	/**
	 * Each new location redraws the map; loadMap clears the old marker, so only the latest
	 * position and no snippet remain.
	 */
	@Override
	public void onLocationChanged(Location location) {
		loadMap(location.getLatitude(), location.getLongitude());
	}
	/**
	 * Forward-geocodes the text and keeps only the first match. It returns null when nothing is
	 * found or the geocoder throws IOException (for example when its network service is
	 * unreachable), so callers must check for null. The call blocks, which is why onStart runs it
	 * in an AsyncTask.
	 */
	public static LatLng getCoordinatesforLocation(Context ctx,
			String locationAddress) {
		Log.d("", "Address=" + locationAddress);

		Geocoder coder = new Geocoder(ctx, Locale.getDefault());
		List<Address> address;
		try {
			address = coder.getFromLocationName(locationAddress, 1);

			if (address != null && address.size() > 0) {

				double lat = address.get(0).getLatitude();
				double lng = address.get(0).getLongitude();
				return new LatLng(lat, lng);
			}
		} catch (IOException e) {

		}
		return null;
	}

	/**
	 * getInfoWindow returns a whole view, so getInfoContents is not consulted; the window's only
	 * text is the marker snippet, which stays empty until an address step sets it.
	 */
	private class CustomInfoAdapter implements GoogleMap.InfoWindowAdapter {

		private LayoutInflater inflater = null;

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {

			inflater = LayoutInflater.from(getActivity());
			View v = inflater.inflate(R.layout.map_marker_item, null);
			TextView address = (TextView) v.findViewById(R.id.marker_text);
			address.setText(marker.getSnippet());
			return v;
		}

	}
	
	/**
	 * Reverse-geocodes the first Location on a background thread and always returns a string: the
	 * formatted address, "No address found", or an error message. The address joins the first
	 * address line (used only when the line index is above zero), the locality and the country
	 * with commas; with no street line, the text starts with a comma and a space.
	 */
	private class GetAddressTask extends AsyncTask<Location, Void, String> {
		   Context mContext;
		  public GetAddressTask(Context context) {
		      super();
		      mContext = context;
		  }

		  /**
		   * Get a Geocoder instance, get the latitude and longitude
		   * look up the address, and return it
		   *
		   * @params params One or more Location objects
		   * @return A string containing the address of the current
		   * location, "No address found" if no address can be found,
		   * or an error message
		   */
		  @Override
		  protected String doInBackground(Location... params) {
		      Geocoder geocoder =
		              new Geocoder(mContext, Locale.getDefault());
		      // Get the current location from the input parameter list
		      Location loc = params[0];
		      // Create a list to contain the result address
		      List<Address> addresses = null;
		      try {
		          addresses = geocoder.getFromLocation(loc.getLatitude(),
		                  loc.getLongitude(), 1);

		      } catch (IOException e1) {
		      Log.e("LocationSampleActivity",
		              "IO Exception in getFromLocation()");
		      e1.printStackTrace();
		      return ("IO Exception trying to get address");
		      } catch (IllegalArgumentException e2) {
		      // Error message to post in the log
		      String errorString = "Illegal arguments " +
		              Double.toString(loc.getLatitude()) +
		              " , " +
		              Double.toString(loc.getLongitude()) +
		              " passed to address service";
		      Log.e("LocationSampleActivity", errorString);
		      e2.printStackTrace();
		      return errorString;
		      }
		      // If the reverse geocode returned an address
		      if (addresses != null && addresses.size() > 0) {
		          // Get the first address
		          Address address = addresses.get(0);
		          /*
		           * Format the first line of address (if available),
		           * city, and country name.
		           */
		          String addressText = String.format(
		                  "%s, %s, %s",
		                  // If there's a street address, add it
		                  address.getMaxAddressLineIndex() > 0 ?
		                          address.getAddressLine(0) : "",
		                  // Locality is usually a city
		                  address.getLocality(),
		                  // The country of the address
		                  address.getCountryName());
		          // Return the text
		          return addressText;

		      } else {
		          return "No address found";
		      }

		  }


		  /**
		   * The string always shows as a toast; two seconds later it becomes the marker snippet if
		   * a marker exists, including an error or no-address text, which onInfoWindowClick would
		   * then return.
		   */
		  @Override
		  protected void onPostExecute(final String address) {
			  Toast.makeText(mContext, address, Toast.LENGTH_LONG).show();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (marker != null) {
							marker.setSnippet(address);
							marker.setDraggable(false);
						}
					}

				}, 2000);
		      
		      super.onPostExecute(address);
		  }
		}

	/**
	 * Ends the screen with RESULT_OK and returns the tapped marker's snippet under
	 * current_location_address; the snippet is null if no address step has set it yet.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		Intent i = new Intent();
		i.putExtra("current_location_address", marker.getSnippet());
		getActivity().setResult(Activity.RESULT_OK, i);
		getActivity().finish();
	}
}
