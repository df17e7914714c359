/*
 * Timer task that ends a location wait when no fix has arrived. The first run comes 5 s after the
 * request. While no usable last location exists, it reschedules itself every 3 s, and at attempt
 * 14, 5 s + 14 × 3 s = 47 s after the start, it gives up and delivers null. It locks the same
 * tracker the listener uses.
 */
package de.rennotia.android.services;

import android.annotation.SuppressLint;

import java.util.Timer;
import java.util.TimerTask;

import de.rennotia.android.R;

import unnamed.Analytics;

final class LocationTimeoutTask extends TimerTask
{
	int attempt;
	private boolean delayed;
	LocationTracker lock;
	final LocationTracker tracker;

	public LocationTimeoutTask(LocationTracker locationTracker, LocationTracker lockTracker, int attempt, boolean delayed)
	{
		tracker = locationTracker;
		this.delayed = false;
		lock = lockTracker;
		this.attempt = attempt;
		this.delayed = delayed;
	}

	@Override
	@SuppressLint("NewApi")
	public final void run()
	{
		synchronized(lock)
		{
			if(!tracker.gotFix)
			{
				tracker.delayedFix = true;
				tracker.waitingForFix = false;
				// && binds tighter than ||. A missing last location always retries, while one
				// older than 1,800,000 ms (30 minutes) retries only on the first, non-delayed run;
				// later runs accept any last location.
				if(tracker.lastLocation == null || System.currentTimeMillis() - tracker.lastLocation.getTime() > 0x1b7740L && !delayed)
				{
					tracker.currentLocation = null;
					if(attempt >= 14)
					{
						tracker.removeLocationUpdates();
						Analytics.trackEvent(tracker.context, "Location Tracking", "No Location", "TIMER_ABORT_NO_LOC", Long.valueOf(1L));
						tracker.deliverLocation(null);
					} else
					{
						// The status message appears once, on the first timeout.
						if(attempt == 0)
							tracker.callback.onStatusMessage(tracker.context.getString(R.string.storeList_locationDelayed));
						tracker.delayedFix = false;
						tracker.waitingForFix = true;
						attempt++;
						// The running timer ends with this task, so its thread does not stay behind.
						if(tracker.timer != null)
							tracker.timer.cancel();
						tracker.timer = new Timer();
						tracker.timer.schedule(new LocationTimeoutTask(tracker, lock, attempt, true), 3000L);
					}
				} else
				{
					Analytics.log();
					if(delayed)
						Analytics.trackEvent(tracker.context, "Location Tracking", "Got Location", "DELAYED", Long.valueOf(1L));
					else
						Analytics.trackEvent(tracker.context, "Location Tracking", "Got Location", "ON_TIME_TIMER_ABORT", Long.valueOf(1L));
					tracker.removeLocationUpdates();
					tracker.deliverLocation(tracker.lastLocation);
				}
			}
		}
	}
}
