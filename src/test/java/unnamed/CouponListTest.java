/*
 * Exercises the coupon screen against the FeedbackServer: a rating earns a coupon, and
 * CouponActivity lists it and clears the unread coupon count. Sliding the coupon's slider far
 * enough reveals its code with a countdown and marks the coupon no longer valid on the server. The
 * used coupon is queued in ObjectFileStore under CouponsToInvalidate, and opening the screen again
 * sends that entry and empties the queue. A second test covers the empty case, where the loading
 * text shows the no-coupons hint instead of the list.
 */
package unnamed;

import static de.rennotia.android.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.rennotia.android.R;
import de.rennotia.android.StandInServer;
import de.rennotia.android.activities.CouponActivity;
import de.rennotia.android.activities.RatingListActivityTest;
import stubserver.FeedbackServer;

/** The coupon screen (CouponActivity with CouponAdapter and its slider), against the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class CouponListTest {

	private FeedbackServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.get();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds and fully starts a new CouponActivity. Coupons arrive from the server after setup, so
	 * it waits until the list is visible and holds exactly one row.
	 */
	private static ListView open() throws Exception {
		CouponActivity activity = Robolectric.buildActivity(CouponActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.coupon_list);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
		return list;
	}

	/**
	 * Reads a text view from the first row only; each test here works with a single coupon.
	 */
	private static String text(ListView list, int id) {
		return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
	}

	/**
	 * Sends a down at x 300, then a move and an up at toX, all at y 10 with the same timestamp, to
	 * the first row's slider.
	 */
	private static void slide(ListView list, int toX) {
		View slider = list.getChildAt(0).findViewById(R.id.couponSlider);
		long t = SystemClock.uptimeMillis();
		for (int[] event : new int[][] { { MotionEvent.ACTION_DOWN, 300 }, { MotionEvent.ACTION_MOVE, toX }, { MotionEvent.ACTION_UP, toX } }) {
			slider.dispatchTouchEvent(MotionEvent.obtain(t, t, event[0], event[1], 10, 0));
		}
	}

	@Test
	public void earnedCouponIsListedAndSlidingShowsItsCodeOnce() throws Exception {
		// Rating store 1 with five stars earns a coupon, and the newest entry in server.coupons is
		// taken to be it.
		RatingListActivityTest.rate("1", 5);
		final FeedbackServer.Coupon coupon = server.coupons.get(server.coupons.size() - 1);
		assertEquals(1, Analytics.getUnreadCoupons(app));

		final ListView list = open();
		assertEquals("A free espresso on your next visit", text(list, R.id.couponTitle));
		assertEquals("Café Lindenblatt", text(list, R.id.couponStore));
		assertEquals("Rathausstraße 5, 10178 Berlin", text(list, R.id.couponAddress));
		assertEquals(0, Analytics.getUnreadCoupons(app));

		// a short slide snaps back; sliding the knob to the left end of its track shows the code
		slide(list, 250);
		waitFor(() -> true);
		assertEquals(app.getString(R.string.couponSlideHint), text(list, R.id.couponCode));
		// -900 lies far past the left end of the slider's track.
		slide(list, -900);
		// The code line shows the time left as minutes and seconds; "2:5" followed by a digit
		// accepts anything from 2:50 to 2:59 right after the reveal.
		waitFor(() -> !coupon.valid && text(list, R.id.couponCode).matches("Code: " + coupon.code + "  2:5\\d"));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.countdownIndicator).getVisibility());
		((TimedCode) list.getAdapter().getItem(0)).overlay.timer.cancel();

		// opened again, the queued code is sent once and the used coupon shows its code run out and no slider
		assertEquals(1, ((List<?>) ObjectFileStore.readObject(app, "CouponsToInvalidate")).size());
		// Opening a second screen sends the queued entry. Afterwards the queue is empty, the code
		// reads 0:00 and the slider is hidden.
		ListView again = open();
		assertEquals(0, ((List<?>) ObjectFileStore.readObject(app, "CouponsToInvalidate")).size());
		assertEquals("Code: " + coupon.code + "  0:00", text(again, R.id.couponCode));
		assertEquals(View.INVISIBLE, again.getChildAt(0).findViewById(R.id.couponSlider).getVisibility());
	}

	@Test
	public void withoutCouponsTheHintShows() throws Exception {
		// Rating store 4 is expected to earn no coupon, so the screen has none to list.
		RatingListActivityTest.rate("4", 5);
		final CouponActivity activity = Robolectric.buildActivity(CouponActivity.class).setup().get();
		// The progress bar turning GONE marks the end of loading.
		waitFor(() -> activity.findViewById(R.id.activityProgressBar).getVisibility() == View.GONE);
		assertEquals(app.getString(R.string.coupons_none),
				((TextView) activity.findViewById(R.id.activityLoadingText)).getText().toString());
		assertFalse(activity.findViewById(R.id.coupon_list).isShown());
	}
}
