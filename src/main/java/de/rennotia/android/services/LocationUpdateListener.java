/*
 * Feeds provider updates to LocationTracker under the tracker's monitor. An update is kept only if
 * it beats lastLocation and no fix has been delivered. A fresh update also stops further updates
 * and is delivered on time while waitingForFix, or passed to onLocationUpdate once a timeout has
 * set delayedFix.
 */
package de.rennotia.android.services;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import unnamed.Analytics;

final class LocationUpdateListener
	implements LocationListener
{

	final LocationTracker tracker;
	LocationTracker lock;

	public LocationUpdateListener(LocationTracker locationTracker, LocationTracker lockTracker)
	{
		tracker = locationTracker;
		lock = lockTracker;
	}

	@Override
	public final void onLocationChanged(Location location)
	{
		Analytics.log();
		synchronized(lock)
		{
			if(LocationTracker.isBetterLocation(location, tracker.lastLocation) && !tracker.gotFix)
			{
				if(LocationTracker.isFresh(location))
				{
					Analytics.log();
					tracker.removeLocationUpdates();
					if(tracker.waitingForFix)
					{
						if(tracker.timer != null)
							tracker.timer.cancel();
						Analytics.trackEvent(tracker.context, "Location Tracking", "Got Location", "ON_TIME", Long.valueOf(1L));
						tracker.deliverLocation(location);
					} else
					if(tracker.delayedFix)
						tracker.callback.onLocationUpdate(location);
				}
				// Every accepted update becomes lastLocation, fresh or not, so the timeout task
				// can fall back to it.
				tracker.lastLocation = location;
			}
		}
	}

	@Override
	public final void onProviderEnabled(String provider)
	{
	}

	@Override
	public final void onProviderDisabled(String provider)
	{
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
}
