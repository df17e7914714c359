/*
 * Runnable whose only action is switching off the loading indicator of the store list.
 */
package de.rennotia.android.activities;

final class StoreListReloadRunnable implements Runnable {
	final StoreListActivity activity;

	StoreListReloadRunnable(final StoreListActivity storeListActivity) {
		activity = storeListActivity;
	}

	@Override
	public final void run() {
		activity.setLoadingIndicator(false);
	}
}
