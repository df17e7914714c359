package de.rennotia.android.activities;

import android.os.AsyncTask;

import de.rennotia.android.services.FeedbackApi;
import unnamed.Store;

final class StoreRefreshTask extends AsyncTask<Store, Void, Void> {
	final StoreListActivity activity;

	@Override
	protected final Void doInBackground(final Store... params) {
		return loadStores(params);
	}

	/**
	 * Lade das Store Detail Objekt für die Shops vor.
	 * 
	 * @param params
	 *          Liste der Shops
	 */
	private Void loadStores(final Store... params) {
		for (Store store : params) {
			// The loaded details are not assigned; only the call itself is made.
			FeedbackApi api = new FeedbackApi();

			try {
				// Do not try to load details for places or stores whose details are loaded.
				// Also do not try to load information if the task was canceled in the meantime.
				if (!store.storeId.equals("0") && !store.detailsLoaded && !this.isCancelled()) {
					api.loadStoreDetails(activity.activity, store);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private StoreRefreshTask(StoreListActivity storeListActivity) {
		activity = storeListActivity;
	}

	StoreRefreshTask(StoreListActivity storeListActivity, byte byte0) {
		this(storeListActivity);
	}
}
