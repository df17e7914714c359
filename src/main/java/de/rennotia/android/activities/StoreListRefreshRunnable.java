/*
 * Ends a store list load that found nothing. It switches the loading indicator off, then shows the
 * no-messages text in the list fragment when one was given; with a null fragment it only clears
 * the indicator.
 */
package de.rennotia.android.activities;

import de.rennotia.android.R;
import unnamed.StoreListFragment2;

final class StoreListRefreshRunnable implements Runnable {
	final StoreListActivity activity;

	private final StoreListFragment2 listFragment;

	StoreListRefreshRunnable(final StoreListActivity storeListActivity, final StoreListFragment2 listFragment) {
		activity = storeListActivity;
		this.listFragment = listFragment;
	}

	@Override
	public final void run() {
		activity.setLoadingIndicator(false);

		if (listFragment != null) {
			listFragment.showMessage(activity.getResources().getString(R.string.nomessages), false);
		}
	}
}
