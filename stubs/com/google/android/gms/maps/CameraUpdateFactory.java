// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory (Google Play
// services), which is not part of this build.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Makes camera moves.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/**
	 * Centres the camera on the point at the zoom level.
	 */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
