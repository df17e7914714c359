/*
 * Checks that favorites saved in FavoritesDb get one geofence each from GeofenceManager, each with
 * a matching active ProximityAlert. It also checks that a long enough stay posts notification 3,
 * whose tap opens StoreActivity for that store. setUp installs a package named
 * com.google.android.gms and empties e.GEOFENCES and e.PENDING_INTENTS, which the test reads keyed
 * by alert id. transition packs the serialized geofences into the intent extras and sends them
 * through the pending intent kept for the first id. stay moves the stored entry time back before
 * the exit, so any stay length can be tested without waiting.
 */
package de.rennotia.android.services;

import static de.rennotia.android.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.location.d;
import com.google.android.gms.location.e;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.rennotia.android.StandInServer;
import de.rennotia.android.activities.StoreActivity;
import unnamed.FavoritesDb;
import unnamed.ProximityAlert;
import unnamed.ProximityAlertDb;
import unnamed.Store;

/** Geofences for favorites and the alert after a stay, with Play services installed. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceAlertReceiverTest {

	private Context app;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		StandInServer.get();
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);
		e.GEOFENCES.clear();
		e.PENDING_INTENTS.clear();
	}

	/** Play services reporting a transition (1 enter, 2 exit) of those geofences to the registered intent. */
	private void transition(int type, String... ids) throws Exception {
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		for (String id : ids) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Each geofence is Java-serialized on its own, giving one byte array per id in the
			// list extra.
			new ObjectOutputStream(bytes).writeObject(e.GEOFENCES.get(id));
			list.add(bytes.toByteArray());
		}
		// Only the first id's pending intent is used, so all ids in one call must reach the same
		// receiver.
		e.PENDING_INTENTS.get(ids[0]).send(app, 0, new Intent().putExtra("com.google.android.location.intent.extra.transition", type)
				.putExtra("com.google.android.location.intent.extra.geofence_list", list));
		waitFor(() -> true);
	}

	/** Enters the zone and leaves it after that many minutes. */
	private void stay(String id, int minutes) throws Exception {
		transition(1, id);
		ProximityAlert alert = new ProximityAlertDb(app).findById(Integer.parseInt(id));
		// Moving entry back by minutes * 60000 ms makes the exit see a stay of that length: 20
		// minutes is 1 200 000 ms.
		alert.enteredZone -= minutes * 60000L;
		ProximityAlertDb.updateAlert(alert);
		transition(2, id);
	}

	@Test
	public void favoritesGetGeofencesAndALongStayAsksForFeedback() throws Exception {
		for (String id : new String[] { "1", "2" }) {
			Store store = new Store(app);
			store.storeId = id;
			store.setName(id.equals("1") ? "Café Lindenblatt" : "Bäckerei Morgenrot");
			new FavoritesDb(app).saveFavorite(store);
		}
		// both were rated two days ago
		SQLiteDatabase db = app.openOrCreateDatabase("Honestly_Main.db", 0, null);
		// The statement has no WHERE clause, so both favorites get the same last-feedback time: 2
		// * 86 400 000 ms before now.
		db.execSQL("UPDATE hon_favorites SET timestamp_last_feedback = ?", new Object[] { System.currentTimeMillis() - 2 * 86400000L });
		db.close();
		app.getSharedPreferences("MobileFeedback_SharedPreferences", 0).edit().putBoolean("activateGeofencing", true).commit();
		new GeofenceManager(app).addGeofences(new FavoritesDb(app).getAll());
		waitFor(() -> e.GEOFENCES.size() == 2);
		List<String> ids = new ArrayList<String>(e.GEOFENCES.keySet());
		String id = null;
		for (ProximityAlert alert : new ProximityAlertDb(app).getAll()) {
			// Every alert must be active and own one geofence id. Removing each match and then
			// finding the list empty shows the two sets are equal; id ends as the alert of zone 1,
			// the café.
			assertTrue(alert.active && ids.remove(String.valueOf(alert.id)));
			id = alert.zoneId.equals("1") ? String.valueOf(alert.id) : id;
		}
		assertTrue(ids.isEmpty());

		// A 5-minute stay must post nothing under id 3, while a 20-minute stay must post the
		// prompt.
		stay(id, 5);
		assertNull(shadowOf(notifications).getNotification(3));
		stay(id, 20);
		Notification n = shadowOf(notifications).getNotification(3);
		assertEquals("You were at Café Lindenblatt. Tell them how you liked it.", n.extras.getString(Notification.EXTRA_TEXT));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(StoreActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", ((Store) open.getSerializableExtra("Store")).storeId);

		// "Not now"
		n.actions[1].actionIntent.send();
		waitFor(() -> true);
		assertNull(shadowOf(notifications).getNotification(3));
		// The Not now action must cancel notification 3 and record dismissed as 1 on the alert.
		assertEquals(1, new ProximityAlertDb(app).findById(Integer.parseInt(id)).dismissed);

		// a zone the app has no alert for loses its geofence; the other zone of the event still counts
		e.GEOFENCES.put("999", new d().a(52.5, 13.4).b().a("999").a().c());
		e.PENDING_INTENTS.put("999", e.PENDING_INTENTS.get(id));
		long entered = System.currentTimeMillis();
		transition(1, "999", id);
		waitFor(() -> !e.GEOFENCES.containsKey("999"));
		assertEquals(2, e.GEOFENCES.size());
		assertTrue(new ProximityAlertDb(app).findById(Integer.parseInt(id)).enteredZone >= entered);
	}
}
