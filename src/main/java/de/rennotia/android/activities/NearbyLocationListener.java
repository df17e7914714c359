/*
 * Starts a new LocationLookupTask for the dashboard with each location this callback receives;
 * nothing is kept between locations.
 */
package de.rennotia.android.activities;

import android.location.Location;

import de.rennotia.android.services.LocationCallback;

final class NearbyLocationListener extends LocationCallback {
	final MainDashboardActivity activity;
	
	NearbyLocationListener(final MainDashboardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onLocationReceived(final Location location) {
		new LocationLookupTask(this.activity, location).execute();
	}
}
