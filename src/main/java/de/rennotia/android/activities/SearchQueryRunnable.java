package de.rennotia.android.activities;

import unnamed.StoreListFragment2;

final class SearchQueryRunnable implements Runnable {
	final StoreListLocationListener listener;

	private final String query;

	SearchQueryRunnable(final StoreListLocationListener storeListLocationListener, final String s) {
		listener = storeListLocationListener;
		query = s;
	}

	@Override
	public final void run() {
		StoreListFragment2 callback = ((StoreListActivity) listener.activity.activity).getListFragment();
		// The list fragment may not exist yet, in which case the message is dropped.
		if (callback != null) {
			callback.showEmptyMessage(query, true);
		}
	}
}
