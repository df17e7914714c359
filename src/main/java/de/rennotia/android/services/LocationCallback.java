/*
 * Receives results from LocationTracker; only onLocationReceived must be implemented, and it can
 * be passed null.
 */
package de.rennotia.android.services;

import android.location.Location;

public abstract class LocationCallback
{

	public void onStatusMessage(String message) {}
	public void onLocationUpdate(Location location) {}
	public abstract void onLocationReceived(Location location);
}
