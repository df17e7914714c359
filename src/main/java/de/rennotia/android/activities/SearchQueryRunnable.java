/*
 * Carries a location status message onto the UI thread, where StoreListLocationListener posts it.
 * It then shows the message as the store list fragment's empty message with true, and skips this
 * when there is no fragment.
 */
package de.rennotia.android.activities;

import unnamed.StoreListFragment2;

final class SearchQueryRunnable implements Runnable {
	final StoreListLocationListener listener;

	private final String message;

	SearchQueryRunnable(final StoreListLocationListener storeListLocationListener, final String message) {
		listener = storeListLocationListener;
		this.message = message;
	}

	@Override
	public final void run() {
		StoreListFragment2 listFragment = ((StoreListActivity) listener.activity.activity).getListFragment();
		if (listFragment != null) {
			listFragment.showEmptyMessage(message, true);
		}
	}
}
