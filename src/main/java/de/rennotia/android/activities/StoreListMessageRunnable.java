package de.rennotia.android.activities;

import de.rennotia.android.R;
import unnamed.StoreListFragment2;

final class StoreListMessageRunnable implements Runnable {
	final StoreListActivity activity;

	private final StoreListFragment2 listFragment;

	StoreListMessageRunnable(StoreListActivity storeListActivity, StoreListFragment2 storeListFragment2) {
		activity = storeListActivity;
		listFragment = storeListFragment2;
	}

	@Override
	public final void run() {
		// listFragment is used without a null check, so it must not be null.
		String errorMessage = activity.getString(R.string.misserror);
		listFragment.showEmptyMessage(errorMessage, false);
	}
}
