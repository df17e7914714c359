package de.rennotia.android.activities;

import android.location.Location;

import de.rennotia.android.services.LocationCallback;

final class StoreListLocationListener extends LocationCallback {
	final StoreListActivity activity;

	StoreListLocationListener(final StoreListActivity storeListActivity) {
		activity = storeListActivity;
	}

	@Override
	public final void onLocationReceived(final Location location) {
		StoreListActivity.lastLocation = location;
		// A first fix drops old results, so the search starts over from this location.
		StoreListActivity.currentStoreList = null;
		activity.startBackgroundTask();
	}

	/**
	 * Aktualisiert die Anzeige.
	 * 
	 * @param location
	 *          die neu bezogene Location
	 */
	@Override
	public final void onLocationUpdate(final Location location) {
		// Es kam eine neue Position, also aktualisiere die Anzeige und merke die Location
		activity.animateRefreshIcon();
		// animateRefreshIcon runs before lastLocation is set, so it still sees the previous
		// location.
		StoreListActivity.lastLocation = location;
	}

	@Override
	public final void onStatusMessage(final String message) {
		// Status messages arrive off the UI thread and are posted to it for display.
		activity.runOnUiThread(new SearchQueryRunnable(this, message));
	}
}
