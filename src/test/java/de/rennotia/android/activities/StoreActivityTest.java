/*
 * Opens StoreActivity with a Store extra or a browsable link. The tests check the form sections,
 * the header, the info tab's contact actions, and how a failed or partial load is handled. The
 * open helper builds the activity and polls until either the sections container has children or an
 * alert dialog exists, so every test continues only after the first load has settled one way or
 * the other. Tests that add a store to the server's list use id 99, and removeAddedStores deletes
 * it after each test so later tests see the original list.
 */
package de.rennotia.android.activities;

import static de.rennotia.android.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;

import de.rennotia.android.R;
import de.rennotia.android.StandInServer;
import de.rennotia.android.services.FeedbackApi;
import stubserver.FeedbackServer;
import unnamed.Store;

/** The store screen: its form, its info tab and its load failures, against the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

	private FeedbackServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.get();
	}

	@After
	public void removeAddedStores() {
		// Runs after every test, passed or failed. Server stores are maps keyed by field name, so
		// the match is on the "Id" entry.
		server.stores.removeIf(s -> "99".equals(s.get("Id")));
	}

	static Store store(String id) {
		// Only the id is set; the screen has to load the name, header and sections itself.
		Store store = new Store(RuntimeEnvironment.getApplication());
		store.storeId = id;
		return store;
	}

	/** Opens the screen and waits until the form is built or its load failed. */
	static StoreActivity open(Intent intent) throws Exception {
		// setup() runs create, start and resume, and the load continues after that. The wait
		// therefore ends on either outcome: sections built, or the error dialog shown.
		final StoreActivity activity = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
		waitFor(() -> ((ViewGroup) activity.findViewById(R.id.sections)).getChildCount() > 0
				|| ShadowAlertDialog.getLatestAlertDialog() != null);
		return activity;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The section titles of the form, joined by "|". */
	static String sections(StoreActivity activity) {
		ViewGroup sections = (ViewGroup) activity.findViewById(R.id.sections);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < sections.getChildCount(); i++) {
			// The "|" goes only before the second and later titles, so two sections give "Your
			// visit|General feedback" and no sections give an empty string.
			titles.append(i > 0 ? "|" : "").append(text(sections.getChildAt(i), R.id.section_title));
		}
		return titles.toString();
	}

	@Test
	public void storeShowsWelcomeFormAndInfoTabWithItsActions() throws Exception {
		StoreActivity activity = open(new Intent().putExtra("Store", store("1")));
		assertEquals("Café Lindenblatt", activity.getTitle().toString());
		assertEquals("How was your coffee today?", text(activity.findViewById(R.id.header), R.id.header_text));
		assertEquals("Your visit|General feedback", sections(activity));
		// These visibilities are asserted as they stand right after the sections appear. Two
		// action bar tabs mean this store has an info tab besides the form.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_progress_bar).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.form_layout_inner).getVisibility());
		assertEquals(2, activity.getSupportActionBar().getTabCount());

		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		// Idling the main looper lets the second pager page create and fill its views before they
		// are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The phone number is read from the detail_hours view inside detail_hours_container.
		assertEquals("+49 30 1234567", text(activity.findViewById(R.id.detail_hours_container), R.id.detail_hours));
		assertEquals("Rathausstraße 5", text(activity.getWindow().getDecorView(), R.id.detail_street));
		assertEquals("10178 Berlin", text(activity.getWindow().getDecorView(), R.id.detail_city));

		// Each click records one started intent, and getNextStartedActivity takes them in order,
		// so each read must follow its own click. divider1 opens a view intent whose
		// scheme-specific part is 0,0 followed by a q query of the city line, then the street.
		activity.findViewById(R.id.divider1).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("0,0?q=10178 Berlin, Rathausstraße 5", map.getData().getSchemeSpecificPart());
		// detail_hours_container dials the number, and detail_email_container opens the store's
		// web address.
		activity.findViewById(R.id.detail_hours_container).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+49 30 1234567", dial.getData().toString());
		activity.findViewById(R.id.detail_email_container).performClick();
		Intent site = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("https://www.example.com/lindenblatt", site.getData().toString());
	}

	@Test
	public void unknownStoreShowsErrorAndRetryLoadsItOnceTheServerKnowsIt() throws Exception {
		// The server does not know id 99 at first, so the load fails: the error dialog appears and
		// no sections are built.
		StoreActivity activity = open(new Intent().putExtra("Store", store("99")));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Loading failed. Please check your connection.", shadowOf(dialog).getMessage().toString());
		// The inner form layout shows the failure text in its action view.
		assertEquals("Loading failed.", text(activity.findViewById(R.id.form_layout_inner), R.id.action));
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.sections)).getChildCount());

		// Copies the fourth server store into a new map under id 99, so the same request succeeds
		// on retry while the original entry stays unchanged.
		Map<String, Object> known = new HashMap<String, Object>(server.stores.get(3));
		known.put("Id", "99");
		server.stores.add(known);
		// The neutral button retries on the same activity instance, which is why the wait and the
		// asserts keep reading activity instead of opening a new screen.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		final StoreActivity screen = activity;
		waitFor(() -> ((ViewGroup) screen.findViewById(R.id.sections)).getChildCount() > 0);
		assertEquals("Fahrradladen Speiche", activity.getTitle().toString());
		assertEquals("How was the repair?", text(activity.findViewById(R.id.header), R.id.header_text));
		assertEquals(View.GONE, activity.findViewById(R.id.form_layout_inner).getVisibility());
		// Only one tab is shown here, so this store's reply leads to no info tab.
		assertEquals(1, activity.getSupportActionBar().getTabCount());
	}

	@Test
	public void placeWhoseDetailsAreNotFoundOpensWithItsFormAndNoError() throws Exception {
		// Store id 0 with a place reference and place id that the details lookup does not find.
		// The screen must still open without an error dialog, titled with the name set here.
		Store place = store("0");
		place.placeReference = "ref-nowhere";
		place.gplaceId = "place-nowhere";
		place.setName("Kiosk Nirgendwo");
		StoreActivity activity = open(new Intent().putExtra("Store", place));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Kiosk Nirgendwo", activity.getTitle().toString());
		// Only the general section is built, and the rating view stays visible.
		assertEquals("General feedback", sections(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rating).getVisibility());
	}

	@Test
	public void cachedDetailsAreShownWhenTheServerFails() throws Exception {
		// Loads store 6's details once through FeedbackApi, then attaches them to a Store with id
		// 98. The screen's own load for 98 cannot succeed, so the attached details are what it
		// shows.
		Store cached = store("6");
		new FeedbackApi().loadStoreDetails(Robolectric.buildActivity(InformationActivity.class).get(), cached);
		Store offline = store("98");
		offline.storeDetails = cached.storeDetails;
		StoreActivity activity = open(new Intent().putExtra("Store", offline));
		// No dialog appears, because the attached details cover the failed load.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Blumen Wiesengrund", activity.getTitle().toString());
		assertEquals("Did you like your flowers?", text(activity.findViewById(R.id.header), R.id.header_text));
	}

	@Test
	public void storeLinkOpensItsStore() throws Exception {
		// The browser's intent for a link on the API's host resolves to the store screen.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.feedbackservice.example/stores/2"))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		// Asks the package manager which activities accept this browsable link; exactly one,
		// StoreActivity, must be declared for it.
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0);
		assertEquals(1, found.size());
		assertEquals(StoreActivity.class.getName(), found.get(0).activityInfo.name);
		// The link is opened with its component set explicitly. The title of store 2 shows that
		// the screen takes the store from the link itself.
		StoreActivity activity = open(link.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
		assertEquals("Bäckerei Morgenrot", activity.getTitle().toString());
		assertEquals("Tell us about your visit.", text(activity.findViewById(R.id.header), R.id.header_text));
		// Store 2's form has three sections.
		assertEquals("Your purchase|Details|General feedback", sections(activity));
	}
}
