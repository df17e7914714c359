/*
 * Turns geofence broadcasts into a single proximity-alert notification and handles that
 * notification's dismiss action. An enter transition only records the entry time on the matching
 * stored alert. An exit may raise the notification if three things hold: the stay was long enough,
 * enough time has passed since the last alert for any zone, and the store had no recent feedback.
 * Dismissals are counted per alert and double that alert's wait. All alerts share notification id
 * 3 and one last-alert timestamp in preferences.
 */
package de.rennotia.android.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.internal.cf;

import de.rennotia.android.R;
import de.rennotia.android.activities.StoreActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.FavoriteStore;
import unnamed.FavoritesDb;
import unnamed.ProximityAlert;
import unnamed.ProximityAlertDb;
import unnamed.Store;

public final class GeofenceAlertReceiver {
	public static void handleGeofenceTransition(final Context context, final Intent intent) {
		// A broadcast that carries an error code is ignored entirely.
		if (!intent.hasExtra("gms_error_code")) {
			Store store;
			final NotificationManager notManager =
				    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			final boolean closeNotification = intent.getBooleanExtra("CancelNotification", false);
			int geofenceTransition = intent.getIntExtra("com.google.android.location.intent.extra.transition", -1);
			// Any value other than 1 (enter) or 2 (exit) becomes -1, so such an intent can only
			// reach the dismiss branch.
			if ((geofenceTransition == -1) || ((geofenceTransition != 1) && (geofenceTransition != 2))) {
				geofenceTransition = -1;
			}
			
			// The dismiss intent built below carries CancelNotification and no transition extra,
			// so it always takes this branch.
			if (closeNotification) {
				// When AlertId is missing or negative, no dismissal is counted, but the
				// notification is still cancelled.
				int alertId = intent.getIntExtra("AlertId", -1);
				if (alertId >= 0) {
					ProximityAlertDb alertDb = new ProximityAlertDb(context);
					ProximityAlert alert = alertDb.findById(alertId);
					if (alert != null) {
						alert.dismissed++;
						ProximityAlertDb.updateAlert(alert);
					}
				}
				
				// Id 3 matches notify(3) below, so this removes whichever proximity alert is
				// currently showing.
				notManager.cancel(3);
			} else if ((geofenceTransition == 1) || (geofenceTransition == 2)) {
				@SuppressWarnings("unchecked")
				ArrayList<byte[]> triggeringGeofenceByteList = (ArrayList<byte[]>) intent.getSerializableExtra("com.google.android.location.intent.extra.geofence_list");
				ArrayList<com.google.android.gms.location.c> triggeringGeofences = triggeringGeofenceByteList == null ? null : new ArrayList<com.google.android.gms.location.c>(triggeringGeofenceByteList.size());
				if (triggeringGeofenceByteList != null) {
					for (byte[] geofenceBytes: triggeringGeofenceByteList) {
						com.google.android.gms.location.c geofence = (com.google.android.gms.location.c) cf.a(geofenceBytes);
						triggeringGeofences.add(geofence);
					}
				}
				
				// Every geofence in one broadcast is stamped with the same time.
				long time = System.currentTimeMillis();
				
				boolean enteredZone = geofenceTransition == 1 ? true : false;
				for (int i = 0; i < triggeringGeofences.size(); i++) {
					com.google.android.gms.location.c geofence = triggeringGeofences.get(i);
					// parseInt needs a decimal string here, and anything else throws
					// NumberFormatException out of the handler. The result is used as the
					// ProximityAlert id.
					int requestId = Integer.parseInt(geofence.f());
					
					ProximityAlertDb alertDb = new ProximityAlertDb(context);
					ProximityAlert alert = alertDb.findById(requestId);
					// For an unknown or inactive alert, its geofence is unregistered so it stops
					// firing, and no alert is saved.
					if ((alert == null) || (!alert.active)) {
						List<String> toBeRemoved = new ArrayList<String>(1);
						toBeRemoved.add(new StringBuilder(String.valueOf(requestId)).toString());
						new GeofenceManager(context).removeGeofences(toBeRemoved);
						continue;
					}
					
					String zoneName = alert.zoneName == null ? "" : alert.zoneName;
					
					if (enteredZone) {
						// Entering only records the time; whether to notify is decided on exit.
						alert.enteredZone = time;
					} else {
						alert.leftZone = time;
						
						// This is the length of the stay. For example, entering at t and leaving
						// at t+1,200,000 gives 1,200,000 ms, which passes the 900,000 ms check.
						long enterWaitingPeriod = alert.leftZone - alert.enteredZone;
						
						final SharedPreferences pref = context.getSharedPreferences("MobileFeedback_SharedPreferences", Context.MODE_PRIVATE);
						final int geofencingSelection = pref.getInt("geofencingSelection", 0);
						int maxAlertFrequency;
						// Selection 1 gives 86,400,000 ms (one day) and 2 gives 3,600,000 ms (one
						// hour). Any other value, including 0, gives Integer.MAX_VALUE ms, about
						// 24.8 days.
						switch (geofencingSelection) {
						case 1:
							maxAlertFrequency = 24 * 3600000;
							break;
						case 2:
							maxAlertFrequency = 3600000;
							break;
						default:
							maxAlertFrequency = Integer.MAX_VALUE;
							break;
						}
						
						// With no stored alert time the last alert counts as time 0, so this check
						// passes. The required gap below is computed in double, so
						// Integer.MAX_VALUE times a power of two cannot overflow. Example: the
						// hourly setting after 2 dismissals needs more than 3,600,000*4 =
						// 14,400,000 ms.
						long timeSinceLastAlert = time - pref.getLong("TimeOfLastAlert", 0L);
						
						// every dismissal doubles the interval between alerts
						double desiredAlertFrequency = maxAlertFrequency * Math.pow(2.0D, alert.dismissed);
						
						FavoritesDb db = new FavoritesDb(context);
						FavoriteStore destinationFavorite = db.findFavorite(alert.zoneId, alert.secondaryZoneId);
						// A zone with no matching favorite counts as never given feedback, so it
						// never blocks the alert.
						long timeSinceFeedback = Long.MAX_VALUE;
						if (destinationFavorite != null) {
							timeSinceFeedback = time - destinationFavorite.lastFeedbackTime;
						}
						
						// alert only after a stay of more than 15 minutes and no feedback within the last day
						if ((enterWaitingPeriod > 900000L) && (timeSinceLastAlert > desiredAlertFrequency) && (timeSinceFeedback > 86400000L)) {
							final String contentTitle = context.getString(R.string.alert_title);
							final String contentText = String.format(context.getString(R.string.alert_message), zoneName);
							
							// lastNotified is written to the database by updateAlert at the end of
							// the loop.
							alert.lastNotified = time;
							
							final SharedPreferences.Editor pEdit = pref.edit();
							// TimeOfLastAlert is shared by all zones, so an alert for one zone
							// delays alerts for every other zone.
							pEdit.putLong("TimeOfLastAlert", time);
							pEdit.commit();
							
									
							store = new Store(context);
							store.storeId = alert.zoneId;
							store.gplaceId = alert.secondaryZoneId;
							store.setName(zoneName);
							
							final Intent targetIntent = new Intent(context, StoreActivity.class);
							targetIntent.putExtra("Store", store);
							// The alert id is passed to StoreActivity under "StartedFromGeoAlert".
							targetIntent.putExtra("StartedFromGeoAlert", alert.id);
							
							// Fixed request codes with FLAG_UPDATE_CURRENT mean a later alert
							// overwrites the extras of the existing pending intents. This matches
							// the single notification id, so only the newest alert stays
							// reachable.
							final PendingIntent pendingIntent = PendingIntent.getActivity(context, 41337, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							
							final Intent closeNotificationIntent = new Intent("de.rennotia.android.PROXIMITY_ALERT");
							closeNotificationIntent.putExtra("CancelNotification", true);
							closeNotificationIntent.putExtra("AlertId", alert.id);
							// This broadcast uses the same action that BroadcastDispatcher
							// forwards here, so it comes back into the CancelNotification branch
							// above.
							final PendingIntent closeNotificationPendingIntent = PendingIntent.getBroadcast(context, 31337, closeNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							
							NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
							
							NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
							bigStyle.bigText(contentText);
							
							// Tapping the notification and the feedback action both open the
							// store. The dismiss action and swiping the notification away both
							// count as a dismissal of this alert.
							builder.setStyle(bigStyle)
								.setContentText(contentText)
								.setContentTitle(contentTitle)
								.setSmallIcon(R.drawable.honestly)
								.setTicker(String.format(context.getString(R.string.alert_ticket_prefix), zoneName))
								.setDefaults(Notification.DEFAULT_SOUND)
								.setAutoCancel(true)
								.setContentIntent(pendingIntent)
								.addAction(R.drawable.ic_action_feedback, context.getString(R.string.alert_give_feedback), pendingIntent)
								.addAction(R.drawable.ic_action_no, context.getString(R.string.alert_dismiss_alert), closeNotificationPendingIntent)
								.setDeleteIntent(closeNotificationPendingIntent);
							
							notManager.notify(3, builder.build());
						}
					}
					
					// This runs after both enter and exit, saving enteredZone, leftZone and any
					// new lastNotified.
					ProximityAlertDb.updateAlert(alert);
				}
			}
		}
	}
}
