/*
 * Answers Geocoder calls in these Robolectric tests from the static answers list, which tests fill
 * and clear. isPresent always reports true. Both name and coordinate lookups return the first max
 * answers. A name lookup also records whether it ran on the main looper's thread.
 */
package com.telvonix;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The host's geocoder: it answers every lookup with the addresses the test gives. */
@Implements(Geocoder.class)
public class HostGeocoder {
	static final List<Address> answers = new ArrayList<Address>();
	/** Whether the last lookup by name ran on the main (UI) thread. */
	static boolean nameLookupOnMainThread;

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int max) {
		nameLookupOnMainThread = Looper.myLooper() == Looper.getMainLooper();
		// Copying the sublist gives the caller its own list. With max 5 and one answer it returns
		// that answer, and with no answers it returns an empty list.
		return new ArrayList<Address>(answers.subList(0, Math.min(max, answers.size())));
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int max) {
		return new ArrayList<Address>(answers.subList(0, Math.min(max, answers.size())));
	}
}
