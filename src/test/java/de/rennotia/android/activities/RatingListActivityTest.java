/*
 * Drives the ratings list and the message thread of one rating through Robolectric, against the
 * FeedbackServer that StandInServer.get() returns. The static rate helper registers the app and
 * posts a rating through FeedbackApi. The tests then build RatingListActivity, poll with waitFor
 * until its list or loading view settles, and open MessageListActivity from the intent the row
 * click recorded. They check both the rows on screen and the server's own records. rate is public
 * and static so other test classes can reuse it: passing a null store id only registers the app.
 */
package de.rennotia.android.activities;

import static de.rennotia.android.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.rennotia.android.R;
import de.rennotia.android.StandInServer;
import de.rennotia.android.services.FeedbackApi;
import stubserver.FeedbackServer;
import unnamed.Analytics;
import unnamed.Message2;

/** My ratings and their messages, against the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class RatingListActivityTest {

	/**
	 * Fetched again in setUp; the tests take the last element of its ratings list as the rating
	 * the latest rate call created.
	 */
	private FeedbackServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.get();
		app = RuntimeEnvironment.getApplication();
	}

	/** Registers as the app does and rates a store through the app's own call; returns the access token. */
	public static String rate(String storeId, int value) throws Exception {
		// registerApp is given an InformationActivity that is built but never started. The token
		// it saved under AccessToken in MobileFeedback_SharedPreferences is then read back, with
		// an empty string if none was saved.
		Context app = RuntimeEnvironment.getApplication();
		FeedbackApi.registerApp(Robolectric.buildActivity(InformationActivity.class).get());
		String token = app.getSharedPreferences("MobileFeedback_SharedPreferences", 0).getString("AccessToken", "");
		// A null storeId skips the rating, so the caller gets only a registered token. The body is
		// built by concatenation with value unquoted, so rate("1", 5) sends
		// {"StoreId":"1","Value":5,"Text":"Nice"}, and storeId must not contain quotes.
		if (storeId != null) {
			FeedbackApi.postRating(app, "{\"StoreId\":\"" + storeId + "\",\"Value\":" + value + ",\"Text\":\"Nice\"}", null, token);
		}
		return token;
	}

	/**
	 * Throws ClassCastException if the view with that id is not a TextView, and
	 * NullPointerException if parent has no view with that id.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void ratingShowsUnreadCountAndItsMessagesTakeAnAnswer() throws Exception {
		rate("1", 5);
		// The id of this rating is later compared with the id the opened message screen receives.
		FeedbackServer.Rating rating = server.ratings.get(server.ratings.size() - 1);
		// One unread message stored locally is what the row's badge shows as "1". Opening the
		// rating is expected to reset this count to 0.
		Analytics.setUnreadMessages(app, 1);
		RatingListActivity ratings = Robolectric.buildActivity(RatingListActivity.class).setup().get();
		final ListView list = (ListView) ratings.findViewById(R.id.ratingList);
		// The list fills only after the API replies, so the test polls until exactly one row is
		// laid out before reading it.
		waitFor(() -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals("Café Lindenblatt", text(row, R.id.ratingStore));
		assertEquals("Status: read", text(row, R.id.ratingStatus));
		assertEquals("1", text(row, R.id.ratingUnread));
		assertEquals(View.VISIBLE, row.findViewById(R.id.ratingUnread).getVisibility());
		// A hidden loading view confirms the load finished, not just that a row appeared.
		assertEquals(View.GONE, ratings.findViewById(R.id.loadingView).getVisibility());

		// The click starts MessageListActivity. Robolectric records the intent instead of
		// launching it, so the intent is taken from the shadow and reused to build the next
		// screen.
		list.performItemClick(row, 0, 0);
		Intent opened = shadowOf(ratings).getNextStartedActivity();
		assertEquals(MessageListActivity.class.getName(), opened.getComponent().getClassName());
		// The Rating extra is a serializable Message2 whose ratingId must match the server's
		// rating.
		assertEquals(rating.id, ((Message2) opened.getSerializableExtra("Rating")).ratingId);
		assertEquals(0, Analytics.getUnreadMessages(app));

		final MessageListActivity messages = Robolectric.buildActivity(MessageListActivity.class, opened).setup().get();
		final ListView messageList = (ListView) messages.findViewById(R.id.messageList);
		waitFor(() -> messageList.getChildCount() == 1);
		row = messageList.getChildAt(0);
		assertEquals("Lena Linde", text(row, R.id.messageSender));
		assertEquals("Thank you for rating Café Lindenblatt!", text(row, R.id.messageText));
		assertEquals("A free espresso on your next visit", text(row, R.id.messageCoupon));

		// Sending should append the answer as a second row. The wait also requires the send button
		// to be enabled again, so the asserts run only after the send has completed; the input is
		// expected to be empty by then.
		EditText input = (EditText) messages.findViewById(R.id.messageinput);
		input.setText("Open on Sunday?");
		messages.findViewById(R.id.sendMessage).performClick();
		waitFor(() -> messageList.getChildCount() == 2 && messages.findViewById(R.id.sendMessage).isEnabled());
		assertEquals("You", text(messageList.getChildAt(1), R.id.messageSender));
		assertEquals("Open on Sunday?", text(messageList.getChildAt(1), R.id.messageText));
		assertEquals("", input.getText().toString());
		// The server's copy of the thread holds the answer at index 1, after the store's first
		// message.
		assertEquals("Open on Sunday?", rating.messages.get(1).text);
	}

	@Test
	public void emptyListsShowTheirHints() throws Exception {
		// Registers without rating anything, so the account has no ratings and the list must show
		// its empty hint.
		rate(null, 0);
		final RatingListActivity ratings = Robolectric.buildActivity(RatingListActivity.class).setup().get();
		// The test waits on the loading view rather than on rows, because an empty list never gets
		// a child.
		waitFor(() -> ratings.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		assertEquals("No entries available.", text(ratings.getWindow().getDecorView(), R.id.emptyText));

		rate("4", 3);
		// A hand-built Message2 carrying only the new rating's id is the same extra that a row
		// click would pass.
		Message2 rating = new Message2();
		rating.ratingId = server.ratings.get(server.ratings.size() - 1).id;
		final MessageListActivity messages = Robolectric.buildActivity(MessageListActivity.class,
				new Intent().putExtra("Rating", rating)).setup().get();
		waitFor(() -> messages.findViewById(R.id.progressView).getVisibility() == View.GONE);
		assertEquals("There are no messages for this rating yet.", text(messages.getWindow().getDecorView(), R.id.statusText));
		// With no messages the list itself is hidden, and only the status text remains.
		assertEquals(View.GONE, messages.findViewById(R.id.messageList).getVisibility());
	}
}
