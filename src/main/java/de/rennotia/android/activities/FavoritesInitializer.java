/*
 * Fills the local favorites database from the user's past ratings, for use on a background thread.
 * It fetches the ratings, loads the details of each rated store, saves each store as a favorite,
 * and then sets "FavoritesInitialized" so the work is not repeated. Any exception ends the run
 * silently and leaves the flag unset, so InstallReferrerHandler starts the import again next time.
 */
package de.rennotia.android.activities;

import android.content.SharedPreferences;

import java.util.ArrayList;

import de.rennotia.android.services.FeedbackApi;

import unnamed.FavoritesDb;
import unnamed.Message2;
import unnamed.Store;

final class FavoritesInitializer implements Runnable {
	final MainDashboardActivity activity;
	private final SharedPreferences preferences;
	
	FavoritesInitializer(final MainDashboardActivity activity, final SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}
	
	@Override
	public final void run() {
		FeedbackApi feedbackApi = new FeedbackApi();
		FavoritesDb db = new FavoritesDb(this.activity.activity.getApplicationContext());
		
		try {
			ArrayList<Message2> feedback = FeedbackApi.fetchRatings(this.activity.activity);
			// The list is walked from last to first, so stores are saved in the reverse of the
			// fetched order.
			for (int i = feedback.size() - 1; i >= 0; i--) {
				Message2 msg = feedback.get(i);
				// Each rating gets a new Store that holds only the rating's store id before
				// loadStoreDetails is called with it.
				Store store = new Store(this.activity.activity.getApplicationContext());
				store.storeId = msg.storeId;
				
				feedbackApi.loadStoreDetails(this.activity.activity, store);
				db.saveFavorite(store);
			}
			
			// This is reached only when every store has been saved without an exception.
			final SharedPreferences.Editor editor = this.preferences.edit();
			editor.putBoolean("FavoritesInitialized", true);
			editor.commit();
		} catch (Exception e) {}
	}
}
