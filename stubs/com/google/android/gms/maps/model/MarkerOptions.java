// Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions (Google Play
// services), which is not part of this build.
package com.google.android.gms.maps.model;

/**
 * What a new marker is made from.
 */
public final class MarkerOptions {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
