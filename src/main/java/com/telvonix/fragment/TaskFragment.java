/*
 * Runs web requests on behalf of the host activity and outlives configuration changes, because
 * onCreate retains the instance. start either queues a request while no activity is attached, or
 * gives it the relay callback and launches a WebServiceTask. onAttach then drains the queue. The
 * relay looks up the attached activity only when a response arrives, so a response that finishes
 * after a rotation goes to the new activity. The menu and reload hooks do nothing here.
 */
package com.telvonix.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.telvonix.util.Log;
import com.telvonix.weblayer.Request;
import com.telvonix.weblayer.Response;
import com.telvonix.weblayer.WebServiceCallback;
import com.telvonix.weblayer.WebServiceTask;

import java.util.ArrayList;

/**
 * A retained fragment without a view that runs requests for its activity, which must be a
 * WebServiceCallback. Requests started before the fragment is attached run once it is.
 */
public class TaskFragment extends BaseFragment {

	private static final String TAG = TaskFragment.class.getSimpleName();

	/**
	 * Requests started while getActivity() is null, kept in start order until the next onAttach
	 * runs them.
	 */
	private final ArrayList<Request> pendingRequests = new ArrayList<Request>();

	/**
	 * WebServiceTask already calls back on the main thread. It passes null when it is offline,
	 * times out or is cancelled, which no host expects, so those calls stop here. A response goes
	 * to the activity the fragment is attached to when it arrives.
	 */
	private final WebServiceCallback relay = new WebServiceCallback() {

		@Override
		public void onWebRequestCompleted(Response response) {
			if (response == null) {
				return;
			}
			// Looked up at delivery time, not at start time, so the activity that receives the
			// response may differ from the one that started the request.
			Activity activity = getActivity();
			if (activity == null) {
				Log.w(TAG, "No activity for the response to [" + response.getIdentifier() + "]");
				return;
			}
			((WebServiceCallback) activity).onWebRequestCompleted(response);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining keeps the queue and the relay alive across activity recreation, so running
		// requests can still deliver.
		setRetainInstance(true);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Each queued request goes through start again. getActivity() is non-null after
		// super.onAttach, so none is queued again while the list is being iterated.
		for (Request request : pendingRequests) {
			start(request);
		}
		// Cleared after the loop rather than inside it, because removing during a for-each would
		// throw ConcurrentModificationException.
		pendingRequests.clear();
	}

	public void start(Request request) {
		if (getActivity() == null) {
			pendingRequests.add(request);
			return;
		}
		// Every request is given relay as its callback, so its result passes the null and detached
		// checks before any activity sees it.
		request.setWebServiceCallback(relay);
		new WebServiceTask(getActivity(), request).execute();
	}

	@Override
	public void reload() {

	}

	@Override
	public int getMenuResourceId() {
		return 0;
	}

	@Override
	public void onMenuInflated(Menu menu) {

	}

	@Override
	public boolean onOptionItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean visible) {

	}
}
