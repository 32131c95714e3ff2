/*
 * Posts a tweet, optionally with a media file, and first logs in through a browser-based OAuth
 * flow when the shared preferences hold no login flag. updateStatus builds a TweetTask and either
 * runs it at once or starts a LoginTask that fetches a request token and opens the authentication
 * page. The host must later pass the callback Intent to onLoginComplete, which exchanges the
 * verifier for an access token, saves it and runs the pending TweetTask. The request token, login
 * task and pending tweet task are static, so all wrapper instances share them.
 */
package com.telvonix.social;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telvonix.util.AppPreferences;
import com.telvonix.util.Constants;
import com.telvonix.util.Log;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterWrapper{

	private static final String TAG = TwitterWrapper.class.getSimpleName();
	
	private Context context = null;
	
	/**
	 * Created only when updateStatus has to log in first; LoginTask.onPostExecute dismisses it.
	 */
	ProgressDialog dialog;
	
	private static String message = null;
	
	private static File shareFile = null;
	
	private TwitterCallbackListener listener = null;
	
	private Twitter twitter = null;
	
	/**
	 * Set by loginToTwitter and used later in the verifier exchange; it is null after a failed
	 * fetch.
	 */
	private static RequestToken requestToken = null;
	
	private static LoginTask loginTask = null;
	
	/**
	 * The pending tweet. An AsyncTask can run only once, so each updateStatus call makes a new
	 * one.
	 */
	private static TweetTask task = null;
	
	
	/**
	 * Builds the client used for posting and for the access-token exchange; no access token is
	 * attached until tweetMessage runs.
	 */
	public TwitterWrapper(Context context) {
		this.context = context;
		
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(Constants.TWITTER_CONSUMER_KEY);
		builder.setOAuthConsumerSecret(Constants.TWITTER_CONSUMER_SECRET);
		Configuration configuration = builder.build();
		
		//factory instance is re-useable and thread safe
		TwitterFactory factory = new TwitterFactory(configuration);
		twitter = factory.getInstance();
	}

	public void setTwitterCallbackListener(TwitterCallbackListener listener){
		this.listener = listener;
	}
	
	/**
	 * The tweet task is built before the login check so that the message and file are held while
	 * login finishes; if the user is not logged in, it runs only after onLoginComplete succeeds.
	 */
	public void updateStatus(String message, File file){
		task = new TweetTask();
		task.setFile(file);
		task.setMessage(message);
		
		if(!isTwitterLoggedInAlready())
		{
			dialog = new ProgressDialog(context);
	    	dialog.setMessage("Logging into Twitter");
	    	dialog.setCancelable(false);
	    	dialog.show();
			loginTask = new LoginTask();
			loginTask.execute();
		}
		else{
			task.execute();
		}
	}
	
	/**
	 * Runs on the TweetTask worker thread and reads the saved token and secret on every call, so a
	 * post always uses the last saved login. It either returns true or throws.
	 */
	private boolean tweetMessage(String message, File file) throws TwitterException{
		String oauth_token = null;
		String oauth_token_secret = null;
		
		AppPreferences pref = AppPreferences.getInstance(context);
		oauth_token = pref.getStringSharedPreference(AppPreferences.PREF_KEY_OAUTH_TOKEN);
		oauth_token_secret = pref.getStringSharedPreference(AppPreferences.PREF_KEY_OAUTH_SECRET);
		
		AccessToken token = new AccessToken(oauth_token, oauth_token_secret);
		twitter.setOAuthAccessToken(token);

		// Update status
		StatusUpdate statusUpdate = new StatusUpdate(message);
		// Media is attached only when a file is given; with null, only the text is posted.
		if (file != null) {
			statusUpdate.setMedia(file);
		}
		twitter.updateStatus(statusUpdate);

		return true;
	}

	/**
	 * Uses its own Twitter instance just to get the request token. The exchange later runs on the
	 * field instance, which is why the token is kept in a static field. A TwitterException here
	 * opens no browser and clears the token, so LoginTask tells the listener ERROR; the progress
	 * dialog is still dismissed.
	 */
	private void loginToTwitter() {
		if (!isTwitterLoggedInAlready()) {
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(Constants.TWITTER_CONSUMER_KEY);
			builder.setOAuthConsumerSecret(Constants.TWITTER_CONSUMER_SECRET);
	
			Configuration configuration = builder.build();
	
			TwitterFactory factory = new TwitterFactory(configuration);
			Twitter twitter = factory.getInstance();
	
			try {
				requestToken = twitter.getOAuthRequestToken(Constants.TWITTER_CALLBACK_URL);
				Log.d("Twitter Login :", "requestToken : "+requestToken);
				
				// The page later redirects to the callback URL, and the app must hand that Intent
				// to onLoginComplete.
				this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL())));
			} catch (TwitterException e) {
				e.printStackTrace();
				requestToken = null;
			}
		} else {
			Toast.makeText(context, "Already Logged into Twitter",
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Check user already logged in your application using twitter Login flag is
	 * fetched from Shared Preferences
	 * */
	private boolean isTwitterLoggedInAlready() {
		// return twitter login status from Shared Preferences
		return AppPreferences.getInstance(context).getBooleanSharedPreferences(
				AppPreferences.PREF_KEY_TWITTER_LOGIN, false);
	}
	
	/**
	 * The Intent's data URI must carry the verifier parameter. If getData() returns null, the new
	 * task fetches a request token and opens the browser again.
	 */
	public void onLoginComplete(Intent data){
		loginTask = new LoginTask();
		loginTask.setUri(data.getData());
		loginTask.execute();
	}
	
	/**
	 * The uri field selects the mode: null fetches a request token and opens the browser, and any
	 * other value exchanges the verifier for an access token.
	 */
	private class LoginTask extends AsyncTask<Void, Void, Void>{

			
			private Uri uri = null;
			/**
			 * Written on the worker thread and read in onPostExecute, which runs after
			 * doInBackground returns.
			 */
			AccessToken accessToken = null;
		public void setUri(Uri uri){
			this.uri = uri;
		}
		@Override
		protected Void doInBackground(Void... params) {

			if(uri == null)
			{
				loginToTwitter();
			}else{
				final String verifier = uri
						.getQueryParameter(Constants.URL_TWITTER_OAUTH_VERIFIER);
				try {
					 // On failure accessToken stays null, so nothing is saved, the pending
					 // tweet does not run and the listener gets ERROR.
					 accessToken = twitter.getOAuthAccessToken(
							requestToken, verifier);
				} catch (Exception e) {
					Log.e("Twitter Login Error", "> " + e.getMessage());
					e.printStackTrace();
				}
			}
			
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			if(dialog != null &&  dialog.isShowing())
			{
				dialog.dismiss();
			}
			
			// The token and secret are saved before the login flag, so isTwitterLoggedInAlready
			// turns true only once both are stored; the shared pending task then posts with them.
			if (uri != null && accessToken != null) {
				
				
				AppPreferences pref = AppPreferences.getInstance(context);
				pref.setStringSharedPreference(AppPreferences.PREF_KEY_OAUTH_TOKEN, accessToken
						.getToken());
				pref.setStringSharedPreference(
						AppPreferences.PREF_KEY_OAUTH_SECRET, accessToken.getTokenSecret());
				pref.setBooleanSharedPreferences(AppPreferences.PREF_KEY_TWITTER_LOGIN, true);
				
				
				task.execute();
				} else if ((uri != null || requestToken == null) && listener != null) {
					listener.onTwitterCallback(Constants.ERROR);
				}
			
			super.onPostExecute(result);
		}
		
	}
	
	private class TweetTask extends AsyncTask<Void, Void, Void>{ 
		
		private File file = null;
		private String message ;
		private int status = 0;
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				tweetMessage(message, file);
				status = Constants.POST_SUCCESS;
			} catch (TwitterException e) {
				Log.i("Twitter 4j", "TWEET ERROR" + e.getMessage());
				// Every TwitterException, not only a duplicate post, reaches the listener as
				// POST_DUPLICATE.
				status = Constants.POST_DUPLICATE;
				e.printStackTrace();
			}
			return null;
		}
		
		public void setFile(File file){
			this.file = file;
		}
		
		public void setMessage(String message){
			this.message = message;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			// The listener is optional; without one the result is dropped.
			if(listener != null)
			{
				listener.onTwitterCallback(status);
			}
		}
			
	}
	
	
	
}
