// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptorFactory (Google
// Play services), which is not part of this build.
package com.google.android.gms.maps.model;

/**
 * Makes marker images.
 */
public final class BitmapDescriptorFactory {
	public static final float HUE_RED = 0.0f;

	private BitmapDescriptorFactory() {
	}

	/**
	 * The default marker in the given hue.
	 */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
