/*
 * Routes the app's broadcasts by action to the feedback sender, the push registration and message
 * handlers, or the geofence alert handler. Only the install-referrer case does its own work. It
 * URL-decodes the referrer and saves it to shared preferences. It also saves the transfer token
 * and store id parsed from utm_term, for InstallReferrerHandler to use later.
 */
package de.rennotia.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.Analytics;

public class BroadcastDispatcher extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("de.rennotia.android.send_feedback_timer")) {
			FeedbackApi.sendPendingFeedback(context);
		} else if (intent.getAction().equals(
				"com.google.android.c2dm.intent.REGISTRATION")) {
			PushNotificationHelper.handleRegistrationIntent(context, intent);
		} else if (intent.getAction().equals(
				"com.google.android.c2dm.intent.RECEIVE")) {
			PushNotificationHelper.showNotification(context, intent);
		} else if (intent.getAction().equals(
				"com.android.vending.INSTALL_REFERRER")) {
			String referrer = intent.getExtras().getString("referrer");

			// A null or empty referrer leaves the preferences untouched.
			if ((referrer != null) && (!referrer.equals(""))) {
				SharedPreferences pref = context.getSharedPreferences(
						"MobileFeedback_SharedPreferences", Context.MODE_PRIVATE);
				try {
					// The referrer is decoded once with URLDecoder, so "%3D" becomes "=" and "+"
					// becomes a space before the query is parsed.
					referrer = URLDecoder.decode(referrer, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// Might as well just use the value without decoding
				}

				SharedPreferences.Editor ed = pref.edit();
				ed.putString("referrer", referrer);
				// Clearing this flag makes InstallReferrerHandler run its first-registration
				// tracking again for this new referrer.
				ed.putBoolean("firstSuccessfulRegistrationDone", false);
				
				// utm_term must hold a JSON object. A parse failure is swallowed here, but the
				// referrer and the reset flag are still committed, because commit() runs outside
				// this try.
				try {
					HashMap<String, String> query = Analytics
							.parseQuery(referrer);
					String jsonTerm = query.get("utm_term");
					if (jsonTerm != null) {
						JSONObject json = new JSONObject(jsonTerm);
						// optString falls back to null when the key is missing, and empty strings
						// are treated the same as missing.
						String tt = json.optString("tt", null);
						if ((tt != null) && (!tt.equals(""))) {
							ed.putString("TransferToken", tt);
							Log.i("TT", "received");
						} else {
							Log.i("TT", "NA");
						}
						String sid = json.optString("sid", null);
						if ((sid != null) && (!sid.equals(""))) {
							ed.putString("OpenStoreAfterInstallation", sid);
						}
					}
				} catch (Exception e) {
				}

				ed.commit();
			}
		} else if (intent.getAction().equals(
				"de.rennotia.android.PROXIMITY_ALERT")) {
			GeofenceAlertReceiver.handleGeofenceTransition(context, intent);
		}
	}
}
