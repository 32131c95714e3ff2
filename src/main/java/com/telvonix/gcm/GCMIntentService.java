/*
 * Handles each GCM push in a fixed order. onMessage reads the message text and sets the alert
 * preference. It then broadcasts the refresh action with the text. Last, it builds a notification
 * that reopens the app and posts it under a fixed id. Every step runs for every message, whatever
 * its content.
 */
package com.telvonix.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gcm.GCMBaseIntentService;
import com.telvonix.activity.SplashActivity;
import com.telvonix.lib.R;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.Constants;

/**
 * Receives push messages. Each one tells the open screens (the notification broadcast with its
 * message, shown once through the "show alert" preference) and posts notification 1, which
 * opens the app from the splash screen with "fromnotification", so that home refreshes the lists.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		// The project id is the sender that GCMBaseIntentService accepts messages from.
		super(Config.GOOGLE_PROJECT_ID);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Null when the push has no such extra; it is passed on unchanged to both the broadcast
		// and the notification.
		String message = intent.getStringExtra(Config.MESSAGE_KEY);

		// Set before the broadcast goes out, so the preference is already true when any receiver
		// runs.
		AppPreferences.getInstance(context).setBooleanSharedPreferences("show alert", true);
		Intent broadcast = new Intent(Constants.ACTION_REFRESH_LIST_ON_NOTIFICATION);
		broadcast.putExtra("message", message);
		context.sendBroadcast(broadcast);

		Intent open = new Intent(context, SplashActivity.class);
		open.putExtra(Constants.FROM_NOTIFCATION, true);
		// NEW_TASK is needed to start an activity from a service context; CLEAR_TOP removes
		// activities above an existing SplashActivity instead of stacking a new one on them.
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every push reuse one PendingIntent and
		// refresh its extras; FLAG_IMMUTABLE stops the sender from changing the intent.
		PendingIntent pending = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The app name serves as the channel id, the channel name and the notification title.
		String channel = context.getString(R.string.app_name);
		Notification.Builder builder = new Notification.Builder(context);
		// Android O and later require a channel. Creating a channel that already exists is
		// allowed, so this runs on every message.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, channel);
		}
		Notification notification = builder
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(channel)
				.setContentText(message)
				.setContentIntent(pending)
				.setAutoCancel(true)
				.build();
		// Fixed id 1: each new push replaces the notification shown before instead of adding
		// another.
		manager.notify(1, notification);
	}
}
