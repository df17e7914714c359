/*
 * Receives the store-list-loaded broadcast that StoreListActivity registers in onStart when no
 * list exists yet, sets the activity to AVAILABLE and tells the first tab's fragment to load its
 * results, all while holding the activity's lock.
 */
package de.rennotia.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.StoreListFragment2;

public class StoreListActivity$ListReceiver extends BroadcastReceiver {
	
	final StoreListActivity activity;

	public StoreListActivity$ListReceiver(StoreListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		synchronized(activity.activity) {
			((StoreListActivity)activity.activity).loadState = LoadState.AVAILABLE;
			StoreListFragment2 listFragment = activity.getListFragment();
				
			if(listFragment != null)
		        listFragment.loadResults(true);
		}
	}
}
