/*
 * Robolectric tests of MainDashboardActivity against the shared FeedbackServer: registration and
 * unread counts, the items and the screens they open, install-referrer handling and the suggestion
 * offered once per session. setUp resets the static session state in Analytics. tearDown drains
 * background work, so no late answer crosses into the next test. Some tests hold the server
 * object's lock in a synchronized block so that its replies wait until the block ends. The helpers
 * idle the main looper by whole seconds so that animations and posted work finish before views are
 * checked.
 */
package de.rennotia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import de.rennotia.android.R;
import de.rennotia.android.StandInServer;
import de.rennotia.android.services.FeedbackApi;
import de.rennotia.android.services.PushNotificationHelper;
import de.rennotia.android.view.MainDashboardLayout;
import stubserver.FeedbackServer;
import unnamed.Analytics;
import unnamed.FavoriteStore;
import unnamed.FavoritesDb;
import unnamed.Store;

/** The dashboard (registration, counts, items) and the store it opens or suggests. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	/**
	 * These are the items assertAllShown checks after each return to the dashboard. The tutorial
	 * item is not among them, because using it removes it.
	 */
	private static final int[] ITEMS = { R.id.dashboard_header, R.id.dashboard_search, R.id.dashboard_favorites,
			R.id.dashboard_messages, R.id.dashboard_locate, R.id.dashboard_suggest };

	private FeedbackServer server;

	@Before
	public void setUp() throws Exception {
		// Every call also clears the app's cached database handle, so each test opens its own
		// database.
		server = StandInServer.get();
		// Each test begins without an open session, whatever earlier tests left.
		Field openCount = Analytics.class.getDeclaredField("openCount");
		// The field is not public, so reflection opens it. Passing null as the target works
		// because the field is static.
		openCount.setAccessible(true);
		openCount.set(null, 0);
		Analytics.suggestAllowed = true;
	}

	/** A status call still running would answer in the next test, whose session allows a suggestion. */
	@After
	public void tearDown() throws Exception {
		// An empty task on AsyncTask's serial executor runs only after every task queued before
		// it. Waiting for it therefore means earlier background calls are done; after ten seconds
		// get throws and the test fails.
		FutureTask<Void> queued = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(queued);
		queued.get(10, TimeUnit.SECONDS);
		// Whatever those tasks posted to the main looper is delivered now, still inside this test.
		idle(0);
	}

	@Test
	public void startRegistersAndShowsUnreadCountsFromServer() throws Exception {
		// The database is opened first and the server held, so nothing in the start can run before
		// the registration has come back.
		FavoritesDb favorites = new FavoritesDb(org.robolectric.RuntimeEnvironment.getApplication());
		ActivityController<MainDashboardActivity> c;
		synchronized (server) {
			c = Robolectric.buildActivity(MainDashboardActivity.class).setup();
			// The pause gives the start time to send its requests while their answers are held
			// back by the lock.
			Thread.sleep(200);
		}
		MainDashboardActivity a = c.get();
		// Registration has answered once an access token is stored.
		StandInServer.waitFor(() -> Analytics.getAccessToken(a) != null);
		String token = Analytics.getAccessToken(a);
		// The token the app holds must be a key in the server's apps map, that is, one the server
		// handed out.
		assertTrue(server.apps.containsKey(token));
		// Once registered, the favorites are filled from the (still empty) ratings, once.
		SharedPreferences prefs = a.getSharedPreferences("MobileFeedback_SharedPreferences", 0);
		StandInServer.waitFor(() -> prefs.getBoolean("FavoritesInitialized", false));
		assertEquals("Nearby", ((TextView) a.findViewById(R.id.dashboard_search)).getText().toString());
		// An empty label means the messages item's label view is hidden, so there are no unread
		// messages.
		assertEquals("", label(a, R.id.dashboard_messages));

		// A rating that earns a coupon gets the store's reply: one unread message, one unread coupon.
		FeedbackApi.postRating(a, "{\"StoreId\":\"1\",\"Value\":5}", null, token);
		Store rated = new Store(a);
		rated.storeId = "1";
		rated.setName("Café Lindenblatt");
		rated.latitude = 52.5301;
		// The favorite gets a latitude, so the checks at the end can tell whether the second start
		// overwrote it.
		favorites.saveFavorite(rated);
		// The wait below relies on this pause and resume to fetch the counts again.
		c.pause().resume();
		StandInServer.waitFor(() -> "1".equals(label(a, R.id.dashboard_messages)));
		// The coupon text is searched for in the whole window, not only under an item.
		StandInServer.waitFor(() -> shows(a.getWindow().getDecorView(), "Coupons (1)"));

		// A second start leaves the favorite that rating saved as it was.
		start();
		// Two seconds of looper time let the second start's work finish before the database is
		// read.
		idle(2);
		FavoriteStore favorite = favorites.findFavorite("1", null);
		// The latitude is unchanged and the feedback count is 1, so the favorite was neither
		// replaced nor counted twice.
		assertEquals(52.5301, favorite.latitude, 0);
		assertEquals(1, favorite.feedbackCount);
	}

	@Test
	public void itemsOpenTheirScreensAndShowAgain() throws Exception {
		ActivityController<MainDashboardActivity> c = start();
		MainDashboardActivity a = c.get();
		// Each open call also checks that the click hid the items and that a pause and resume
		// shows them all again.
		assertEquals(StoreListActivity.class.getName(), open(c, R.id.dashboard_search).getComponent().getClassName());
		assertTrue(open(c, R.id.dashboard_favorites).getBooleanExtra("StartWithFavorites", false));
		assertEquals(RatingListActivity.class.getName(), open(c, R.id.dashboard_messages).getComponent().getClassName());
		// Suggest, like favorites, starts its screen with StartWithFavorites set to true.
		assertTrue(open(c, R.id.dashboard_suggest).getBooleanExtra("StartWithFavorites", false));
		// The tutorial item's screen gets no StartWithFavorites extra at all.
		assertFalse(open(c, R.id.dashboard_tutorial).hasExtra("StartWithFavorites"));
		assertNull("the tutorial is gone once used", a.findViewById(R.id.dashboard_tutorial));

		// Locate asks first; cancelling brings the items back, confirming opens the example store.
		AlertDialog dialog = clickLocate(a);
		dialog.cancel();
		idle(2);
		// After a cancel, every item must be back within two seconds of looper time.
		assertAllShown(a);
		// A second click shows a new dialog, and its positive button confirms it.
		clickLocate(a).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("428", ((Store) shadowOf(a).getNextStartedActivity().getSerializableExtra("Store")).storeId);
	}

	@Test
	public void referrerStoresTokenAndStoreAndNextStartOpensThatStore() throws Exception {
		// The server maps this transfer token to store 3, the same store the referrer names.
		server.transferTokens.put("TT-DASH", "3");
		// The referrer's utm_term holds a JSON object with the token and the store id.
		SharedPreferences prefs = referrer("utm_source=shop&utm_content=poster&utm_term={\"tt\":\"TT-DASH\",\"sid\":\"3\"}");
		assertEquals("TT-DASH", prefs.getString("TransferToken", null));
		assertEquals("3", prefs.getString("OpenStoreAfterInstallation", null));

		MainDashboardActivity a = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
		Intent[] opened = new Intent[1];
		// The assignment inside the lambda keeps the intent that was found, because
		// getNextStartedActivity takes it off Robolectric's queue.
		StandInServer.waitFor(() -> (opened[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(StoreActivity.class.getName(), opened[0].getComponent().getClassName());
		assertEquals("3", ((Store) opened[0].getSerializableExtra("Store")).storeId);
		// After registration the server has linked this app to store 3 through the token.
		assertEquals("3", server.apps.get(Analytics.getAccessToken(a)).linkedStoreId);
		assertNull("no suggestion besides the opened store", ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void referrerWithTokenOnlySuggestsTheLinkedStore() throws Exception {
		server.transferTokens.put("TT-DASH-2", "4");
		// With a token alone, the store comes from the server's mapping, here 4. It is offered in
		// a dialog and not opened.
		referrer("utm_term={\"tt\":\"TT-DASH-2\"}");
		MainDashboardActivity a = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
		StandInServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Are you at Fahrradladen Speiche? Rate it now!", dialogText());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void statusSuggestsStoreOnceUnlessPushBlocksIt() throws Exception {
		ActivityController<MainDashboardActivity> c = start();
		MainDashboardActivity a = c.get();
		// The server will suggest store 2 on this app's next status call.
		server.apps.get(Analytics.getAccessToken(a)).suggestedStoreId = "2";

		// A push that comes while the status call runs blocks the suggestion for that session.
		c.pause();
		// The status answer sets the count back to the server's 0, which tells when it has come.
		Analytics.setUnreadMessages(a, 9);
		synchronized (server) {
			// Resuming sends the status call, which cannot be answered while the lock is held, so
			// the push below comes first.
			c.resume();
			PushNotificationHelper.showNotification(a, new Intent().putExtra("title", "Hi").putExtra("remNotType", "3"));
		}
		StandInServer.waitFor(() -> Analytics.getUnreadMessages(a) == 0);
		// The push blocked this session's suggestion.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// This pause and resume starts a new session, so the suggestion now appears.
		c.pause().resume();
		StandInServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you at Bäckerei Morgenrot? Rate it now!", dialogText());
		// Confirming opens the suggested store 2.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("2", ((Store) shadowOf(a).getNextStartedActivity().getSerializableExtra("Store")).storeId);

		// Back from the store the session goes on: no second suggestion.
		c.pause().resume();
		idle(2);
		// Only the dialog from the second session was ever shown.
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
	}

	private static ActivityController<MainDashboardActivity> start() throws Exception {
		// setup creates, starts and resumes the dashboard. The helper then waits until
		// registration has stored a token.
		ActivityController<MainDashboardActivity> c = Robolectric.buildActivity(MainDashboardActivity.class).setup();
		StandInServer.waitFor(() -> Analytics.getAccessToken(c.get()) != null);
		return c;
	}

	/** Sends the store's install referrer broadcast (encoded as the store sends it). */
	private static SharedPreferences referrer(String referrer) throws Exception {
		Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
		ctx.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer",
				URLEncoder.encode(referrer, "UTF-8")));
		// The broadcast reaches the app's receiver through the main looper. idle(0) delivers it
		// before the preferences are read.
		idle(0);
		return ctx.getSharedPreferences("MobileFeedback_SharedPreferences", 0);
	}

	/** Clicks an item, takes the screen it opens, then returns to the dashboard. */
	private static Intent open(ActivityController<MainDashboardActivity> c, int item) {
		// One second of looper time lets the item's hiding take effect, which the search item's
		// state proves.
		c.get().findViewById(item).performClick();
		idle(1);
		Intent started = shadowOf(c.get()).getNextStartedActivity();
		assertFalse(shown(c.get().findViewById(R.id.dashboard_search)));
		c.pause().resume();
		// After the pause and resume, two seconds let the items come back before they are checked.
		idle(2);
		assertAllShown(c.get());
		return started;
	}

	private static AlertDialog clickLocate(MainDashboardActivity a) {
		// Locate hides the items and shows a dialog. The dialog returned is the latest one shown.
		a.findViewById(R.id.dashboard_locate).performClick();
		idle(1);
		assertFalse(shown(a.findViewById(R.id.dashboard_search)));
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void assertAllShown(MainDashboardActivity a) {
		for (int id : ITEMS) {
			assertTrue(shown(a.findViewById(id)));
		}
	}

	/** Visible, and opaque once its last animation has run. */
	private static boolean shown(View v) {
		Animation animation = v.getAnimation();
		Transformation t = new Transformation();
		// Without an animation the fresh Transformation keeps alpha 1, so only visibility counts.
		// With one, its alpha at the current animation time is used, so a fade still running gives
		// less than 1.
		if (animation != null) {
			animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
		}
		return v.getVisibility() == View.VISIBLE && t.getAlpha() == 1f;
	}

	private static String label(MainDashboardActivity a, int item) {
		// getChildViews is looked up by the item's id, and the child found is the label view.
		View label = (View) ((MainDashboardLayout) a.findViewById(R.id.dashboard)).getChildViews().get(item);
		return label.getVisibility() == View.VISIBLE
				? ((TextView) label.findViewById(R.id.orbitingItemTextView)).getText().toString() : "";
	}

	private static String dialogText() {
		// The text is read from the infoText view of the dialog's own layout, not from its
		// message.
		View view = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		return ((TextView) view.findViewById(R.id.infoText)).getText().toString();
	}

	/**
	 * Depth-first search for a TextView with exactly this text. A match that is not shown (isShown
	 * also needs every ancestor visible) returns false, and the search goes on.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v.isShown();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Advances the main looper's clock by the given seconds and runs everything that falls due.
	 * With 0, only what is due now runs.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
