/*
 * Thank-you screen shown after feedback. It reads the Store, response text, coupon description and
 * like URL from the launching intent, shows or hides the coupon, back-to-dashboard and like
 * sections to match, and lists up to three other favorited stores from
 * StoreListActivity.currentStoreList. The static openSocialActivity and openStore take the
 * activity explicitly, for callers outside the instance. Back and Up both go to the dashboard, and
 * a successful result for request code 1 reloads the like page.
 */
package de.rennotia.android.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import java.util.Timer;

import de.rennotia.android.R;
import unnamed.Analytics;
import unnamed.Store;

public class FeedbackGivenActivity extends BaseActivity {

	/**
	 * Comes from the "Store" extra. openStore reopens it and the recommendations exclude it; a
	 * null value would throw at storeId once a favorite is found.
	 */
	Store store = null;
	/**
	 * Kept so onActivityResult can reload the same like page.
	 */
	String likeUrl;

	// Timer
	Timer timer = null;

	/**
	 * Shows the thank-you screen with the optional coupon button, like button
	 * and other store recommendations
	 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {

		initLayout(R.layout.thankyou, savedInstanceState);

		store = (Store) this.getIntent().getSerializableExtra("Store");

		TextView t = (TextView) findViewById(R.id.thankyou_textview);
		t.setText(this.getIntent().getCharSequenceExtra("FeedbackResponseText"));

		Button btn = ((Button) findViewById(R.id.btnShowCoupon));
		String couponDescription = this.getIntent().getStringExtra("CouponDescription");
		if (couponDescription == null || couponDescription.equals("")) {
			btn.setVisibility(View.GONE);
		} else {
			btn.setOnClickListener(new FeedbackCouponClickListener(this));
			btn.setText(couponDescription);
			btn.setVisibility(View.VISIBLE);
		}

		btn = ((Button) findViewById(R.id.btnIssueAnotherFeedback));
		btn.setOnClickListener(new FeedbackRefreshClickListener(this));

		SharedPreferences settings = getSharedPreferences("MobileFeedback_SharedPreferences", Context.MODE_PRIVATE);
		btn = ((Button) findViewById(R.id.btnBackToDashboard));

		// Defaults to false; the same key backs the back-button checkbox in InformationActivity.
		boolean showBackButton = settings.getBoolean("activateBackButton", false);
		if (!showBackButton) {
			btn.setVisibility(View.GONE);
		} else {
			btn.setVisibility(View.VISIBLE);
		}

		// The listener is attached even when the button is hidden; a GONE button receives no
		// clicks.
		btn.setOnClickListener(new FeedbackClickListener(this));

		Analytics.pending = true;

		// Show the webview with the like-button:
		String fbTarget = getIntent().getStringExtra("FacebookLikeUrl");
		// A null or empty target hides the whole like layout instead of loading a page.
		if (fbTarget != null && !TextUtils.isEmpty(fbTarget)) {
			likeUrl = de.rennotia.android.services.FacebookLikeUrls.buildLikeUrl(fbTarget);

			// Display the like form
			WebView loginView = (WebView) findViewById(R.id.fb_webview);
			loginView.getSettings().setJavaScriptEnabled(true);
			loginView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			loginView.loadUrl(likeUrl);
			loginView.setWebViewClient(new FeedbackWebViewClient(this));
		} else {
			// If there is no like url, hide the component:
			findViewById(R.id.target_like_layout).setVisibility(View.GONE);
		}

		Analytics.trackEvent(getApplicationContext(), "ThankYou", "SentFeedback", "", null);

		LayoutInflater inflater = getLayoutInflater();
		LinearLayout parent = (LinearLayout) findViewById(R.id.other_places_linear_layout);

		// Loop over nearby stores
		int nrView = 3; // Number of store to display
		// currentStoreList is static state read from StoreListActivity; when it or its list is
		// null, no recommendations are added.
		if (StoreListActivity.currentStoreList != null && StoreListActivity.currentStoreList.getItems() != null) {
			for (Store s : StoreListActivity.currentStoreList.getItems()) {
				// nrView starts at 3 and drops by one per added store. With five other premium stores,
				// the first three are added, nrView reaches 0 and the loop adds nothing more. The
				// current store is skipped by comparing storeId.
				if (s.premium && !store.storeId.equals(s.storeId) && nrView > 0) {

					// Load store.xml
					RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.store, null);

					TextView storeName = (TextView) view.findViewById(R.id.text_store_title);
					storeName.setText(s.getName());

					TextView storeCategory = (TextView) view.findViewById(R.id.text_store_category);
					storeCategory.setText(s.getCategory());

					ImageView storeImage = (ImageView) view.findViewById(R.id.image_preview);
					de.rennotia.android.services.ImageLoader.loadImageAsync(this, storeImage, null,
							s.previewIconUrl, true);

					// Add store to the layout
					parent.addView(view);

					// Add listener
					view.setOnClickListener(new FeedbackStoreClickListener(this, s));

					nrView--;
				}
			}
		}

		// Hide if no recommendations are available
		if (nrView == 3) {
			// nrView still at 3 means no store was added, so the empty container is hidden.
			parent.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the social activity with the given urls, expecting a result
	 */
	static void openSocialActivity(FeedbackGivenActivity activity, String url, String likeUrl) {
		Intent intent = new Intent(activity, SocialActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("likeUrl", likeUrl);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 1 is the one onActivityResult checks.
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * Stops the timer and opens the current store
	 */
	static void openStore(FeedbackGivenActivity activity) {
		if (activity.timer != null) {
			activity.timer.cancel();
		}
		// Analytics.retain precedes leaving the screen, as in returnToDashboard and
		// BaseActivity.onBackPressed.
		Analytics.retain();
		Intent intent = new Intent(activity.activity, StoreActivity.class);
		intent.putExtra("Store", activity.store);
		// CLEAR_TOP closes the activities above an existing StoreActivity in the task, including
		// this one; otherwise a new StoreActivity is started.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.activity.startActivity(intent);
	}

	/**
	 * Methods gets invoked when the user selects a menu option
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			returnToDashboard();
			break;
		}
		return true;
	}

	final void returnToDashboard() {

		Analytics.retain();
		Intent intent = new Intent(activity, MainDashboardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/**
	 * Returns to the dashboard.
	 */
	@Override
	public void onBackPressed() {
		// Does not call super, so BaseActivity's closing transition is skipped. This activity is
		// left to CLEAR_TOP, which removes it only if a dashboard sits below it in the task.
		returnToDashboard();
	}

	/**
	 * After a successful login, tells the user that favorites can now be added
	 * and reloads the like button.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK for request code 1 acts; all other results are ignored.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(this.getResources().getString(R.string.addToFavorite));
				builder.setMessage(this.getResources().getString(R.string.loginNowPossibleAddFavorite));
				builder.setPositiveButton("Ok", new FeedbackCancelClickListener(this));

				// The dialog and the like-page reload happen together; the reload does not wait
				// for Ok.
				builder.show();

				// Reloading the facebook like button:
				((WebView) this.findViewById(R.id.fb_webview)).loadUrl(likeUrl);
			}
		}

	}
}
