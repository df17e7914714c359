/*
 * Opens the store screen for one fixed store. Each click retains the analytics session, builds a
 * Store with a hard-coded name and id, and starts StoreActivity with it under the "Store" extra.
 */
package de.rennotia.android.activities;

import android.content.Intent;
import android.view.View;

import unnamed.Analytics;
import unnamed.Store;

final class CompanyStoreClickListener implements View.OnClickListener {
	final InformationActivity activity;

	CompanyStoreClickListener(InformationActivity informationActivity) {
		this.activity = informationActivity;
	}

	@Override
	public final void onClick(final View v) {
		Analytics.retain();
		Store store = new Store(activity.getApplicationContext());
		store.setName("Acme");
		store.storeId = "428";

		Intent i = new Intent();
		i.setClass(activity.activity, StoreActivity.class);
		i.putExtra("Store", store);

		activity.activity.startActivity(i);
	}
}
