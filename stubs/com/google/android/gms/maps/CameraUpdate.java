// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (Google Play services),
// which is not part of this build.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Where to move the camera: a target and a zoom level.
 */
public final class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
