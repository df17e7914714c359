/*
 * Handles focus changes of the store search view. On gaining focus it shows the start-searching
 * prompt in the list fragment, if there is one.
 */
package de.rennotia.android.activities;

import android.view.View;

import com.actionbarsherlock.widget.SearchView;

import de.rennotia.android.R;
import unnamed.StoreListFragment2;

final class SearchFocusListener implements View.OnFocusChangeListener {
	final StoreListActivity activity;

	SearchFocusListener(final StoreListActivity storeListActivity) {
		activity = storeListActivity;
	}

	@Override
	public final void onFocusChange(final View view, final boolean isFocused) {
		// After this check the query hint is set on every focus change, gained or lost; the view
		// must be a SearchView for that cast.
		if (isFocused) {
			StoreListFragment2 listFragment = ((StoreListActivity) activity.activity).getListFragment();

			if (listFragment != null) {
				listFragment.showMessage(activity.getApplicationContext().getResources().getString(R.string.startsearching), false);
			}
		}

		((SearchView) view).setQueryHint(activity.getApplicationContext().getResources().getString(R.string.searchqueryhint));
	}
}
