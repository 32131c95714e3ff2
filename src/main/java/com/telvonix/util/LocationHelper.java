/*
 * getLocation stores the callback and the LocationManager in fields, records which providers are
 * on, asks each enabled one for a single update delivered on the main looper, and then schedules
 * the timeout runnable. The listener and that runnable both end in finish, and the done flag lets
 * only the first of them report. The fields written by getLocation are read later by finish and
 * getLastKnownLocation, all on the main thread.
 */
package com.telvonix.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Finds the device's location once. A single update is asked from the enabled GPS and network
 * providers; the first to answer wins. If none answers within the timeout, the newest last known
 * location is given instead, which may be null. The result always arrives on the main thread.
 * With no provider enabled nothing is reported.
 */
public class LocationHelper {

	private static final String TAG = LocationHelper.class.getSimpleName();
	/**
	 * Milliseconds before the timeout runnable falls back to the last known location, so 20
	 * seconds.
	 */
	private static final long TIMEOUT = 20000;

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	private LocationManager locationManager;
	private LocationResult locationResult;
	/**
	 * Bound to the main looper, so the timeout runs on the same thread as the listener callbacks
	 * and done needs no locking.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean gpsEnabled;
	private boolean networkEnabled;
	/**
	 * Set by the first finish, so later callbacks are dropped, such as the second provider
	 * answering or the timeout firing after a fix.
	 */
	private boolean done;

	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			finish(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private Runnable timeout = new Runnable() {

		@Override
		public void run() {
			finish(getLastKnownLocation());
		}
	};

	public void getLocation(Context context, LocationResult result) {
		locationResult = result;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Both flags are kept for getLastKnownLocation, which reads only the providers that were
		// enabled at this point.
		gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!gpsEnabled && !networkEnabled) {
			Log.w(TAG, "no location provider enabled");
			return;
		}
		try {
			if (gpsEnabled) {
				locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, Looper.getMainLooper());
			}
			if (networkEnabled) {
				locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// The location permission is not granted, so no provider can be asked.
			Log.w(TAG, e.getMessage());
			// If the network request is the one that threw, this drops a GPS request that may
			// already be registered.
			locationManager.removeUpdates(locationListener);
			return;
		}
		// Posted only after both requests succeed; finish removes it when a fix arrives first.
		handler.postDelayed(timeout, TIMEOUT);
	}

	private Location getLastKnownLocation() {
		Location gpsLocation = gpsEnabled ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
		Location networkLocation = networkEnabled ? locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
		if (gpsLocation == null) {
			return networkLocation;
		}
		// Ties go to GPS: equal fix times return gpsLocation.
		if (networkLocation == null || gpsLocation.getTime() >= networkLocation.getTime()) {
			return gpsLocation;
		}
		return networkLocation;
	}

	/**
	 * Runs on the main thread; only the first call reports.
	 */
	private void finish(Location location) {
		if (done) {
			return;
		}
		done = true;
		// Stops the pending timeout and any outstanding provider request, so nothing more is
		// delivered or kept running.
		handler.removeCallbacks(timeout);
		locationManager.removeUpdates(locationListener);
		locationResult.gotLocation(location);
	}

}
