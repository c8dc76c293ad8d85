package com.app.rtt.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMService extends FirebaseMessagingService {
	
	private static final String TAG = "FirebaseMsgService";

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
		SplitCompat.install(this);
	}
		/**
	 * Called when message is received.
	 *
	 * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d(TAG, "From: " + remoteMessage.getFrom());

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Log.d(TAG, "Message data payload: " + remoteMessage.getData());
			// Any data payload, whatever its keys, only schedules a server check through
			// startRemoteServerControlAlarm with 10. The payload itself is only logged.
			Commons.startRemoteServerControlAlarm(getApplicationContext(), 10, TAG);
		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
			sendNotification(remoteMessage.getNotification().getBody());
		}
	}

	/**
	 * Called when a new FCM token is issued.
	 */
	@Override
	public void onNewToken(String token) {
		Log.d(TAG, "Refreshed token: " + token);

		sendRegistrationToServer(token);
	}

	/**
	 * Stores the new token as not yet synced and schedules a server check
	 * when remote control and credentials are set.
	 *
	 * @param token The new token.
	 */
	private void sendRegistrationToServer(String token) {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("push_code", token);
		// push_code_sync false marks the new token as not yet acknowledged. GCMIntentService sets
		// it back to true after a check whose result is not 1001, 1002 or 1003.
		editor.putBoolean("push_code_sync", false);
		editor.commit();

		// pref_server_control defaults to true here, matching the default GCMIntentService reads.
		if (settings.getBoolean("pref_server_control", true) && !settings.getString("pref_lgt_login", "").equals("") && !settings.getString("pref_lgt_passwd", "").equals("")) {
			Commons.startRemoteServerControlAlarm(getApplicationContext(), 1, TAG);
		}
	}

	/**
	 * Create and show a simple notification containing the received FCM message.
	 *
	 * @param messageBody FCM message body received.
	 */
	private void sendNotification(String messageBody) {
		Intent intent = new Intent(this, Activity_RealTimeTracker.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent;

		// From Android 12 a PendingIntent must declare mutability, and creating one without
		// FLAG_IMMUTABLE or FLAG_MUTABLE throws.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
					PendingIntent.FLAG_ONE_SHOT);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			CharSequence name = getString(R.string.notification_fcm_channel);
			String channel = "FCMChannel";
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel mChannel = new NotificationChannel(channel, name, importance);
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(mChannel);
		}

		String channelId = "FCMChannel";
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(this, channelId)
						.setSmallIcon(com.lib.logger.R.drawable.ic_launcher)
						.setContentTitle(getString(R.string.fcm_message))
						.setContentText(messageBody)
						.setAutoCancel(true)
						.setSound(defaultSoundUri)
						.setContentIntent(pendingIntent);
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Since android Oreo notification channel is needed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// This id must equal the channelId given to the builder. On Android 8 and later a
			// notification posted to an unregistered channel is not shown.
			NotificationChannel channel = new NotificationChannel(channelId,
					"Channel human readable title",
					NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
		}

		// The fixed id 1000 makes a new message replace the previous one instead of stacking.
		notificationManager.notify(1000 /* ID of notification */, notificationBuilder.build());

	}
}
