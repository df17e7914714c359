package de.rennotia.android.activities;

import android.os.AsyncTask;

import de.rennotia.android.services.FeedbackApi;
import unnamed.Store;

final class StoreLoadTask extends AsyncTask<Store, Void, Void> {
	private boolean succeeded = false;
	private boolean usedFallback = false;
	final StoreActivity activity;

	@Override
	protected final Void doInBackground(final Store... params) {
		return loadStore(params);
	}

	@Override
	protected final void onPostExecute(final Void result) {
		// The details view is shown for a successful load, and for a place whether or not its
		// details came: its form needs none of them.
		if (succeeded || usedFallback) {
			activity.showStoreDetails();
		}
	}

	/**
	 * Lade das Store Detail Objekt
	 * 
	 * @param params
	 *          ein Store-Objekt
	 */
	private Void loadStore(final Store... params) {
		Store store = params[0];
		FeedbackApi api = new FeedbackApi();

		try {
			// Register the app first
			FeedbackApi.registerApp(activity.activity);

			// storeId "0" marks a place without store details, which are fetched as place details
			// instead.
			if (activity.store.storeId.equals("0")) {
				usedFallback = true;
				activity.store = FeedbackApi.fetchPlaceDetails(activity.activity, store);
			} else {
				activity.store = api.loadStoreDetails(activity.activity, store);
			}
			succeeded = true;
		} catch (Exception e) {
			// Errors on the place path are not shown to the user.
			if (!usedFallback) {
				activity.runOnUiThread(new StoreLoadErrorRunnable(this));
			}
		}

		return null;
	}

	private StoreLoadTask(StoreActivity storeActivity) {
		activity = storeActivity;
	}

	/**
	 * The byte argument is unused; it only gives access to the private constructor.
	 */
	StoreLoadTask(StoreActivity storeActivity, byte byte0) {
		this(storeActivity);
	}
}
