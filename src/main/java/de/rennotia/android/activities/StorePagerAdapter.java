/*
 * Tab pager for the store screen. It builds the fragment for each page from its TabInfo and hands
 * the form fragment to the activity when it is created.
 */
package de.rennotia.android.activities;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import unnamed.StoreFormFragment;
import unnamed.TabInfo;
import unnamed.TabsPagerAdapter;

public final class StorePagerAdapter extends TabsPagerAdapter {
	final StoreActivity activity;

	public StorePagerAdapter(final StoreActivity storeActivity, final SherlockFragmentActivity sherlockfragmentactivity, final ActionBar actionBar, final ViewPager viewPager) {
		super(sherlockfragmentactivity, actionBar, viewPager, null);
		this.activity = storeActivity;
	}

	@Override
	public final Fragment getItem(final int position) {
		final TabInfo info = (TabInfo) tabs.get(position);
		final Fragment fragment = SherlockFragment.instantiate(context, info.type.getName(), info.args);

		if (info.type == StoreFormFragment.class) {
			// The lock on activity.activity makes storing the fragment and checking loadRequested
			// a single step for any code that locks the same object. A load requested before the
			// form existed is started here with tryLoad.
			synchronized (activity.activity) {
				activity.formFragment = ((StoreFormFragment) fragment);

				if (activity.loadRequested) {
					activity.formFragment.tryLoad();
				}
			}
		}

		return fragment;
	}

}
