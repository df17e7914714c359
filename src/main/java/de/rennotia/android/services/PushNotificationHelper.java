/*
 * Handles push messaging. It starts registration with the push service, uploads each new token
 * once registration returns one, and turns each incoming push into a notification. The push's
 * remNotType extra picks the ticker, the screen to open and how the unread counter in Analytics
 * changes. Pushes of an unknown type store their text for the dashboard instead. Every push
 * notification uses id 1, so a new push replaces the previous one.
 */
package de.rennotia.android.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import de.rennotia.android.R;
import de.rennotia.android.activities.MainDashboardActivity;
import de.rennotia.android.activities.MessageListActivity;
import de.rennotia.android.activities.RatingListActivity;
import de.rennotia.android.activities.StoreActivity;

import unnamed.Analytics;
import unnamed.Message2;
import unnamed.Store;

public final class PushNotificationHelper {
	/**
	 * Preference key for the last token the server accepted; NotificationTokenUploader writes it
	 * only after an HTTP 200, and an empty value means no token is confirmed.
	 */
	static String notificationIdKey = "NotificationID";

	public static void register(final Activity activity, final Context appContext) {
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// Service intents must name their package since Android 5.
		registrationIntent.setPackage("com.google.android.gms");
		// The "app" extra is a PendingIntent that identifies this app to the registration service.
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(activity.getApplicationContext(), 0, new Intent(), 0));
		registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
		// The sender id that is sent comes from the gcmKey string resource.
		registrationIntent.putExtra("sender", appContext.getResources().getString(R.string.gcmKey));
		// The result arrives later as a REGISTRATION broadcast, which BroadcastDispatcher passes
		// to handleRegistrationIntent.
		appContext.startService(registrationIntent);
	}
	
	public static void handleRegistrationIntent(final Context appContext, final Intent intent) {
		// Extras are checked in order (error, then unregistered, then token), so a token that
		// arrives together with an error extra is ignored.
		String registrationToken = intent.getStringExtra("registration_id");
		
		if (intent.getStringExtra("error") != null) {
			// Registration failed
			Analytics.logDebug();
			String error = intent.getStringExtra("error");
			if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				Analytics.logDebug();
			} else if ("ACCOUNT_MISSING".equals(error)) {
				Analytics.logDebug();
			} else if ("AUTHENTICATION_FAILED".equals(error)) {
				Analytics.logDebug();
			} else if ("TOO_MANY_REGISTRATIONS".equals(error)) {
				Analytics.logDebug();
			} else if ("INVALID_SENDER".equals(error)) {
				Analytics.logDebug();
			} else if ("PHONE_REGISTRATION_ERROR".equals(error)) {
				Analytics.logDebug();
			}
		} else if (intent.getStringExtra("unregistered") != null) {
			// Unregistration done
			Analytics.logDebug();
		} else if (registrationToken != null) {
			// This message contains the ID/ token for this client
			Analytics.logDebug();
			
			// Check if the token needs to be sent to the server
			SharedPreferences pref = appContext.getSharedPreferences(
					"MobileFeedback_SharedPreferences", Context.MODE_PRIVATE);
			// The token is uploaded only when it differs from the last confirmed one. The key is
			// cleared first, so if the upload fails, a later registration with the same token is
			// uploaded again.
			if (!pref.getString(notificationIdKey, "")
					.equals(registrationToken)) {
				SharedPreferences.Editor ed = pref.edit();
				ed.putString(notificationIdKey, "");
				ed.commit();
				new NotificationTokenUploader(appContext).execute(registrationToken);
			}
		}
	}
	
	/**
	 * A null intent is accepted and produces a placeholder setup message that falls through to the
	 * dashboard branch.
	 */
	public static void showNotification(final Context appContext, final Intent intent) {
		if (intent != null) {
			Analytics.logDebug();
		}
		
		final NotificationManager notificationManager =
			    (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		String contentText;
		String contentTitle;
		String subText = null;
		String infoText = null;
		if (intent != null) {
			contentTitle = intent.getStringExtra("title");
			contentText = intent.getStringExtra("message");
			subText = intent.getStringExtra("subtext");
			infoText = intent.getStringExtra("contentinfo");
		} else {
			contentText = "Ihre Nachricht...";
			contentTitle = "Einrichtung";
		}
		
		Analytics.suggestBlocked = true;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
			.setContentTitle(contentTitle)
			.setSmallIcon(R.drawable.honestly);
		
		// Without a message extra, the notification shows only its title and gets no big-text
		// style.
		if (contentText != null) {
			builder.setContentText(contentText);
			NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
			bigStyle.bigText(contentText);
			builder.setStyle(bigStyle);
		}
		if (subText != null) builder.setSubText(subText);
		if (infoText != null) builder.setContentInfo(infoText);
		
		Intent targetIntent = null;
		PendingIntent pendingIntent = null;
		// Without an intent the default message opens the dashboard.
		int remNotType = intent == null ? -1 : Integer.parseInt(intent.getStringExtra("remNotType"));
		// Types 0 and 2 open the message list for the rating in the ratingId extra. Type 0 raises
		// the unread count by one and type 2 by two.
		if ((remNotType == 0) || (remNotType == 2)) {
			builder.setTicker(appContext.getString(R.string.app_notification_new_rating));

			Message2 rating = new Message2();
			rating.ratingId = Integer.parseInt(intent.getStringExtra("ratingId"));
			rating.unreadCount = 0;
			targetIntent = new Intent(appContext, MessageListActivity.class);
			targetIntent.putExtra("Rating", rating);

			Analytics.setUnreadMessages(appContext, Analytics.getUnreadMessages(appContext) + 1);

			if (remNotType == 2) {
				Analytics.setUnreadMessages(appContext,
						Analytics.getUnreadMessages(appContext) + 1);
			}
		} else if (remNotType == 1) {
			Analytics.setUnreadMessages(appContext,
					Analytics.getUnreadMessages(appContext) + 1);
			builder.setTicker(appContext.getString(R.string.app_notification_new_message));
			targetIntent = new Intent(appContext, MessageListActivity.class);
		} else if (remNotType == 3) {
			builder.setTicker(contentTitle);
			targetIntent = new Intent(appContext, RatingListActivity.class);
		} else if (remNotType == 5) {
			builder.setTicker(contentTitle);
			targetIntent = new Intent(appContext, StoreActivity.class);
			
			Store store = new Store(appContext);
			store.storeId = intent.getStringExtra("StoreId");
			targetIntent.putExtra("Store", store);
			
			final TaskStackBuilder stackBuilder = TaskStackBuilder.create(appContext);
			stackBuilder.addNextIntent(new Intent(appContext, MainDashboardActivity.class));
			stackBuilder.addNextIntent(targetIntent);
			pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			builder.setTicker(contentTitle);
			targetIntent = new Intent(appContext, MainDashboardActivity.class);

			SharedPreferences pref = appContext.getSharedPreferences(
					"MobileFeedback_SharedPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = pref.edit();
			ed.putString("OpenDashboardUserMessage",
					contentText);
			ed.commit();
		}

		if (pendingIntent == null) {
			// With CLEAR_TOP, if the target activity is already in the task, the activities above
			// it are closed and it is reused instead of stacked again.
			targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Updates the extras of a pending intent left from an earlier push, so it opens this rating.
			pendingIntent = PendingIntent.getActivity(appContext, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		builder.setDefaults(Notification.DEFAULT_SOUND);
		builder.setAutoCancel(true);
		builder.setContentIntent(pendingIntent);
		// The fixed id 1 is separate from the proximity alert's id 3, so a push never replaces a
		// proximity alert.
		notificationManager.notify(1, builder.build());
	}
}
