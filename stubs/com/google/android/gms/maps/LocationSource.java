// Stand-in for Google Maps' com.google.android.gms.maps.LocationSource (Google Play services),
// which is not part of this build.
package com.google.android.gms.maps;

import android.location.Location;

/**
 * A source of locations for a map.
 */
public interface LocationSource {

	/**
	 * Told of each new location.
	 */
	interface OnLocationChangedListener {
		/**
		 * The enclosing interface lacks the library's activate and deactivate methods.
		 */
		void onLocationChanged(Location location);
	}
}
