// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (Google Play services), which
// is not part of this build. The map draws nothing: it keeps its markers and camera in memory.
// getMarkers and performInfoWindowClick are the host's side (what the user sees and taps).
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A map holding markers and a camera position.
 */
public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	/**
	 * Fixed in this stub; the library's maximum zoom depends on the map type and the camera
	 * position.
	 */
	private static final float MAX_ZOOM_LEVEL = 21.0f;

	/**
	 * Makes the view shown above a tapped marker.
	 */
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	/**
	 * Told when the info window of a marker is tapped.
	 */
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private int mMapType = MAP_TYPE_NORMAL;
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private LatLng mCameraTarget;
	private float mCameraZoom;

	GoogleMap() {
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	/**
	 * Removes all markers.
	 */
	public void clear() {
		mMarkers.clear();
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	/**
	 * Moves the camera to the update's target and zoom, the zoom kept within the map's range.
	 */
	public void animateCamera(CameraUpdate update) {
		// Applied at once in this stub; the library moves the camera over time, as an animation.
		mCameraTarget = update.target;
		mCameraZoom = Math.max(0.0f, Math.min(update.zoom, MAX_ZOOM_LEVEL));
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM_LEVEL;
	}

	public LatLng getCameraTarget() {
		return mCameraTarget;
	}

	public float getCameraZoom() {
		return mCameraZoom;
	}

	/**
	 * The markers on the map, oldest first.
	 */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	/**
	 * The host's side: the user taps the marker and then its info window. Returns the info
	 * window's view from the adapter (null without one).
	 */
	public View performInfoWindowClick(Marker marker) {
		View window = null;
		if (mInfoWindowAdapter != null) {
			window = mInfoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = mInfoWindowAdapter.getInfoContents(marker);
			}
		}
		if (mOnInfoWindowClickListener != null) {
			mOnInfoWindowClickListener.onInfoWindowClick(marker);
		}
		return window;
	}
}
