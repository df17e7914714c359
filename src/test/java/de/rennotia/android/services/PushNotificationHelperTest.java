/*
 * Drives the app's push handling by broadcasting GCM registration and receive intents the way the
 * system delivers them. Each test then checks the server's record, the posted notification or the
 * activity that the notification's content intent opens. Every push goes through the private push
 * helper, which always reads notification id 1 from the shadow NotificationManager. The tests
 * therefore expect each new push to be posted under that same id, replacing the previous one. The
 * FeedbackServer comes from StandInServer.get(), and waitFor is called after each broadcast before
 * any result is read.
 */
package de.rennotia.android.services;

import static de.rennotia.android.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.rennotia.android.StandInServer;
import de.rennotia.android.activities.MainDashboardActivity;
import de.rennotia.android.activities.MessageListActivity;
import de.rennotia.android.activities.RatingListActivity;
import de.rennotia.android.activities.RatingListActivityTest;
import de.rennotia.android.activities.StoreActivity;
import stubserver.FeedbackServer;
import unnamed.Analytics;
import unnamed.Message2;
import unnamed.Store;

/** Push messages as the system delivers them to the app's receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationHelperTest {

	private FeedbackServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.get();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void registrationTokenReachesTheServer() throws Exception {
		// The value returned by RatingListActivityTest.rate is used as the key into server.apps,
		// so it is the app's token on the server.
		final String token = RatingListActivityTest.rate(null, 0);
		// registration_id carries the token; the server record is expected to show it as
		// notificationToken, with the type GCM.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-42"));
		// The token reaches the server after the broadcast returns, so the check is polled with
		// waitFor instead of asserted straight away.
		waitFor(() -> "gcm-42".equals(server.apps.get(token).notificationToken));
		assertEquals("GCM", server.apps.get(token).notificationIdType);
	}

	/** Sends a push of that type; returns the intent its notification opens. */
	private Intent push(String type, String id) throws Exception {
		// remNotType picks the screen to open. ratingId and StoreId get the same id so one helper
		// serves both rating and store pushes. The title includes the type so the assertion below
		// can tell which push was shown.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("remNotType", type)
				.putExtra("title", "Title " + type).putExtra("message", "Text").putExtra("ratingId", id).putExtra("StoreId", id));
		waitFor(() -> true);
		Notification n = shadowOf(notifications()).getNotification(1);
		assertEquals("Title " + type, n.extras.getString(Notification.EXTRA_TITLE));
		// The content intent may hold several saved intents; the last one is taken as the screen
		// that is opened.
		Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
		return intents[intents.length - 1];
	}

	@Test
	public void pushesOpenTheirScreens() throws Exception {
		// Type 0 with id 7 opens MessageListActivity with a Message2 whose ratingId is the number
		// 7 taken from the string extra, and raises the unread message count to 1.
		Intent opened = push("0", "7");
		assertEquals(MessageListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(7, ((Message2) opened.getSerializableExtra("Rating")).ratingId);
		assertEquals(1, Analytics.getUnreadMessages(app));

		// Type 3 opens the rating list and needs no id.
		assertEquals(RatingListActivity.class.getName(), push("3", null).getComponent().getClassName());

		// Type 5 passes a Store whose storeId stays the string "5".
		opened = push("5", "5");
		assertEquals(StoreActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("5", ((Store) opened.getSerializableExtra("Store")).storeId);

		// a later answer opens its own rating, not the one of the earlier push
		assertEquals(8, ((Message2) push("0", "8").getSerializableExtra("Rating")).ratingId);
	}

	@Test
	public void otherPushesOpenTheDashboardWithTheirMessage() throws Exception {
		// This is the same preferences file HonestlyBackupAgent backs up; mode 0 is MODE_PRIVATE.
		SharedPreferences prefs = app.getSharedPreferences("MobileFeedback_SharedPreferences", 0);
		// Type 4 opens MainDashboardActivity and stores the push text under
		// OpenDashboardUserMessage.
		assertEquals(MainDashboardActivity.class.getName(), push("4", null).getComponent().getClassName());
		assertEquals("Text", prefs.getString("OpenDashboardUserMessage", null));

		// one without a message, and the default one without an intent
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("remNotType", "4").putExtra("title", "Hello"));
		waitFor(() -> true);
		assertEquals("Hello", shadowOf(notifications()).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
		// A type 4 push without a message removes the stored text instead of leaving the one from
		// the earlier push.
		assertNull(prefs.getString("OpenDashboardUserMessage", null));
		// A null intent makes showNotification post its default notification, whose title and
		// stored message are fixed strings.
		PushNotificationHelper.showNotification(app, null);
		assertEquals("Einrichtung", shadowOf(notifications()).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Ihre Nachricht...", prefs.getString("OpenDashboardUserMessage", null));
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
