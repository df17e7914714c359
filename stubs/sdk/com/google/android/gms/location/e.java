// Stand-in for Google Play services (not the real SDK): location client. Connect results and
// geofence results are posted to the main looper, as the real client answers asynchronously; the
// last location is the newest last-known fix of the framework providers; added geofences are kept
// in GEOFENCES (request id to geofence) and PENDING_INTENTS (request id to its pending intent).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class e
{
	public static final Map<String, c> GEOFENCES = new LinkedHashMap<String, c>();
	public static final Map<String, PendingIntent> PENDING_INTENTS = new LinkedHashMap<String, PendingIntent>();

	private final Context context;
	private final com.google.android.gms.common.c callbacks;
	private final com.google.android.gms.common.d failedListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected;

	private final Runnable connectTask = new Runnable()
	{
		public void run()
		{
			if(com.google.android.gms.common.e.a(context) != 0)
			{
				failedListener.c();
				return;
			}
			connected = true;
			callbacks.a();
		}
	};

	public e(Context context, com.google.android.gms.common.c callbacks, com.google.android.gms.common.d failedListener)
	{
		this.context = context;
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	public final void b()
	{
		handler.post(connectTask);
	}

	public final void c()
	{
		handler.removeCallbacks(connectTask);
		connected = false;
	}

	public final boolean d()
	{
		return connected;
	}

	public final Location a()
	{
		LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for(String provider : manager.getAllProviders())
		{
			Location location = manager.getLastKnownLocation(provider);
			if(location != null && (best == null || location.getTime() > best.getTime()))
				best = location;
		}
		return best;
	}

	public final void a(List<c> geofences, PendingIntent pendingIntent, final f listener)
	{
		checkConnected();
		for(c geofence : geofences)
		{
			GEOFENCES.put(geofence.f(), geofence);
			PENDING_INTENTS.put(geofence.f(), pendingIntent);
		}
		handler.post(new Runnable()
		{
			public void run()
			{
				listener.a(0);
			}
		});
	}

	public final void a(List<String> requestIds, final g listener)
	{
		checkConnected();
		for(String id : requestIds)
		{
			GEOFENCES.remove(id);
			PENDING_INTENTS.remove(id);
		}
		handler.post(new Runnable()
		{
			public void run()
			{
				listener.b(0);
			}
		});
	}

	private void checkConnected()
	{
		if(!connected)
			throw new IllegalStateException("Location client used before its connection was reported");
	}
}
