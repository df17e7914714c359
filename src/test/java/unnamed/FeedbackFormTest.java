/*
 * Drives StoreActivity's form fragment end to end. open builds the activity for a store and waits
 * until the form's sections are added. The helpers find an item's view by id in
 * form.storeState.sections to rate, select, pick or type answers the way a user would. Tests then
 * press send and check the JSON the FeedbackServer received, the thanks screen started next, the
 * visibility rules, the send button's state, the retry path on refusal and the answers kept across
 * recreate. Stores copied under ids 71 and 76 are added to server.stores during a test, and
 * removeAddedStores removes them after each test.
 */
package unnamed;

import static de.rennotia.android.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import de.rennotia.android.R;
import de.rennotia.android.StandInServer;
import de.rennotia.android.activities.FeedbackGivenActivity;
import de.rennotia.android.activities.StoreActivity;
import stubserver.FeedbackServer;

/** Filling in a store's feedback form and sending it to the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFormTest {

	private FeedbackServer server;
	private Context app;
	private ActivityController<StoreActivity> screen;
	private StoreActivity activity;
	private StoreFormFragment form;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.get();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void removeAddedStores() {
		// Only the two ids that copy is called with are removed, so the seed stores stay.
		server.stores.removeIf(s -> "71".equals(s.get("Id")) || "76".equals(s.get("Id")));
	}

	/** Adds a copy of a seed store under another id, so that tests may change it. */
	private Map<String, Object> copy(int index, String id) {
		// The HashMap is a shallow copy: the new map gets its own Id but shares its value objects
		// with the seed store.
		Map<String, Object> store = new HashMap<String, Object>(server.stores.get(index));
		store.put("Id", id);
		server.stores.add(store);
		return store;
	}

	/**
	 * Only storeId is set before the Store is passed to the screen in the intent.
	 */
	private void open(String id) throws Exception {
		Store store = new Store(app);
		store.storeId = id;
		open(store);
	}

	private void open(Store store) throws Exception {
		// setup() runs the activity through create, start and resume, so the fragment is attached
		// by the next line. The sections are added later, hence the wait.
		screen = Robolectric.buildActivity(StoreActivity.class, new Intent().putExtra("Store", store)).setup();
		activity = screen.get();
		// The form is taken to be the first fragment held by the activity's support fragment
		// manager.
		form = (StoreFormFragment) activity.getSupportFragmentManager().getFragments().get(0);
		waitFor(() -> ((ViewGroup) activity.findViewById(R.id.sections)).getChildCount() > 0);
	}

	/** A view of the form item with the given id; id 0 is the general rating, -1 the general comment. */
	private <T extends View> T view(int id, int viewId) {
		// A positive id is matched against item.id; 0 and -1 select the main section's rating or
		// comment item instead. For example, view(203, R.id.multiSpinner) returns item 203's
		// multi-select spinner, and view(-1, R.id.multilineField) returns the main comment box.
		for (FormSection section : form.storeState.sections) {
			for (FormItem item : section.items) {
				if (id > 0 ? item.id == id : section.sectionType == FormSectionType.MAIN
						&& item.type == (id == 0 ? FormItemType.MAIN_RATING : FormItemType.MAIN_COMMENT)) {
					return (T) item.view.findViewById(viewId);
				}
			}
		}
		// Throwing here stops a test from acting on a wrong or null view.
		throw new AssertionError("no item " + id);
	}

	private void rate(int id, int stars) {
		((RatingBar) view(id, R.id.rating)).setRating(stars);
	}

	private void select(int id, int position) {
		((Spinner) view(id, R.id.singleSpinner)).setSelection(position);
		// A spinner reports its selection through a call posted to the main looper, so the looper
		// is idled before the form's state is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the multi-select dialog, clicks each given position with a freshly made row view, then
	 * confirms with the positive button and idles the looper.
	 */
	private void pick(int id, int... positions) {
		view(id, R.id.multiSpinner).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		for (int position : positions) {
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private boolean sendEnabled() {
		return activity.findViewById(R.id.send_button).isEnabled();
	}

	@Test
	public void filledFormIsSentAsGivenAndOpensTheThanksWithTheCoupon() throws Exception {
		// Store 71 copies seed store 1 and takes seed store 0's coupon, so the thanks screen
		// should offer that coupon.
		copy(1, "71").put("Coupon", server.stores.get(0).get("Coupon"));
		open("71");
		rate(0, 5);
		((EditText) view(-1, R.id.multilineField)).setText("  Fresh bread, friendly staff.  ");
		// Position 2 of item 201 is sent as Value 2. Positions 0 and 1 of item 203 are sent as
		// [4,5], as the expected JSON below shows.
		select(201, 2);
		pick(203, 0, 1);
		((EditText) view(204, R.id.textField)).setText("Cheesecake");
		// The multi spinner shows the chosen labels joined by a semicolon and a space.
		assertEquals("Price; Choice", ((Spinner) view(203, R.id.multiSpinner)).getSelectedItem());
		// Ratings already on the server are counted, so the new one is found at this index.
		int sent = server.ratings.size();
		activity.findViewById(R.id.send_button).performClick();
		// The activity finishing marks a successful send.
		waitFor(() -> activity.isFinishing());

		JSONObject raw = new JSONObject(server.ratings.get(sent).raw);
		assertEquals("71", raw.getString("StoreId"));
		assertEquals(5, raw.getInt("Value"));
		// The comment arrives with its leading and trailing spaces trimmed.
		assertEquals("Fresh bread, friendly staff.", raw.getString("Text"));
		assertEquals(1, raw.getInt("IsAnonym"));
		// Only the answered items 201, 203 and 204 appear; 203 carries a list of values and 204
		// its text.
		assertEquals("[{\"Id\":201,\"Value\":2},{\"Id\":203,\"Value\":[4,5]},{\"Id\":204,\"Value\":\"Cheesecake\"}]",
				raw.getJSONArray("RatingProperties").toString());

		// The intent started after sending is replayed into a new FeedbackGivenActivity to check
		// the thanks text and the coupon button.
		Intent thanks = shadowOf(activity).getNextStartedActivity();
		FeedbackGivenActivity screen = Robolectric.buildActivity(FeedbackGivenActivity.class, thanks).setup().get();
		assertEquals("Thank you, Bäckerei Morgenrot has received your rating.",
				((TextView) screen.findViewById(R.id.thankyou_textview)).getText().toString());
		assertEquals("A free espresso on your next visit", ((TextView) screen.findViewById(R.id.btnShowCoupon)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnShowCoupon).getVisibility());
	}

	@Test
	public void rulesShowItemsAndTheSendButtonWaitsForRequiredAnswers() throws Exception {
		// In store 2's form the second section starts hidden, and the send button stays off with
		// the hint shown.
		open("2");
		View details = form.storeState.sections.get(1).view;
		assertEquals(View.GONE, details.getVisibility());
		assertFalse(sendEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.non_valid_hint).getVisibility());
		// A rating and a comment alone still leave send off; answering item 201 turns it on and
		// hides the hint.
		rate(0, 4);
		((EditText) view(-1, R.id.multilineField)).setText("Good");
		assertFalse(sendEnabled());
		select(201, 1);
		assertTrue(sendEnabled());
		assertEquals(View.GONE, activity.findViewById(R.id.non_valid_hint).getVisibility());

		// Rating item 202 with two stars reveals the details section and item 205, whose question
		// gains a trailing asterisk, and send goes off until 205 is filled.
		rate(202, 2);
		assertEquals(View.VISIBLE, details.getVisibility());
		assertEquals(View.VISIBLE, ((View) view(205, R.id.question_text).getParent()).getVisibility());
		assertEquals("What went wrong? *", ((TextView) view(205, R.id.question_text)).getText().toString());
		assertFalse(sendEnabled());
		((EditText) view(205, R.id.multilineField)).setText("Stale rolls");
		assertTrue(sendEnabled());

		((EditText) view(205, R.id.multilineField)).setText("");
		// With 202 at four stars, 205 loses its asterisk, and send stays on even though its answer
		// is empty.
		rate(202, 4);
		assertEquals("What went wrong?", ((TextView) view(205, R.id.question_text)).getText().toString());
		assertTrue(sendEnabled());
	}

	@Test
	public void refusedFeedbackIsKeptAndTheRetryAlarmSet() throws Exception {
		// Store 76 copies seed store 5. EmailIsRequired is set only after the form opened and send
		// became enabled, so the client sends and the server refuses.
		Map<String, Object> store = copy(5, "76");
		open("76");
		rate(0, 3);
		assertTrue(sendEnabled());
		store.put("EmailIsRequired", 1);
		int sent = server.ratings.size();
		activity.findViewById(R.id.send_button).performClick();
		String failed = "Your feedback could not be sent. It will be sent again later.";
		// String.valueOf turns the dialog message, a CharSequence, into a String for equals,
		// giving "null" while no message is set.
		waitFor(() -> failed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// No new rating was stored on the server.
		assertEquals(sent, server.ratings.size());
		// The refused rating stays queued with its store id and value, and an alarm with the
		// send_feedback_timer action is set to retry it.
		JSONObject kept = new JSONObject(new PipelinedFeedbackDb(app).pollFeedback(false));
		assertEquals("76", kept.getString("StoreId"));
		assertEquals(3, kept.getInt("Value"));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals("de.rennotia.android.send_feedback_timer", shadowOf(alarm.operation).getSavedIntent().getAction());
	}

	@Test
	public void answersStayWithTheirItemsWhenTheScreenIsRecreated() throws Exception {
		open("1");
		rate(0, 4);
		((EditText) view(102, R.id.multilineField)).setText("Rye bread");
		((EditText) view(-1, R.id.multilineField)).setText("Lovely");
		// recreate destroys the activity and creates a new one, so the activity and the fragment
		// must be fetched again.
		screen.recreate();
		activity = screen.get();
		form = (StoreFormFragment) activity.getSupportFragmentManager().getFragments().get(0);
		// The recreated screen must still hold exactly two section views.
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.sections)).getChildCount());
		assertEquals(4, ((RatingBar) view(0, R.id.rating)).getRating(), 0);
		assertEquals("Rye bread", ((EditText) view(102, R.id.multilineField)).getText().toString());
		assertEquals("Lovely", ((EditText) view(-1, R.id.multilineField)).getText().toString());
	}

	@Test
	public void placeFeedbackCarriesTheFetchedPlaceDetails() throws Exception {
		// A place is given as storeId "0" with a place reference and place id.
		Store place = new Store(app);
		place.storeId = "0";
		place.placeReference = "ref-spaeti-weinberg";
		place.gplaceId = "place-spaeti-weinberg";
		place.setName("Späti am Weinberg");
		open(place);
		assertEquals("Thank you for visiting Späti am Weinberg!", ((TextView) activity.findViewById(R.id.header_text)).getText().toString());
		// Waiting for city to be set ensures the place details are in the form's state before
		// sending.
		waitFor(() -> form.storeState.city != null);
		rate(0, 4);
		int sent = server.ratings.size();
		activity.findViewById(R.id.send_button).performClick();
		waitFor(() -> activity.isFinishing());

		JSONObject raw = new JSONObject(server.ratings.get(sent).raw);
		// The place id is sent as GooglePlacesId, and the fetched details as the GoogleStore
		// object.
		assertEquals("place-spaeti-weinberg", raw.getString("GooglePlacesId"));
		JSONObject shop = raw.getJSONObject("GoogleStore");
		assertEquals("Veteranenstraße 12|10119 Berlin|+49 30 7654321|https://www.example.com/spaeti", shop.getString("Streetaddress")
				+ "|" + shop.getString("City") + "|" + shop.getString("Phone") + "|" + shop.getString("Website"));
		// The started activity's FeedbackResponseText extra must carry this text.
		assertEquals("Thank you! We pass your rating on to the shop.",
				shadowOf(activity).getNextStartedActivity().getStringExtra("FeedbackResponseText"));
	}
}
