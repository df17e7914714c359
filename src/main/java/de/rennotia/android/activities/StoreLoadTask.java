package de.rennotia.android.activities;

import android.os.AsyncTask;

import de.rennotia.android.services.FeedbackApi;
import unnamed.Store;

final class StoreLoadTask extends AsyncTask<Store, Void, Void> {
	private boolean succeeded = false;
	final StoreActivity task;

	@Override
	protected final Void doInBackground(final Store... params) {
		return loadStore(params);
	}

	@Override
	protected final void onPostExecute(final Void store) {
		// The details view is shown for a successful load, of store or of place details.
		if (succeeded) {
			task.showStoreDetails();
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
			FeedbackApi.registerApp(task.activity);

			// storeId "0" marks a place without store details, which are fetched as place details
			// instead.
			if (task.store.storeId.equals("0")) {
				task.store = FeedbackApi.fetchPlaceDetails(task.activity, store);
			} else {
				task.store = api.loadStoreDetails(task.activity, store);
			}
			succeeded = true;
		} catch (Exception e) {
			// Errors on the place path are shown like those of a store.
			task.runOnUiThread(new StoreLoadErrorRunnable(this));
		}

		return null;
	}

	private StoreLoadTask(StoreActivity storeActivity) {
		task = storeActivity;
	}

	/**
	 * The byte argument is unused; it only gives access to the private constructor.
	 */
	StoreLoadTask(StoreActivity storeActivity, byte byte0) {
		this(storeActivity);
	}
}
