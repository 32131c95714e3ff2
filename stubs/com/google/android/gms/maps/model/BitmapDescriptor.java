// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (Google Play
// services), which is not part of this build.
package com.google.android.gms.maps.model;

/**
 * The image of a marker: here the hue of the default marker.
 */
public final class BitmapDescriptor {
	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
