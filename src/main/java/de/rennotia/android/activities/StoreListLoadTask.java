/*
 * Runs one store search in the background. On the UI thread it merges the returned batch into the
 * shared StoreListActivity.currentStoreList, then unregisters itself and shows the list.
 */
package de.rennotia.android.activities;

import android.location.Location;
import android.os.AsyncTask;

import de.rennotia.android.services.FeedbackApi;
import de.rennotia.android.services.ResultBatch;
import unnamed.StoreListFragment2;

public final class StoreListLoadTask extends AsyncTask<Location, Void, ResultBatch> {

	private FeedbackApi service;
	private StoreListActivity activity;

	@Override
	protected final ResultBatch doInBackground(final Location... params) {
		FeedbackApi.configureKeepAlive();

		return service.searchStores(activity);
	}

	@Override
	protected final void onPostExecute(final ResultBatch batch) {
		StoreListFragment2 listFragment = activity.getListFragment();

		// With no batch or no current list there is nothing to merge into, so only the loading
		// indicator is hidden.
		if (batch == null || StoreListActivity.currentStoreList == null) {
			if (listFragment != null) {
				listFragment.setLoadingVisible(false);
			}
		} else {
			// Zero items marked finished means no more results and only hides loading; zero items
			// not yet finished is still merged and refreshes the list.
			if (batch.getItems().size() == 0 && batch.finished) {
				if (listFragment != null) {
					listFragment.setLoadingVisible(false);
				}
			} else {
				StoreListActivity.currentStoreList.merge(batch);

				if (listFragment != null) {
					listFragment.refreshList();
				}
			}
		}

		// These last two steps run on every path, including a null batch.
		StoreListActivity.unregisterTask(this);

		activity.showStoreList(StoreListActivity.currentStoreList);
	}

	public StoreListLoadTask(final FeedbackApi feedbackApi, final StoreListActivity storeListActivity) {
		service = feedbackApi;
		activity = storeListActivity;
	}
}
