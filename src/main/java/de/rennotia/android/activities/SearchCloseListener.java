/*
 * When the search view closes, reloads the results of the store list fragment with false, provided
 * the fragment exists.
 */
package de.rennotia.android.activities;

import com.actionbarsherlock.widget.SearchView;

import unnamed.StoreListFragment2;

final class SearchCloseListener implements SearchView.OnCloseListener {
	final StoreListActivity activity;

	SearchCloseListener(final StoreListActivity storeListActivity) {
		activity = storeListActivity;
	}

	@Override
	public final boolean onClose() {
		StoreListFragment2 listFragment = ((StoreListActivity) activity.activity).getListFragment();
		if (listFragment != null) {
			listFragment.loadResults(false);
		}

		// Returning false lets the search view carry on with its own close handling.
		return false;
	}
}
