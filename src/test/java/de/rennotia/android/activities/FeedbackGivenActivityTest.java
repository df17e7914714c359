/*
 * Robolectric tests of FeedbackGivenActivity and of the like flow through SocialActivity, started
 * both from that screen and from StoreActivity. setUp gets the shared server and builds the
 * premium store with id 1. Tests that need other stores put them into the static
 * StoreListActivity.currentStoreList, which tearDown clears. start builds the screen from intent
 * extras for the answer text, the store, the coupon description and the like target. clicked
 * presses a view and returns the next intent started.
 */
package de.rennotia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import de.rennotia.android.R;
import de.rennotia.android.StandInServer;
import de.rennotia.android.services.FacebookLikeUrls;
import de.rennotia.android.services.FeedbackApi;
import de.rennotia.android.services.ResultBatch;
import unnamed.Store;

/** The thank-you screen after feedback, and the like dialog it and the store details open. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackGivenActivityTest {

	/**
	 * The like web views' clients must take over this URL. SocialActivity is then expected to load
	 * the same string.
	 */
	private static final String LIKE_DIALOG = "http://www.facebook.com/connect/uiserver.php?social_plugin=like&href=x";

	private Context context;
	private Store cafe;

	@Before
	public void setUp() throws Exception {
		StandInServer.get();
		context = RuntimeEnvironment.getApplication();
		cafe = store("1", "Café Lindenblatt", true);
	}

	@After
	public void tearDown() {
		// The list is static, so without this it would carry into later tests.
		StoreListActivity.currentStoreList = null;
	}

	private Store store(String id, String name, boolean premium) {
		Store store = new Store(context);
		store.storeId = id;
		store.setName(name);
		store.premium = premium;
		return store;
	}

	private static void currentList(Store... stores) {
		StoreListActivity.currentStoreList = new ResultBatch(new FeedbackApi());
		// The list is replaced by a fresh batch holding just these stores, in this order.
		StoreListActivity.currentStoreList.setItems(new ArrayList<Store>(Arrays.asList(stores)), 0, false);
	}

	/** Starts the screen with the extras FeedbackHandler gives it. */
	private FeedbackGivenActivity start(String text, String coupon, String likeTarget) {
		Intent intent = new Intent(context, FeedbackGivenActivity.class).putExtra("FeedbackResponseText", text)
				.putExtra("Store", cafe).putExtra("CouponDescription", coupon).putExtra("FacebookLikeUrl", likeTarget);
		return Robolectric.buildActivity(FeedbackGivenActivity.class, intent).setup().get();
	}

	private static boolean shown(Activity a, int id) {
		// Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static Intent clicked(Activity a, View view) {
		// performClick returns true only when a click listener ran, so a view without a handler
		// fails here.
		assertTrue(view.performClick());
		return shadowOf(a).getNextStartedActivity();
	}

	private static Store storeOf(Intent intent) {
		return (Store) intent.getSerializableExtra("Store");
	}

	@Test
	public void showsAnswerCouponLikeAndThreeOtherFavoritesWhoseButtonsOpenTheirScreens() throws Exception {
		// the answer the form gets for a top rating of the café, which offers a coupon
		FeedbackApi.registerApp(Robolectric.buildActivity(InformationActivity.class).get());
		SharedPreferences prefs = context.getSharedPreferences("MobileFeedback_SharedPreferences", 0);
		JSONObject answer = new JSONObject(FeedbackApi.postRating(context, "{\"StoreId\":\"1\",\"Value\":5}", null,
				prefs.getString("AccessToken", "")));
		// With this setting on, the back-to-dashboard button is shown. The plain test, which
		// leaves it off, expects that button hidden.
		prefs.edit().putBoolean("activateBackButton", true).commit();
		// The other places expected are 2, 4 and 5. Store 3 is not premium, the rated store 1 is
		// left out and only three are listed, so 6 is dropped.
		currentList(cafe, store("2", "Bäckerei Morgenrot", true), store("3", "Buchhandlung Seitenweise", false),
				store("4", "Fahrradladen Speiche", true), store("5", "Eiscafé Polarstern", true), store("6", "Blumen Wiesengrund", true));
		FeedbackGivenActivity a = start(answer.getString("FeedbackResponseText"), answer.getString("CouponDescription"),
				"cafe.lindenblatt.example");

		assertEquals("Thank you for rating Café Lindenblatt!", ((TextView) a.findViewById(R.id.thankyou_textview)).getText().toString());
		TextView coupon = (TextView) a.findViewById(R.id.btnShowCoupon);
		assertEquals("A free espresso on your next visit", coupon.getText().toString());
		assertTrue(shown(a, R.id.btnShowCoupon) && shown(a, R.id.btnBackToDashboard) && shown(a, R.id.target_like_layout));
		// The like web view loads the URL that FacebookLikeUrls builds from the like target.
		assertEquals(FacebookLikeUrls.buildLikeUrl("cafe.lindenblatt.example"),
				shadowOf((WebView) a.findViewById(R.id.fb_webview)).getLastLoadedUrl());
		ViewGroup others = (ViewGroup) a.findViewById(R.id.other_places_linear_layout);
		List<String> names = new ArrayList<String>();
		// The names are read from child 1 on, so child 0 is skipped.
		for (int i = 1; i < others.getChildCount(); i++) {
			names.add(((TextView) others.getChildAt(i).findViewById(R.id.text_store_title)).getText().toString());
		}
		assertEquals(Arrays.asList("Bäckerei Morgenrot", "Fahrradladen Speiche", "Eiscafé Polarstern"), names);

		assertEquals(CouponActivity.class.getName(), clicked(a, coupon).getComponent().getClassName());
		// Rating again reopens the same store, id 1.
		Intent again = clicked(a, a.findViewById(R.id.btnIssueAnotherFeedback));
		assertEquals(StoreActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("1", storeOf(again).storeId);
		assertEquals(MainDashboardActivity.class.getName(),
				clicked(a, a.findViewById(R.id.btnBackToDashboard)).getComponent().getClassName());
		// Child 2 is the second store listed, store 4.
		assertEquals("4", storeOf(clicked(a, others.getChildAt(2))).storeId);
	}

	@Test
	public void plainAnswerHidesCouponLikeBackButtonAndOtherPlaces() {
		currentList(cafe, store("3", "Buchhandlung Seitenweise", false));
		// The coupon description is empty and the like target is null. Neither the back-button
		// setting nor another premium store is present.
		FeedbackGivenActivity a = start("Thanks, ride safely!", "", null);
		assertEquals("Thanks, ride safely!", ((TextView) a.findViewById(R.id.thankyou_textview)).getText().toString());
		assertFalse(shown(a, R.id.btnShowCoupon) || shown(a, R.id.target_like_layout) || shown(a, R.id.btnBackToDashboard)
				|| shown(a, R.id.other_places_linear_layout));
		assertTrue(shown(a, R.id.btnIssueAnotherFeedback));
	}

	@Test
	public void likeDialogEndsWithOkOnTheClosePageAndTheThankYouScreenThanks() {
		FeedbackGivenActivity a = start("Thank you for rating Café Lindenblatt!", "", "cafe.lindenblatt.example");
		WebView like = (WebView) a.findViewById(R.id.fb_webview);
		// True means the client keeps the URL from loading here and starts SocialActivity for a
		// result with request code 1.
		assertTrue(shadowOf(like).getWebViewClient().shouldOverrideUrlLoading(like, LIKE_DIALOG));
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		// The like URL the screen built is handed on in the likeUrl extra.
		assertEquals(a.likeUrl, started.intent.getStringExtra("likeUrl"));

		SocialActivity social = Robolectric.buildActivity(SocialActivity.class, started.intent).setup().get();
		WebView web = (WebView) social.findViewById(R.id.social_webview);
		assertEquals(LIKE_DIALOG, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Only the close page finishes the social screen; the like page itself leaves it open.
		client.onPageFinished(web, "http://www.facebook.com/plugins/like.php?href=x");
		assertFalse(social.isFinishing());
		client.onPageFinished(web, "https://www.facebook.com/plugins/close_popup.php#_=_");
		assertTrue(social.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(social).getResultCode());

		// The view is cleared first, so that the reload after the result can be seen.
		like.loadUrl("about:blank");
		// RESULT_OK shows the login message in a dialog and loads likeUrl again in the thank-you
		// screen's web view.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(a.getString(R.string.loginNowPossibleAddFavorite),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(a.likeUrl, shadowOf(like).getLastLoadedUrl());
	}

	@Test
	public void storeDetailsLikeOpensTheDialogAndThanksOnOk() throws Exception {
		StoreActivity a = Robolectric.buildActivity(StoreActivity.class,
				new Intent(context, StoreActivity.class).putExtra("Store", store("1", null, false))).setup().get();
		// The like web view is added later, so each check first advances the looper 100 ms.
		// waitFor fails after ten seconds.
		StandInServer.waitFor(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return a.findViewById(R.id.store_last_web) != null;
		});
		WebView like = (WebView) a.findViewById(R.id.store_last_web);
		WebViewClient client = shadowOf(like).getWebViewClient();
		// The like page itself loads in place, and only the dialog URL is taken over.
		assertFalse(client.shouldOverrideUrlLoading(like, FacebookLikeUrls.buildLikeUrl("cafe.lindenblatt.example")));
		assertTrue(client.shouldOverrideUrlLoading(like, LIKE_DIALOG));
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SocialActivity.class.getName(), started.intent.getComponent().getClassName());

		// In the store details, RESULT_OK thanks for the like instead of showing the login
		// message.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(a.getString(R.string.social_got_like),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
