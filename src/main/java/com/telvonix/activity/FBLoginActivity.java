package com.telvonix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookClient;
import com.telvonix.lib.R;
import com.telvonix.social.TwitterCallbackListener;
import com.telvonix.social.TwitterWrapper;
import com.telvonix.util.Constants;

import java.io.File;

/**
 * Posts the picture in the extra "filepath" to Facebook, or to Twitter when the extra "twitter" is
 * true (with the text in "twitter_message"), then closes. The Twitter sign-in returns from the
 * browser through the callback URL as a new intent to this single-task screen.
 */
public class FBLoginActivity extends Activity implements TwitterCallbackListener {

	private TwitterWrapper twitterWrapper;
	private FacebookClient facebookClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fblogin);
		String filePath = getIntent().getStringExtra("filepath");
		if (getIntent().getBooleanExtra("twitter", false)) {
			shareOnTwitter(getIntent().getStringExtra("twitter_message"), filePath);
		} else {
			shareOnFacebook(filePath);
		}
	}

	private void shareOnTwitter(String message, String filePath) {
		Constants.TWITTER_CONSUMER_KEY = getString(R.string.twitter_consumer_key);
		Constants.TWITTER_CONSUMER_SECRET = getString(R.string.twitter_consumer_secret);
		Constants.TWITTER_CALLBACK_URL = getString(R.string.twitter_callback_url);
		Constants.URL_TWITTER_OAUTH_VERIFIER = getString(R.string.url_verifier);
		twitterWrapper = new TwitterWrapper(this);
		twitterWrapper.setTwitterCallbackListener(this);
		twitterWrapper.updateStatus(message, new File(filePath));
	}

	private void shareOnFacebook(final String filePath) {
		final FacebookClient.Callback postCallback = new FacebookClient.Callback() {
			@Override
			public void onSuccess() {
				Toast.makeText(FBLoginActivity.this, getString(R.string.fb_success), Toast.LENGTH_LONG).show();
				finish();
			}

			@Override
			public void onFailure(String error) {
				Toast.makeText(FBLoginActivity.this, getString(R.string.fb_failure), Toast.LENGTH_LONG).show();
				finish();
			}
		};
		facebookClient = new FacebookClient();
		facebookClient.login(this, new FacebookClient.Callback() {
			@Override
			public void onSuccess() {
				facebookClient.postPhoto(new File(filePath), "", postCallback);
			}

			@Override
			public void onFailure(String error) {
				postCallback.onFailure(error);
			}
		});
	}

	/**
	 * The browser opens the Twitter callback URL, which brings this screen back with the verifier.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (twitterWrapper != null && intent.getData() != null) {
			onLoginComplete(intent);
		}
	}

	@Override
	public void onLoginComplete(Intent data) {
		twitterWrapper.onLoginComplete(data);
	}

	@Override
	public void onTwitterCallback(int status) {
		if (status == Constants.POST_SUCCESS) {
			Toast.makeText(this, getString(R.string.tweet_success), Toast.LENGTH_LONG).show();
		} else if (status == Constants.POST_DUPLICATE) {
			Toast.makeText(this, getString(R.string.tweet_duplicate), Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
