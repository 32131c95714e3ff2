/*
 * Holds one Otto bus, built once when the class loads and returned to every caller of
 * getBusInstance. ThreadEnforcer.ANY lets any thread post, register or unregister. Its register
 * and unregister log a repeated or missing registration instead of throwing it.
 */
package com.telvonix.eventbus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.telvonix.util.Log;

/**
 * The app's one event bus.
 */
public final class BusProvider {

	private static final String TAG = BusProvider.class.getSimpleName();

	/**
	 * Otto throws IllegalArgumentException when an object is registered twice or unregistered
	 * while not registered. Activities register in BaseFragmentActivity.onResume and again in their
	 * own onResume, so this bus logs those calls and leaves the registration as it was.
	 */
	private static final Bus BUS = new Bus(ThreadEnforcer.ANY) {

		@Override
		public void register(Object object) {
			// Only IllegalArgumentException is caught and logged at debug level; any other
			// exception still reaches the caller.
			try {
				super.register(object);
			} catch (IllegalArgumentException e) {
				Log.d(TAG, e.getMessage());
			}
		}

		@Override
		public void unregister(Object object) {
			try {
				super.unregister(object);
			} catch (IllegalArgumentException e) {
				Log.d(TAG, e.getMessage());
			}
		}
	};

	private BusProvider() {
	}

	public static Bus getBusInstance() {
		return BUS;
	}
}
