package de.rennotia.android.services;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.rennotia.android.R;
import de.rennotia.android.StandInServer;
import de.rennotia.android.activities.BaseActivity;
import de.rennotia.android.activities.InformationActivity;
import stubserver.FeedbackServer;
import unnamed.Analytics;
import unnamed.Attachment;
import unnamed.Comparison;
import unnamed.DisplayRule;
import unnamed.FormItem;
import unnamed.Message2;
import unnamed.MessageStatus;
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
		activity = Robolectric.buildActivity(InformationActivity.class).get();
		prefs = activity.getSharedPreferences("MobileFeedback_SharedPreferences", 0);
	}

	private String register() {
		FeedbackApi.registerApp(activity);
		return prefs.getString("AccessToken", null);
	}

	private Store store(String id) {
		Store store = new Store(activity);
		store.storeId = id;
		return store;
	}

	private static Location at(double lat, double lon) {
		Location location = new Location("");
		location.setLatitude(lat);
		location.setLongitude(lon);
		return location;
	}

	private static List<String> ids(ResultBatch batch) {
		List<String> ids = new ArrayList<String>();
		for (Store store : batch.getItems()) {
			ids.add(store.storeId);
		}
		return ids;
	}

	@Test
	public void registerAppLinksTransferTokenAndSendsNewVersion() throws Exception {
		server.transferTokens.put("TEST-LINK", "3");
		prefs.edit().putString("TransferToken", "TEST-LINK").commit();
		Store linked = FeedbackApi.registerApp(activity);
		assertEquals("3", linked.storeId);
		assertEquals("Buchhandlung Seitenweise", linked.getName());
		FeedbackServer.App app = server.apps.get(prefs.getString("AccessToken", ""));
		assertEquals("Android OS", ((Map<?, ?>) app.registration.get("Device")).get("OS"));

		// an older registered version is sent as an update; an unknown token (401) leaves it to retry
		app.version = "old";
		prefs.edit().putInt("RegisteredAppVersion", -5).commit();
		assertNull(FeedbackApi.registerApp(activity));
		assertEquals("1.0", app.version);
		assertEquals(1, prefs.getInt("RegisteredAppVersion", 0));
		prefs.edit().putString("AccessToken", "unknown").putInt("RegisteredAppVersion", -5).commit();
		FeedbackApi.registerApp(activity);
		assertEquals(-5, prefs.getInt("RegisteredAppVersion", 0));
	}

	@Test
	public void searchNearbyListsStoresWithinTwoKmAndThePlaceWithItsDetails() throws Exception {
		ResultBatch batch = new FeedbackApi().searchNearby(activity, at(52.52, 13.405), null);
		assertEquals(SearchStatus.OK, batch.status);
		assertTrue(batch.finished);
		assertEquals(Arrays.asList("1", "3", "2", "0"), ids(batch));
		Store cafe = batch.getItems().get(0), place = batch.getItems().get(3);
		assertEquals("317 m", cafe.getCategory());
		assertTrue(cafe.hasFavorite);
		assertEquals("", cafe.gplaceId);
		assertEquals("powered by Google", batch.title);
		assertEquals("Veteranenstraße 12", place.street);
		assertEquals("place-spaeti-weinberg", place.gplaceId);

		FeedbackApi.fetchPlaceDetails(activity, place);
		assertEquals("Berlin", place.city);
		assertEquals("10119", place.zipCode);
		assertEquals("+49 30 7654321", place.hours);
		assertEquals("https://www.example.com/spaeti", place.email);
		assertEquals("https://maps.example.com/?cid=4711", place.state);
		assertEquals(52.5322, place.latitude, 1e-9);
		place.region = "ref-unknown";
		try {
			FeedbackApi.fetchPlaceDetails(activity, place);
			fail("NOT_FOUND has no result");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void searchStoresPagesWithTheNextPageTokenAndKeepsTheSuggestionOnce() throws Exception {
		for (int i = 1; i <= 16; i++) {
			Map<String, Object> kiosk = new HashMap<String, Object>();
			kiosk.put("Id", String.valueOf(100 + i));
			kiosk.put("Name", "Kiosk " + i);
			kiosk.put("Latitude", 52.52 + i * 0.001);
			kiosk.put("Longitude", 13.405);
			server.stores.add(kiosk);
		}
		try {
			server.apps.get(register()).suggestedStoreId = "116";
			FeedbackApi api = new FeedbackApi();
			ResultBatch first = api.searchNearby(activity, at(52.52, 13.405), " kiosk ");
			assertTrue(api.getSearchActive());
			assertFalse(first.finished);
			assertEquals(15, first.getItems().size());
			assertEquals("116", ids(first).get(0));
			assertEquals("116", first.item.storeId);
			assertEquals("101", ids(first).get(1));

			ResultBatch second = api.searchStores(activity);
			assertEquals(Arrays.asList("115"), ids(second));
			assertTrue(second.finished);
			assertNull(api.searchStores(activity));
		} finally {
			server.stores.removeIf(s -> ((String) s.get("Name")).startsWith("Kiosk "));
		}
	}

	@Test
	public void loadStoreDetailsReadsFormAndFallsBackToCachedDetailsOn404() throws Exception {
		FeedbackApi api = new FeedbackApi();
		Store bakery = api.loadStoreDetails(activity, store("2"));
		assertTrue(bakery.featured && bakery.commentRequired && bakery.ratingRequired);
		assertEquals(activity.getResources().getColor(R.color.defaultBlueColor), bakery.color);
		assertEquals(2, bakery.comments.size());
		FormItem bought = bakery.comments.get(0).items.get(0);
		assertEquals("---", bought.options.get(0).text);
		assertEquals("Something else", bought.options.get(3).text);
		assertTrue(bought.options.get(3).checked);
		assertEquals(3, bakery.conditions.size());
		assertEquals(Comparison.SMALLER, bakery.conditions.get(1).comparison);
		assertEquals(DisplayRule.REQUIRED, bakery.conditions.get(1).options[1].settings);

		Store cafe = api.loadStoreDetails(activity, store("1"));
		assertEquals(Color.parseColor("#8B4513"), cafe.color);
		assertTrue(cafe.hasPhoto && cafe.hasFavorite);
		assertEquals("+49 30 1234567", cafe.hours);
		assertNull(cafe.note);
		assertEquals("https://" + server.host() + "/img/black.png", cafe.website);

		cafe.storeId = "999";
		cafe.setName("changed");
		api.loadStoreDetails(activity, cafe);
		assertEquals("Café Lindenblatt", cafe.getName());
		try {
			api.loadStoreDetails(activity, store("999"));
			fail("404 without cached details");
		} catch (IOException expected) {
		}
	}

	@Test
	public void ratingsMessagesAndCouponsComeBackAsPosted() throws Exception {
		String token = register();
		int unreadCoupons = Analytics.getUnreadCoupons(activity);
		JSONObject answer = new JSONObject(FeedbackApi.postRating(activity,
				"{\"StoreId\":\"5\",\"Value\":5,\"Text\":\"Great\"}", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), token));
		assertEquals("Thank you, see you again soon!", answer.getString("FeedbackResponseText"));
		assertEquals("One extra scoop", answer.getString("CouponDescription"));
		assertTrue(server.ratings.get(server.ratings.size() - 1).imageSize > 0);
		FeedbackApi.postRating(activity, "{\"GooglePlacesId\":\"place-x\",\"GoogleStore\":{\"Name\":\"Corner\"}}", null, token);
		assertEquals(unreadCoupons + 1, Analytics.getUnreadCoupons(activity));

		ArrayList<Message2> ratings = FeedbackApi.fetchRatings(activity);
		Message2 place = ratings.get(0), rated = ratings.get(1);
		assertEquals("Corner", place.id);
		assertNull(place.date);
		assertNull(place.sender);
		assertEquals(MessageStatus.RECEIVED, place.getStatus());
		assertEquals("5", rated.date);
		assertEquals(5, rated.pageCount);
		assertEquals("Great", rated.sender);
		assertEquals(1, rated.type);
		assertEquals(MessageStatus.READ, rated.getStatus());

		ArrayList<Attachment> messages = FeedbackApi.fetchMessages(activity, String.valueOf(rated.priority));
		Attachment reply = messages.get(0);
		assertEquals("Thank you, see you again soon!", reply.url);
		assertEquals("One extra scoop", reply.linkUrl);
		assertEquals("Ella Eisner", reply.title + " " + reply.thumbnailUrl);
		assertTrue(reply.selected);
		assertEquals(0, ((Message2) FeedbackApi.fetchRatings(activity).get(1)).type);

		TimedCode coupon = (TimedCode) FeedbackApi.fetchCoupons(activity).get(0);
		assertTrue(coupon.active);
		assertEquals("Eiscafé Polarstern", coupon.branch);
		assertEquals("Schönhauser Allee 80, 10439 Berlin", coupon.note);
		assertEquals(server.coupons.get(server.coupons.size() - 1).code, coupon.code);
		assertTrue(FeedbackApi.sendInvalidatedCoupons(activity, new TimedCode[] { coupon }));
		TimedCode used = (TimedCode) FeedbackApi.fetchCoupons(activity).get(0);
		assertFalse(used.active);
		assertEquals(0, used.durationSeconds);
	}

	@Test
	public void errorAnswersReachTheCallers() throws Exception {
		String token = register();
		int stored = server.ratings.size();
		String[] bad = { "{\"StoreId\":\"3\",\"Value\":4,\"Text\":\"x\",\"RatingProperties\":[{\"Id\":301,\"Value\":\"Atlas\"}]}",
				"{\"StoreId\":\"999\",\"Value\":4}", "{\"Value\":4}" };
		for (String rating : bad) {
			try {
				FeedbackApi.postRating(activity, rating, null, token);
				fail("400/404 for " + rating);
			} catch (IOException expected) {
			}
		}
		assertEquals(stored, server.ratings.size());
		try {
			FeedbackApi.fetchMessages(activity, "0");
			fail("404 for a rating that is not this app's");
		} catch (IOException expected) {
		}

		prefs.edit().putString("AccessToken", "unknown").commit();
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
