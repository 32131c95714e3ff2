// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment (Google Play
// services), which is not part of this build. Its view is an empty FrameLayout; its map lives
// in memory (see GoogleMap).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment showing a map.
 */
public class SupportMapFragment extends Fragment {
	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mMap == null) {
			mMap = new GoogleMap();
		}
		return new FrameLayout(inflater.getContext());
	}

	/**
	 * The map, or null until the fragment's view has been created.
	 */
	public GoogleMap getMap() {
		return mMap;
	}
}
