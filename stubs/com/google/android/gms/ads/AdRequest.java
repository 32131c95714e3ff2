// Stand-in for AdMob's com.google.android.gms.ads.AdRequest (Google Play services), which is not
// part of this build.
package com.google.android.gms.ads;

/**
 * A request for an ad.
 */
public final class AdRequest {

	private AdRequest() {
	}

	/**
	 * Builds an ad request.
	 */
	public static final class Builder {

		/**
		 * This builder takes none of the library's options.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
