// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (Google Play services),
// which is not part of this build.
package com.google.android.gms.maps.model;

/**
 * A marker on a map.
 */
public final class Marker {
	private final LatLng mPosition;
	private String mSnippet;
	private boolean mDraggable;

	public Marker(MarkerOptions options) {
		// Only the position is taken; the options' icon is dropped.
		mPosition = options.getPosition();
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setSnippet(String snippet) {
		mSnippet = snippet;
	}

	public void setDraggable(boolean draggable) {
		mDraggable = draggable;
	}
}
