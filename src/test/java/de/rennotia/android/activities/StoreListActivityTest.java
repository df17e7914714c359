/*
 * Exercises the three ways StoreListActivity fills its list: nearby stores from a simulated
 * location reading with paging on scroll, name search through ACTION_SEARCH intents, and a
 * favorites tab read from FavoritesDb. The activity keeps its list, location tracker and last
 * location in static fields, and Analytics and BaseDatabaseAdapter keep static instances. setUp
 * therefore nulls all of these, and tearDown cancels the activity's tasks and removes the stores a
 * test added to the server. Helpers read rows through the adapter with headers in brackets,
 * deliver taps as touch events through the window, and take the started intent to see which store
 * opened.
 */
package de.rennotia.android.activities;

import static de.rennotia.android.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.rennotia.android.R;
import de.rennotia.android.StandInServer;
import stubserver.FeedbackServer;
import unnamed.Analytics;
import unnamed.BaseDatabaseAdapter;
import unnamed.FavoritesDb;
import unnamed.Store;

/** The store list: nearby stores and their pages, search, and the favorites tab, against the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class StoreListActivityTest {

	/**
	 * Expected by both the nearby test and the search test whenever both location providers are
	 * off.
	 */
	private static final String NO_LOCATION = "Your location is not known. Search for a store by name.";

	private FeedbackServer server;
	/**
	 * tearDown removes these from the server with removeAll, which matches HashMaps by content.
	 */
	private final List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();

	@Before
	public void setUp() throws Exception {
		server = StandInServer.get();
		// The list, the location tracker and the database live in static fields earlier tests may have filled.
		StoreListActivity.currentStoreList = null;
		// Leftover values here would let an earlier test's list, location or database leak into
		// this one.
		StoreListActivity.storeService = null;
		StoreListActivity.lastLocation = null;
		clear(Analytics.class, "service");
		clear(BaseDatabaseAdapter.class, "database");
	}

	@After
	public void tearDown() {
		// Stops background loads so they cannot finish during the next test.
		StoreListActivity.cancelTasks();
		server.stores.removeAll(added);
	}

	private static void clear(Class<?> c, String field) throws Exception {
		// setAccessible allows private fields, and passing null as the target works only because
		// these fields are static.
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static void locationOn(boolean on) {
		// GPS and network are switched together so that neither can serve as a source while
		// location is meant to be off.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
	}

	private static void idle() {
		// Runs main-looper tasks due within the next 500 ms, so posted UI work and short delays
		// complete before the test reads views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Names of the rows a list shows, headers as "[text]", the footer left out. */
	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Counts from the adapter rather than from laid-out children, so off-screen rows are
		// included. Footers are left out by subtracting their count, and a missing adapter yields
		// an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			Object item = adapter.getItem(i);
			// A null item is a header whose view is a TextView, rendered as for example "[Other
			// stores]". Every other item is cast to Store and named by getName.
			names.add(item == null ? "[" + ((TextView) adapter.getView(i, null, list)).getText() + "]" : ((Store) item).getName());
		}
		return names;
	}

	private static String message(StoreListActivity a) {
		// Returns null when the message panel is not visible, so tests can assert that it
		// disappeared.
		return a.findViewById(R.id.list_message).getVisibility() == View.VISIBLE
				? ((TextView) a.findViewById(R.id.list_message_text)).getText().toString() : null;
	}

	/** A finger's tap on the middle of the view, through the window as the user gives it. */
	private static void tap(View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// The touch point is the centre of the view in window coordinates. Sending both events to
		// the root view makes the list do its own hit testing, and the 50 ms between down and up
		// keeps it a tap.
		float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private static Store opened(StoreListActivity a) {
		Intent opened = shadowOf(a).getNextStartedActivity();
		// Fails unless the next started intent targets StoreActivity, then returns the Store extra
		// it carries.
		assertEquals(StoreActivity.class.getName(), opened.getComponent().getClassName());
		return (Store) opened.getSerializableExtra("Store");
	}

	@Test
	public void nearbyStoresSuggestedFirstNextPageOnScrollAndTapOpensStore() throws Exception {
		// Registers only, to get the token that keys the server's app record.
		String token = RatingListActivityTest.rate(null, 0);
		// Makes the server suggest store 2, which the list shows first under its own header.
		server.apps.get(token).suggestedStoreId = "2";
		// Kiosks between store 1 and the others give the list a second page.
		for (int i = 0; i < 14; i++) {
			// Each kiosk copies the sixth server store and gets id 900 + i, a name from Kiosk A to
			// Kiosk N, and a latitude of 52.524 + i * 0.0003, so kiosk N sits at 52.5279.
			Map<String, Object> kiosk = new HashMap<String, Object>(server.stores.get(5));
			kiosk.put("Id", String.valueOf(900 + i));
			kiosk.put("Name", "Kiosk " + (char) ('A' + i));
			kiosk.put("Latitude", 52.524 + i * 0.0003);
			kiosk.put("Longitude", 13.405);
			added.add(kiosk);
		}
		server.stores.addAll(added);
		locationOn(true);
		ActivityController<StoreListActivity> c = Robolectric.buildActivity(StoreListActivity.class).setup();
		StoreListActivity a = c.get();
		// A GPS reading at 52.52, 13.405 with 20 m accuracy, timestamped now and delivered through
		// the shadow location manager.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.52);
		fix.setLongitude(13.405);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(fix);
		ListView list = (ListView) a.findViewById(R.id.store_list);
		// The 17 rows are two headers, Bäckerei Morgenrot, Café Lindenblatt, and Kiosk A to Kiosk
		// M; Kiosk N comes only with the second page.
		waitFor(() -> rows(list).size() == 17);
		List<String> rows = rows(list);
		assertEquals(Arrays.asList("[Suggested stores]", "Bäckerei Morgenrot", "[Other stores]", "Café Lindenblatt", "Kiosk A"),
				rows.subList(0, 5));
		assertEquals("Kiosk M", rows.get(16));
		// Idling first lets layout finish. Child 3 is then Café Lindenblatt, after the two headers
		// and the suggested row.
		idle();
		tap(list.getChildAt(3));
		assertEquals("1", opened(a).storeId);

		// Scrolling to the end asks for the next page once, however often it is scrolled there.
		for (int i = 0; i < 3; i++) {
			// getCount includes the footer, so count - 2 is the last store row: 16 on the first
			// page. Repeating the scroll three times must still add only one page, which the later
			// check at 20 rows confirms.
			list.setSelection(list.getCount() - 2);
			idle();
		}
		waitFor(() -> rows(list).size() == 20);
		assertEquals(Arrays.asList("Kiosk N", "Buchhandlung Seitenweise", "Späti am Weinberg"), rows(list).subList(17, 20));
		waitFor(() -> a.findViewById(R.id.footer_loading).getVisibility() == View.GONE);
		assertEquals(20, rows(list).size());

		// Back on the screen with location off, the message replaces the rows of the old place.
		locationOn(false);
		// Runs the activity through pause, stop, restart, start and resume, as when the user
		// leaves and comes back; the message asserted next must appear on that path.
		c.pause().stop().restart().start().resume();
		idle();
		assertEquals(NO_LOCATION, message(a));
		// Tapping where a row used to be must open nothing.
		tap(list.getChildAt(1));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void withoutLocationSearchListsMatchesAndAnEmptySearchOffersANewOne() throws Exception {
		locationOn(false);
		ActivityController<StoreListActivity> c = Robolectric.buildActivity(StoreListActivity.class).setup();
		StoreListActivity a = c.get();
		idle();
		assertEquals(NO_LOCATION, message(a));
		View button = a.findViewById(R.id.list_search_button);
		assertEquals(View.VISIBLE, button.getVisibility());

		// newIntent delivers the search as it would reach a running activity. "morgenrot" must
		// match Bäckerei Morgenrot, so the match ignores case.
		c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "morgenrot"));
		ListView list = (ListView) a.findViewById(R.id.store_list);
		waitFor(() -> rows(list).size() == 1);
		assertEquals("Bäckerei Morgenrot", rows(list).get(0));
		// While results are shown, the first tab is titled Results and the message panel is
		// hidden.
		assertEquals("Results", a.getSupportActionBar().getTabAt(0).getText().toString());
		assertNull(message(a));

		// A query with no match empties the rows, shows its own message and brings back the search
		// button. Clicking the button must turn search mode off.
		c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "no such shop"));
		waitFor(() -> "No store matches your search.".equals(message(a)));
		assertEquals(0, rows(list).size());
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertFalse(StoreListActivity.storeService.getSearchActive());
		// The button also opens the action bar's search field, whose focus asks for a name.
		assertEquals("Type a store name to search.", message(a));
	}

	/** A store as a row of the nearby list holds it: FeedbackApi gives it an empty place id. */
	private static Store favorite(String id, String name) {
		Store s = new Store(RuntimeEnvironment.getApplication());
		s.storeId = id;
		// findFavorite("3", "") later depends on this empty place id.
		s.gplaceId = "";
		s.setName(name);
		return s;
	}

	/** Long-presses the row and picks the item of its context menu. */
	private static void contextMenu(ListView list, int position, String item) {
		// Shows the menu as a long press would, then reads the latest dialog as an AlertDialog
		// whose list items are matched by their text.
		list.showContextMenuForChild(list.getChildAt(position));
		idle();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getCount(); i++) {
			// Every item whose text equals item gets clicked; the loop does not stop at the first
			// match.
			if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
				items.performItemClick(items.getChildAt(i), i, i);
			}
		}
		idle();
	}

	@Test
	public void favoritesTabListsMostRatedFirstAndItsMenuOpensAndDeletes() throws Exception {
		FavoritesDb favorites = new FavoritesDb(RuntimeEnvironment.getApplication());
		// Store 3 is saved twice. This is expected to raise its feedbackCount to 2 rather than add
		// a second row, so it sorts above Café Lindenblatt.
		favorites.saveFavorite(favorite("1", "Café Lindenblatt"));
		favorites.saveFavorite(favorite("3", "Buchhandlung Seitenweise"));
		favorites.saveFavorite(favorite("3", "Buchhandlung Seitenweise"));
		locationOn(false);
		StoreListActivity a = Robolectric.buildActivity(StoreListActivity.class,
				new Intent().putExtra("StartWithFavorites", true)).setup().get();
		idle();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("Buchhandlung Seitenweise", "Café Lindenblatt"), rows(list));
		assertEquals(2, favorites.findFavorite("3", "").feedbackCount);
		tap(list.getChildAt(0));
		assertEquals("3", opened(a).storeId);

		// Row 1 is Café Lindenblatt. The first menu call opens it, and the second removes it from
		// both the list and the database.
		contextMenu(list, 1, "Open store");
		assertEquals("1", opened(a).storeId);
		contextMenu(list, 1, "Remove from favorites");
		assertEquals(Arrays.asList("Buchhandlung Seitenweise"), rows(list));
		assertEquals(1, favorites.getAll().size());
		// With the row deleted, findFavorite returns null even when the place id is null.
		assertNull(favorites.findFavorite("1", null));
	}
}
