package de.rennotia.android.activities;

import de.rennotia.android.R;
import unnamed.StoreListFragment2;

final class StoreListRefreshRunnable implements Runnable {
	final StoreListActivity activity;

	private final StoreListFragment2 f;

	StoreListRefreshRunnable(final StoreListActivity storeListActivity, final StoreListFragment2 callback) {
		activity = storeListActivity;
		f = callback;
	}

	@Override
	public final void run() {
		// The progress indicator is hidden even when no fragment is present.
		activity.setLoadingIndicator(false);

		if (f != null) {
			f.showMessage(activity.getResources().getString(R.string.nomessages), false);
		}
	}
}
