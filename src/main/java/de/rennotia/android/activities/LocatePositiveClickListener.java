/*
 * Handles the location dialog's confirm button: it builds a Store with a fixed name and id and
 * starts StoreActivity with it in the "Store" extra, reaching the dashboard activity through the
 * chain of parent listeners.
 */
package de.rennotia.android.activities;

import android.content.DialogInterface;
import android.content.Intent;

import unnamed.Analytics;
import unnamed.Store;

final class LocatePositiveClickListener implements DialogInterface.OnClickListener {
	
	final LocateDialogAnimationListener parentListener;
	
	LocatePositiveClickListener(LocateDialogAnimationListener parentListener) {
		this.parentListener = parentListener;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Called before starting StoreActivity, as StoreListActivity.openStore also does.
		Analytics.retain();
		
		Store store = new Store(parentListener.parentListener.activity.activity.getApplicationContext());
		store.setName("Example Store");
		store.storeId = "428";
		
		Intent feedbackIntent = new Intent();				    	
		feedbackIntent.setClass(parentListener.parentListener.activity.activity, StoreActivity.class);
		feedbackIntent.putExtra("Store", store);
		parentListener.parentListener.activity.activity.startActivity(feedbackIntent);
	}
}
