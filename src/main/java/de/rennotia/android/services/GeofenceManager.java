/*
 * Builds geofence requests from stores and removes them by alert id through a
 * com.google.android.gms.location client. Each public request stores its action and data in
 * fields, creates a fresh client and calls b() on it. The no-argument a() later reads the stored
 * action and issues the add or remove call, and the int-taking a, b and c log and call c() on the
 * client. Because action, geofences and removeIds are shared fields, a second request on the same
 * instance replaces the pending work of the first.
 */
package de.rennotia.android.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.Analytics;
import unnamed.ProximityAlert;
import unnamed.ProximityAlertDb;
import unnamed.Store;

public final class GeofenceManager implements com.google.android.gms.common.c, com.google.android.gms.common.d,
	com.google.android.gms.location.f, com.google.android.gms.location.g
{
	Context context;
	GeofenceAction action;
	List geofences;
	com.google.android.gms.location.e locationClient;
	List removeIds;

	public GeofenceManager(Context context)
	{
		this.context = context;
	}

	@Override
	public final void a(int statusCode)
	{
		(new StringBuilder("Added Geofences with Code ")).append(statusCode);
		Analytics.log();
		locationClient.c();
	}

	@Override
	public final void c(int statusCode)
	{
		(new StringBuilder("Removed Geofences with Code ")).append(statusCode);
		Analytics.log();
		locationClient.c();
	}

	@Override
	public final void b(int statusCode)
	{
		(new StringBuilder("Removed Geofences with Code ")).append(statusCode);
		Analytics.log();
		locationClient.c();
	}

	@Override
	public final void c()
	{
		Analytics.log();
	}

	// Runs the pending action once the location client is connected.
	@Override
	public final void a()
	{
		switch(action)
		{
		default:
			return;
		case ADD:
			registerGeofences();
			return;

		case REMOVE_ALL:
			// Every stored alert is marked inactive; the for-loop's update clause runs updateAlert
			// after each body, so each alert is saved with active set to false.
			List list = (new ProximityAlertDb(context)).getAll();
			ArrayList ids = new ArrayList(list.size());
			ProximityAlert alert;
			for(Iterator iterator = list.iterator(); iterator.hasNext(); ProximityAlertDb.updateAlert(alert))
			{
				alert = (ProximityAlert)iterator.next();
				// Ids are the alert id as a decimal string, the same form registerGeofences uses
				// for request ids, so the removal targets them.
				ids.add((new StringBuilder()).append(alert.id).toString());
				alert.active = false;
			}

			if(ids.size() > 0)
			{
				locationClient.a(ids, this);
				Analytics.log();
			}
			// Registration runs even when no alerts were stored, so the list passed to
			// removeAllGeofences is added afresh.
			registerGeofences();
			return;

		case REMOVE:
			// An empty removal list needs no call, so the client is disconnected at once.
			if(removeIds.size() > 0)
			{
				locationClient.a(removeIds, this);
				Analytics.log();
				return;
			}
			locationClient.c();
			break;
		}
	}

	@Override
	public final void b()
	{
		Analytics.log();
	}

	public final void addGeofences(List list)
	{
		// When either check fails it only logs, and no client is created.
		if(!isPlayServicesAvailable() || !isGeofencingEnabled())
		{
			Analytics.log();
			return;
		} else
		{
			action = GeofenceAction.ADD;
			geofences = list;
			locationClient = new com.google.android.gms.location.e(context, this, this);
			locationClient.b();
			return;
		}
	}

	public final void removeAllGeofences(List list)
	{
		// Unlike addGeofences, this skips the preference check; registerGeofences applies it
		// before adding anything.
		if(isPlayServicesAvailable())
		{
			action = GeofenceAction.REMOVE_ALL;
			geofences = list;
			locationClient = new com.google.android.gms.location.e(context, this, this);
			locationClient.b();
		}
	}

	public final void removeGeofences(List list)
	{
		if(isPlayServicesAvailable())
		{
			action = GeofenceAction.REMOVE;
			removeIds = list;
			locationClient = new com.google.android.gms.location.e(context, this, this);
			locationClient.b();
		}
	}

	private boolean isPlayServicesAvailable()
	{
		// True only on API 8 or later when e.a(context) returns 0.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && com.google.android.gms.common.e.a(context) == 0;
	}

	private void registerGeofences()
	{
		// Without a request no result arrives to disconnect the client, so it is disconnected here.
		if(geofences == null || !isGeofencingEnabled())
		{
			Analytics.log();
			locationClient.c();
			return;
		}
		ArrayList builtGeofences = new ArrayList(geofences.size());
		Intent intent = new Intent("de.rennotia.android.PROXIMITY_ALERT");
		// FLAG_UPDATE_CURRENT reuses any matching broadcast PendingIntent and replaces its extras,
		// so repeated registrations share one intent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 54363, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Store store;
		for(Iterator iterator = geofences.iterator(); iterator.hasNext();)
		{
			store = (Store)iterator.next();
			// ensureAlert yields a non-negative alert id for the store; a negative value skips
			// that store, leaving only a log entry.
			int alertId = (new ProximityAlertDb(context)).ensureAlert(store);
			if(alertId >= 0)
			{
				com.google.android.gms.location.d builder = new com.google.android.gms.location.d();
				builder.a(store.latitude, store.longitude);
				builder.b();
				builder.a((new StringBuilder()).append(alertId).toString());
				builder.a();
				builtGeofences.add(builder.c());
			} else
			{
				Analytics.log();
			}
		}

		if(builtGeofences.size() > 0)
			locationClient.a(builtGeofences, pendingIntent, this);
		else
			locationClient.c();
	}

	private boolean isGeofencingEnabled()
	{
		// Geofencing stays off until activateGeofencing is set to true in these preferences; the
		// default is false.
		return context.getSharedPreferences("MobileFeedback_SharedPreferences", Context.MODE_PRIVATE).getBoolean("activateGeofencing", false);
	}
}
