/*
 * Runs first-launch work when the Handler delivers message 0. It starts the favorites import if
 * that has not yet succeeded. On the first registration after a referrer arrives, it records where
 * the install came from and opens the store the referrer named. Last, unless a referred store was
 * opened, it shows the store suggestion carried in the message bundle. It returns true for every
 * message, including unknown what values.
 */
package de.rennotia.android.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import unnamed.Analytics;
import unnamed.Store;

final class InstallReferrerHandler implements Handler.Callback {
	final MainDashboardActivity activity;
	
	InstallReferrerHandler(final MainDashboardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean handleMessage(Message msg) {
		Store referredStore = null;
		switch (msg.what) {
		case 0:
			Bundle bundle = msg.getData();
			SharedPreferences pref = this.activity.activity.getSharedPreferences("MobileFeedback_SharedPreferences", Context.MODE_PRIVATE);
			// Only FavoritesInitializer sets this flag, and only on success, so each message 0
			// starts a new import thread until one run completes.
			if (!pref.getBoolean("FavoritesInitialized", false)) {
				new Thread(new FavoritesInitializer(this.activity, pref)).start();
			}
			boolean firstRegistrationDone = pref.getBoolean("firstSuccessfulRegistrationDone", false);
			// BroadcastDispatcher resets this flag to false whenever a new referrer is stored, so
			// the tracking below runs once per referrer. The flag is committed before tracking, so
			// a failure later in this block does not cause the tracking to run again.
			if (!firstRegistrationDone) {
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("firstSuccessfulRegistrationDone", true);
				editor.commit();

				String referrer = Analytics.getReferrer(this.activity.activity);
				String suggStoreId = null;
				if (referrer != null) {
					HashMap<String, String> referrerMap = Analytics
							.parseQuery(referrer);
					// The store id is not taken from referrerMap; it is the "sid" value that
					// BroadcastDispatcher parsed out of utm_term earlier.
					suggStoreId = pref.getString("OpenStoreAfterInstallation", null);
					if (suggStoreId != null) {
						referredStore = new Store(activity.getApplicationContext());
						referredStore.storeId = suggStoreId;
						Analytics.openStore(referredStore);
					} else {
						suggStoreId = "unknown";
					}
					
					String utm_content = referrerMap.get("utm_content");
					// A referrer that has no utm_content is tracked with the source "nfc".
					if (utm_content == null) utm_content = "nfc";
					
					Analytics.trackEvent(activity.getApplicationContext(), "AndroidAppSource", utm_content, suggStoreId, null);
				}
				// Example: with sid "42" the label is "42"; with a referrer but no sid it is
				// "unknown"; with no referrer at all it is "None".
				String storeName = "None";
				if (suggStoreId != null) {
					storeName = suggStoreId;
				}
				Analytics.trackEvent(activity.getApplicationContext(), "AndroidAppSource", "PlayStore", storeName, null);
			}
			
			// If a referred store was opened above, the bundled suggestion is skipped, so the two
			// never appear together.
			if (!bundle.isEmpty() && (referredStore == null)) {
				Store suggStore = (Store) bundle.getSerializable("suggStore");
				Analytics.showStoreSuggestion(suggStore);
			}
			
			break;
		}
		return true;
	}
}
