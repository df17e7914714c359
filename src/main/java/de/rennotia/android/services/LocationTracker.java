/*
 * Gets one location for a LocationCallback by combining last-known locations, platform provider
 * updates and a com.google.android.gms.location client. Callers first use requestLocation, which
 * checks providers and seeds lastLocation. They then call startLocationRequest, which stores the
 * callback and either delivers at once or waits for LocationUpdateListener or LocationTimeoutTask
 * to call deliverLocation. Both of those lock this object, as do requestLocation,
 * startLocationRequest and stopTracking, and once gotFix is set they ignore further results.
 */
package de.rennotia.android.services;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;

import java.util.Timer;

import unnamed.Analytics;

public final class LocationTracker
	implements com.google.android.gms.common.c, com.google.android.gms.common.d
{
	private com.google.android.gms.location.e locationClient;
	Location currentLocation;
	boolean delayedFix;
	/**
	 * Wall-clock time of the last delivery; the initial 0 makes the five-minute check in
	 * startLocationRequest fail.
	 */
	long fixTime;
	boolean networkAvailable;
	boolean waitingForFix;
	boolean gpsAvailable;
	LocationManager locationManager;
	LocationListener locationListener;
	Location lastLocation;
	boolean gotFix;
	LocationCallback callback;
	int accuracyThreshold;
	Timer timer;
	private boolean requesting;
	Context context;
	/**
	 * Set to false by a fast fix, which makes a() ignore the client's location until a later
	 * non-fast request resets it.
	 */
	private boolean lastKnownAllowed;

	public LocationTracker(Context context)
	{
		gpsAvailable = false;
		networkAvailable = false;
		gotFix = false;
		waitingForFix = false;
		delayedFix = false;
		requesting = false;
		locationListener = new LocationUpdateListener(this, this);
		lastKnownAllowed = true;
		this.context = context;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public final synchronized boolean requestLocation(boolean fastFix)
	{
		boolean started;
		if(locationManager == null)
			locationManager = (LocationManager)context.getSystemService("location");
		if(!updateProviderStatus(context))
		{
			requesting = false;
			started = false;
		} else
		{
			// A location received within the last five seconds makes a fresh fix unnecessary.
			if(currentLocation != null && System.currentTimeMillis() - currentLocation.getTime() <= 5000L)
				fastFix = false;
			// A new request starts only if none is running and either a fast fix is wanted or
			// lastLocation is missing or not fresh.
			if(!requesting && (fastFix || lastLocation == null || !isFresh(lastLocation)))
			{
				requesting = true;
				gotFix = false;
				waitingForFix = false;
				delayedFix = false;
				lastKnownAllowed = true;
				currentLocation = null;
				if(fastFix)
				{
					currentLocation = null;
					lastLocation = null;
					fixTime = 0L;
					lastKnownAllowed = false;
				} else
				{
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					{
						lastLocation = locationManager.getLastKnownLocation("passive");
						if(lastLocation != null)
						{
							Analytics.log();
						}
					}
					Location gpsLocation = locationManager.getLastKnownLocation("gps");
					// Passive, then GPS, then network last-known values are compared with
					// isBetterLocation, and the best stays in lastLocation for
					// startLocationRequest.
					if(gpsLocation != null && isBetterLocation(gpsLocation, lastLocation))
					{
						Analytics.log();
						lastLocation = gpsLocation;
					}
					Location networkLocation = locationManager.getLastKnownLocation("network");
					if(networkLocation != null && isBetterLocation(networkLocation, lastLocation))
					{
						Analytics.log();
						lastLocation = networkLocation;
					}
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && com.google.android.gms.common.e.a(context) == 0)
					{
						locationClient = new com.google.android.gms.location.e(context, this, this);
						locationClient.b();
					}
				}
				if(gpsAvailable)
					locationManager.requestLocationUpdates("gps", 0L, 0F, locationListener);
				if(networkAvailable)
					locationManager.requestLocationUpdates("network", 0L, 1F, locationListener);
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				// Besides GPS and network, updates also come from the best enabled provider that
				// meets coarse accuracy.
				locationManager.requestLocationUpdates(locationManager.getBestProvider(criteria, true), 0L, 0F, locationListener);
			} else
			if(fastFix)
			{
				currentLocation = null;
				gotFix = false;
				delayedFix = false;
				fixTime = 0L;
			}
			started = true;
		}
		return started;
	}

	public final boolean updateProviderStatus(Context newContext)
	{
		boolean enabled = true;
		context = newContext;
		if(locationManager == null)
			locationManager = (LocationManager)newContext.getSystemService("location");
		boolean anyProviderEnabled;
		label0:
		{
			try
			{
				// A failing check leaves the flag at its previous value.
				gpsAvailable = locationManager.isProviderEnabled("gps");
			}
			catch(Exception exception) { }

			try
			{
				networkAvailable = locationManager.isProviderEnabled("network");
			}
			catch(Exception exception) { }
			// Returns true when GPS or network is enabled; with neither, currentLocation is
			// cleared.
			if(gpsAvailable)
			{
				anyProviderEnabled = enabled;
				break label0;
			}
			anyProviderEnabled = enabled;
			if(!networkAvailable)
				anyProviderEnabled = false;
		}
		if(!anyProviderEnabled)
			currentLocation = null;
		return anyProviderEnabled;
	}

	/**
	 * Records the fix and calls the callback that startLocationRequest stored. Each shown caller
	 * holds the tracker's monitor, so the callback runs under it. location is null after the
	 * timeout gives up.
	 */
	final void deliverLocation(Location location)
	{
		currentLocation = location;
		gotFix = true;
		waitingForFix = false;
		fixTime = System.currentTimeMillis();
		callback.onLocationReceived(location);
		Analytics.log();
	}

	public final boolean startLocationRequest(LocationCallback locationCallback, int threshold, boolean useTimer)
	{
		boolean started;
		synchronized(this)
		{
			if(timer != null)
			{
				timer.cancel();
				timer = null;
			}
			callback = locationCallback;
			accuracyThreshold = threshold;
			// A location or delivery within the last 300,000 ms (5 minutes) returns false without
			// calling the callback.
			if(currentLocation != null && System.currentTimeMillis() - currentLocation.getTime() <= 0x493e0L
					|| System.currentTimeMillis() - fixTime <= 0x493e0L)
			{
				started = false;
			} else
			{
				// A fresh lastLocation, such as one seeded by requestLocation, is delivered at
				// once, and true is returned.
				if(lastLocation != null && isFresh(lastLocation))
				{
					Analytics.log();
					removeLocationUpdates();
					Analytics.trackEvent(context, "Location Tracking", "Got Location", "ON_TIME", Long.valueOf(1L));
					deliverLocation(lastLocation);
				} else
				{
					Analytics.log();
					if(!requesting)
					{
						if(com.google.android.gms.common.e.a(context) == 0)
						{
							locationClient = new com.google.android.gms.location.e(context, this, this);
							locationClient.b();
						}
						if(gpsAvailable)
							locationManager.requestLocationUpdates("gps", 0L, 0F, locationListener);
						if(networkAvailable)
							locationManager.requestLocationUpdates("network", 0L, 0F, locationListener);
						// With neither provider enabled nothing can arrive, so false is returned
						// and requesting stays false.
						if(!gpsAvailable && !networkAvailable)
							return false;
						requesting = true;
						gotFix = false;
					}
					if(useTimer)
					{
						timer = new Timer();
						// Without the timer, only the listener can deliver; with it,
						// LocationTimeoutTask first runs at attempt 0 after 5 s.
						timer.schedule(new LocationTimeoutTask(this, this, 0, false), 5000L);
					}
					waitingForFix = true;
				}
				started = true;
			}
		}
		return started;
	}

	public final synchronized void stopTracking()
	{
		requesting = false;
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
		removeLocationUpdates();
	}

	final void removeLocationUpdates()
	{
		requesting = false;
		locationManager.removeUpdates(locationListener);
	}

	protected static boolean isFresh(Location location)
	{
		boolean fresh = true;
		long age = System.currentTimeMillis() - location.getTime();
		// Fresh means an accuracy of at most 300 m and an age under 300,000 ms; a location without
		// accuracy is never fresh.
		if(!location.hasAccuracy() || location.getAccuracy() > 300F || age >= 0x493e0L)
			fresh = false;
		return fresh;
	}

	protected static boolean isBetterLocation(Location location, Location currentBest)
	{
		boolean better = true;
		if(currentBest != null)
		{
			if(location == null)
			{
				better = false;
			} else
			{
				// Newer by over 120 s wins and older by over 120 s loses. Otherwise it wins if
				// more accurate, if newer and not less accurate, or if newer from the same
				// provider and at most 200 m less accurate. For example, 60 s newer and 50 m worse
				// wins from the same provider but loses from another.
				long timeDelta = location.getTime() - currentBest.getTime();
				boolean significantlyNewer = timeDelta > 120000L;
				boolean significantlyOlder = timeDelta < -120000L;
				boolean newer = timeDelta > 0L;
				if(!significantlyNewer)
				{
					if(significantlyOlder)
					{
						better = false;
					} else
					{
						// The cast drops the fraction, so a difference under 1 m counts as equal
						// accuracy.
						int accuracyDelta = (int)(location.getAccuracy() - currentBest.getAccuracy());
						boolean lessAccurate = accuracyDelta > 0;
						boolean moreAccurate = accuracyDelta < 0;
						boolean significantlyLessAccurate = accuracyDelta > 200;
						String provider = location.getProvider();
						String bestProvider = currentBest.getProvider();
						boolean sameProvider = provider == null ? bestProvider == null : provider.equals(bestProvider);
						if(!moreAccurate && (!newer || lessAccurate) && (!newer || significantlyLessAccurate || !sameProvider))
							better = false;
					}
				}
			}
		}
		return better;
	}

	@Override
	public final void c()
	{
		Analytics.log();
	}

	@Override
	public final void a()
	{
		// Returns early when the client's d() is false or a fast fix is in progress. Otherwise a
		// non-null location from the client goes through the listener, so it is judged like any
		// provider update.
		if(!locationClient.d() || !lastKnownAllowed)
			return;
		Location location = locationClient.a();
		if(location == null)
			return;
		else
		{
			Analytics.log();
			locationListener.onLocationChanged(location);
			return;
		}
	}

	@Override
	public final void b()
	{
		Analytics.log();
	}
}
