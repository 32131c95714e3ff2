/*
 * Reports two lifecycle points to an optional listener. onAttach and onViewCreated each run super
 * first and then pass this fragment to the listener, if one is set. The listener has to be set
 * before the fragment attaches to hear the attach call; one set later hears only view creation.
 */
package com.telvonix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the app's fragments. A host that sets an OnFragmentAttachedListener hears when the
 * fragment attaches and when its view is created.
 */
public abstract class BaseFragment extends Fragment implements IListFragment {

	public interface OnFragmentAttachedListener {
		void onFragmentAttached(IListFragment fragment);

		void onFragmentViewCreated(IListFragment fragment);
	}

	/**
	 * Null means no host is told; each call to setOnFragmentAttachedListener replaces the previous
	 * listener.
	 */
	private OnFragmentAttachedListener onFragmentAttachedListener;

	@Override
	public void setOnFragmentAttachedListener(OnFragmentAttachedListener onFragmentAttachedListener) {
		this.onFragmentAttachedListener = onFragmentAttachedListener;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (onFragmentAttachedListener != null) {
			onFragmentAttachedListener.onFragmentAttached(this);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (onFragmentAttachedListener != null) {
			onFragmentAttachedListener.onFragmentViewCreated(this);
		}
	}
}
