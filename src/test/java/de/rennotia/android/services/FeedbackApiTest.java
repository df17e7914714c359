/*
 * Calls FeedbackApi's methods directly, with an unstarted InformationActivity as the context. The
 * tests check what the calls save in MobileFeedback_SharedPreferences, what they parse from the
 * server's replies, and how each reports failure. Registration state lives in the AccessToken and
 * RegisteredAppVersion preferences, so tests seed these to force an update or to present an
 * unknown token. Server store maps are edited in place so that a reply changes or breaks between
 * two calls.
 */
package de.rennotia.android.services;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.location.Location;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.rennotia.android.StandInServer;
import de.rennotia.android.activities.BaseActivity;
import de.rennotia.android.activities.InformationActivity;
import stubserver.FeedbackServer;
import unnamed.Store;
import unnamed.TimedCode;

/** FeedbackApi's own calls against the stand-in API: what they read from its answers and how they fail. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackApiTest {

	private FeedbackServer server;
	private BaseActivity activity;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.get();
		// Built without setup; the calls here only receive it as a context and for its
		// preferences.
		activity = Robolectric.buildActivity(InformationActivity.class).get();
		prefs = activity.getSharedPreferences("MobileFeedback_SharedPreferences", 0);
	}

	@Test
	public void registerAppSendsANewVersionAsAnUpdate() throws Exception {
		FeedbackApi.registerApp(activity);
		FeedbackServer.App app = server.apps.get(prefs.getString("AccessToken", ""));
		app.version = "old";
		// A stored version below the installed one makes the next registerApp send an update. The
		// assert expects null back, the version string "1.0" on the server record, and 1 saved as
		// the registered version.
		prefs.edit().putInt("RegisteredAppVersion", -5).commit();
		assertNull(FeedbackApi.registerApp(activity));
		assertEquals("1.0", app.version);
		assertEquals(1, prefs.getInt("RegisteredAppVersion", 0));
	}

	@Test
	public void nearbyRowsCarryDistanceAndFavoriteAndAnUnknownPlaceHasNoDetails() throws Exception {
		Location here = new Location("");
		here.setLatitude(52.52);
		here.setLongitude(13.405);
		// Item 0 is the café and item 3 a place found through the places lookup.
		ResultBatch batch = new FeedbackApi().searchNearby(activity, here, null);
		Store cafe = batch.getItems().get(0), place = batch.getItems().get(3);
		// The category of a nearby row holds its distance from the search point: 317 m for the
		// café at 52.52, 13.405.
		assertEquals("317 m", cafe.getCategory());
		assertTrue(cafe.premium);
		// Stores from the feedback server carry an empty place id, while the place carries its
		// own.
		assertEquals("", cafe.gplaceId);
		assertEquals("powered by Google", batch.title);
		assertEquals("place-spaeti-weinberg", place.gplaceId);
		// With an unknown reference the lookup answers NOT_FOUND, which fetchPlaceDetails must
		// report as a JSONException.
		place.placeReference = "ref-unknown";
		try {
			FeedbackApi.fetchPlaceDetails(activity, place);
			fail("NOT_FOUND has no result");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void detailsLoadedAgainKeepTheirRulesOnceAndABrokenReplyKeepsTheCachedOnes() throws Exception {
		// A copy of the second store under id 72, so the test can edit and remove it freely; the
		// finally block removes it whatever happens.
		Map<String, Object> copy = new HashMap<String, Object>(server.stores.get(1));
		copy.put("Id", "72");
		server.stores.add(copy);
		try {
			Store store = new Store(activity);
			store.storeId = "72";
			FeedbackApi api = new FeedbackApi();
			api.loadStoreDetails(activity, store);
			// Loading twice into the same Store must keep three conditions instead of appending a
			// second set.
			assertEquals(3, store.conditions.size());
			api.loadStoreDetails(activity, store);
			assertEquals(3, store.conditions.size());

			// Nulling the key in the map the server answers from breaks the next reply, and
			// loadStoreDetails must throw instead of using it.
			copy.put("HideGeneralRating", null);
			try {
				api.loadStoreDetails(activity, store);
				fail("a reply without HideGeneralRating is broken");
			} catch (JSONException expected) {
			}
			// the server no longer answers for the store: the details cached before are used
			server.stores.remove(copy);
			assertEquals("Bäckerei Morgenrot", api.loadStoreDetails(activity, store).getName());
		} finally {
			server.stores.remove(copy);
		}
	}

	@Test
	public void anUnknownTokenFailsEachCallTheWayItsCallerExpects() throws Exception {
		// the update is refused (401) and left to retry on the next start
		prefs.edit().putString("AccessToken", "unknown").putInt("RegisteredAppVersion", -5).commit();
		FeedbackApi.registerApp(activity);
		assertEquals(-5, prefs.getInt("RegisteredAppVersion", 0));
		// Each call fails in its own way: coupons and status return null, the invalidation returns
		// false, and fetchRatings throws IOException.
		assertNull(FeedbackApi.fetchCoupons(activity));
		assertNull(FeedbackApi.fetchStatus(activity));
		assertFalse(FeedbackApi.sendInvalidatedCoupons(activity, new TimedCode[0]));
		try {
			FeedbackApi.fetchRatings(activity);
			fail("401 for an unknown token");
		} catch (IOException expected) {
		}
	}
}
