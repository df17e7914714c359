/*
 * Checks the offline queue of ratings: feedback added to PipelinedFeedbackDb is posted when the
 * send_feedback_timer fires. The timer is fired either through the alarm that
 * FeedbackApi.scheduleFeedbackTimer sets, or through a direct broadcast to BroadcastDispatcher.
 * setUp registers the app and reads the stored AccessToken. postedTexts keeps only server ratings
 * sent with that token, so ratings posted under other tokens are ignored. Each wait also requires
 * FeedbackApi.syncing to be false, so no upload pass is still running when the results are read.
 */
package de.rennotia.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import de.rennotia.android.StandInServer;
import de.rennotia.android.activities.InformationActivity;
import stubserver.FeedbackServer;
import unnamed.PipelinedFeedbackDb;

/** Feedback queued while offline goes out when the feedback timer fires. */
@RunWith(RobolectricTestRunner.class)
public class UploadFeedbackTaskTest {

	private FeedbackServer server;
	private Context context;
	private PipelinedFeedbackDb queue;
	private ShadowAlarmManager alarms;
	private String token;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.get();
		// The activity is only built, not started; it supplies the context for registerApp and the
		// application context.
		InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).get();
		context = activity.getApplicationContext();
		FeedbackApi.registerApp(activity);
		// This is the token registerApp stored, or empty if none was stored.
		token = context.getSharedPreferences("MobileFeedback_SharedPreferences", 0).getString("AccessToken", "");
		queue = new PipelinedFeedbackDb(context);
		// The shadow alarm manager lets the test inspect and fire alarms without waiting for their
		// time.
		alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	private List<String> postedTexts() {
		List<String> texts = new ArrayList<String>();
		for (FeedbackServer.Rating r : server.ratings) {
			if (r.accessToken.equals(token)) {
				texts.add((String) r.json.get("Text"));
			}
		}
		return texts;
	}

	@Test
	public void timerPostsQueuedRatingsInOrderAndEmptiesTheQueue() throws Exception {
		// Two ratings for stores 1 and 4; they must reach the server in the order they were added.
		PipelinedFeedbackDb.addFeedback("{\"StoreId\":\"1\",\"Value\":5,\"Text\":\"first\"}");
		PipelinedFeedbackDb.addFeedback("{\"StoreId\":\"4\",\"Value\":2,\"Text\":\"second\"}");
		FeedbackApi.scheduleFeedbackTimer(context);
		// Firing the next scheduled alarm runs the timer at once.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());

		// Both conditions must hold: the queue is drained and no upload is running, so postedTexts
		// sees the final list.
		StandInServer.waitFor(() -> !queue.hasPending() && !FeedbackApi.syncing);
		assertEquals(Arrays.asList("first", "second"), postedTexts());
	}

	@Test
	public void refusedRatingStaysQueuedAndTheTimerIsSetAgain() throws Exception {
		// store 3 requires an email, so the server answers the second rating with 400
		PipelinedFeedbackDb.addFeedback("{\"StoreId\":\"1\",\"Value\":5,\"Text\":\"accepted\"}");
		String refused = "{\"StoreId\":\"3\",\"Value\":4,\"Text\":\"refused\"}";
		PipelinedFeedbackDb.addFeedback(refused);
		// The explicit broadcast to BroadcastDispatcher starts the send without going through an
		// alarm.
		context.sendBroadcast(new Intent("de.rennotia.android.send_feedback_timer").setClass(context, BroadcastDispatcher.class));

		// The refusal shows as a new alarm: after the 400 answer the timer is set again.
		StandInServer.waitFor(() -> alarms.peekNextScheduledAlarm() != null && !FeedbackApi.syncing);
		assertEquals("de.rennotia.android.send_feedback_timer",
				shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getAction());
		assertEquals(Arrays.asList("accepted"), postedTexts());
		// The accepted rating is gone and the refused one is kept exactly as it was added; the
		// null from the next poll shows it was the only entry.
		assertEquals(refused, queue.pollFeedback(false));
		assertNull(queue.pollFeedback(true));
	}
}
