/*
 * Shows one tutorial image chosen by the caller and also copies OAuth-related settings from string
 * resources into static fields of Constants. onCreateView finds the ImageView, and
 * onActivityCreated then sets its image from the resource id in the "Toturial Image" argument.
 */
package com.telvonix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvonix.lib.R;
import com.telvonix.util.Constants;

public class TutorialFragment extends BaseFragment {
	private ImageView infoImage;

	public TutorialFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_tutorialtext, container, false);
		infoImage = (ImageView) view.findViewById(R.id.imageView);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments, the ImageView keeps whatever image its layout sets.
		if (bundle != null) {
			
			infoImage.setImageResource(bundle.getInt("Toturial Image"));
		} 
		// These static fields are reassigned every time a tutorial page reaches onActivityCreated,
		// so their values come from the current string resources.
		Constants.TWITTER_CONSUMER_KEY = getString(R.string.twitter_consumer_key);
		Constants.TWITTER_CONSUMER_SECRET = getString(R.string.twitter_consumer_secret);
		// Url to call when twitter authentication is complete
		Constants.TWITTER_CALLBACK_URL = getString(R.string.twitter_callback_url);
		// Url to verify user credentials
		Constants.URL_TWITTER_OAUTH_VERIFIER = getString(R.string.url_verifier);
	}
	
	@Override
	public boolean onOptionItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean visible) {

	}
	
	@Override
	public void reload() {
	}
	
	@Override
	public void onMenuInflated(Menu menu) {
		
	}

	@Override
	public int getMenuResourceId() {
		return 0;
	}

}
