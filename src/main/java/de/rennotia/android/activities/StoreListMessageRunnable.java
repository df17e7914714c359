package de.rennotia.android.activities;

import de.rennotia.android.R;
import unnamed.StoreListFragment2;

final class StoreListMessageRunnable implements Runnable {
	final StoreListActivity activity;

	private final StoreListFragment2 f;

	StoreListMessageRunnable(StoreListActivity storeListActivity, StoreListFragment2 storeListFragment2) {
		activity = storeListActivity;
		f = storeListFragment2;
	}

	@Override
	public final void run() {
		// f is used without a null check, so it must not be null.
		String errorMessage = activity.getString(R.string.misserror);
		f.showEmptyMessage(errorMessage, false);
	}
}
