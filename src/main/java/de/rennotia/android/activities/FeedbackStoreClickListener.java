/*
 * Opens the details screen of the store given at construction: each click retains the analytics
 * session and starts StoreActivity with that store in the "Store" extra.
 */
package de.rennotia.android.activities;

import android.content.Intent;
import android.view.View;

import unnamed.Analytics;
import unnamed.Store;

final class FeedbackStoreClickListener implements View.OnClickListener {
	final FeedbackGivenActivity activity;
	private final Store store;

	FeedbackStoreClickListener(FeedbackGivenActivity feedbackGivenActivity, Store nearbyStore) {
		this.activity = feedbackGivenActivity;
		this.store = nearbyStore;
	}

	@Override
	public final void onClick(final View view) {
		Analytics.retain();
		Intent intent = new Intent(activity.activity, StoreActivity.class);
		intent.putExtra("Store", store);
		// CLEAR_TOP brings back an existing StoreActivity instead of stacking another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		activity.activity.startActivity(intent);
	}
}
