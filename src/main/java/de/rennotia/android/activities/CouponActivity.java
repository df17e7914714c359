/*
 * Loads and shows coupons and keeps a file-backed list of codes still to be invalidated, stored
 * through ObjectFileStore under "CouponsToInvalidate". onCreate reads that list, passes it to
 * CouponSaveTask with a load runnable and an error runnable, and shows the loading indicator.
 * queueCouponForInvalidation appends to the same list and clearPendingCoupons empties it. The
 * static displayCoupons and displayMessage take the activity explicitly, so code outside the
 * instance can switch the screen from loading to the list or to a message.
 */
package de.rennotia.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import de.rennotia.android.R;
import unnamed.Analytics;
import unnamed.CouponAdapter;
import unnamed.ObjectFileStore;
import unnamed.TimedCode;

public class CouponActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initLayout(R.layout.layout_coupon, savedInstanceState);

		CouponErrorRunnable errorRunnable = new CouponErrorRunnable(this);
		CouponLoadRunnable loadRunnable = new CouponLoadRunnable(this);

		// Check if there are coupons which are not invalidated yet
		@SuppressWarnings("unchecked")
		ArrayList<TimedCode> codes = (ArrayList<TimedCode>) ObjectFileStore.readObject(getApplicationContext(),
				"CouponsToInvalidate");

		// When nothing is stored yet the read yields null. The empty list still goes to
		// CouponSaveTask as a zero-length array, so the task runs on every start.
		if (codes == null) {
			codes = new ArrayList<TimedCode>();
		}

		// Invalidate coupons that haven't been invalidated yet
		new CouponSaveTask(this, loadRunnable, errorRunnable).execute(codes.toArray(new TimedCode[codes.size()]));

		showLoading();
	}

	/**
	 * Shows the loading screen: the progress bar and the loading text
	 */
	final void showLoading() {
		CharSequence message = getText(R.string.loadingCoupon);

		// Display loading screen
		View activityProgressBar = findViewById(R.id.activityProgressBar);
		if (activityProgressBar != null) {
			activityProgressBar.setVisibility(View.VISIBLE);
		}

		TextView activityLoadingText = (TextView) findViewById(R.id.activityLoadingText);
		if (activityLoadingText != null) {
			activityLoadingText.setText(message);
			activityLoadingText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Methods gets invoked when the user selects a menu option
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			onBackPressed();
			break;
		}
		return true;
	}

	/**
	 * Shows the loaded coupons in the list, or a message if there are none
	 */
	static void displayCoupons(CouponActivity activity, ArrayList coupons) {
		// A null or empty list takes the message branch; both branches then clear the unread coupons.
		if (coupons != null && coupons.size() > 0) {
			// activity.activity is set by initLayout in onCreate.
			CouponAdapter adapter = new CouponAdapter(activity.activity, coupons);
			((ListView) activity.findViewById(R.id.coupon_list)).setAdapter(adapter);

			View contentView = activity.contentView;
			Animation fadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
			Animation fadeOut = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);

			// Fade in the list
			View couponList = contentView.findViewById(R.id.coupon_list);
			if (couponList != null) {
				couponList.setVisibility(View.VISIBLE);
				couponList.startAnimation(fadeIn);
			}

			// Fade out the loading screen
			View loadingView = contentView.findViewById(R.id.coupon_loading);
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
				loadingView.startAnimation(fadeOut);
			}
		} else {
			activity.showMessage(activity.getText(R.string.coupons_none));
		}
		Analytics.setUnreadCoupons(activity.getApplicationContext(), 0);
	}

	static void displayMessage(CouponActivity activity, CharSequence message) {
		activity.showMessage(message);
	}

	/**
	 * Displays a message for the user and hides the progress bar
	 */
	private void showMessage(CharSequence message) {

		// Hide the progress bar
		View activityProgressBar = findViewById(R.id.activityProgressBar);
		// Only the progress bar is hidden; the loading text stays visible and shows the message in
		// place of the loading text.
		if (activityProgressBar != null) {
			activityProgressBar.setVisibility(View.GONE);
		}

		View activityLoadingText = findViewById(R.id.activityLoadingText);
		if (activityLoadingText != null) {
			((TextView) activityLoadingText).setText(message);
		}
	}

	/**
	 * Adds a coupon to the coupons that have to be invalidated
	 */
	public static void queueCouponForInvalidation(Context applicationContext, TimedCode code) {

		// Reads the whole stored list, appends to it and writes it all back. A missing list starts
		// a new one holding just this code. Duplicates are not checked, so a code queued twice is
		// stored twice.
		@SuppressWarnings("unchecked")
		ArrayList<TimedCode> codes = (ArrayList<TimedCode>) ObjectFileStore.readObject(applicationContext,
				"CouponsToInvalidate");
		if (codes == null) {
			codes = new ArrayList<TimedCode>();
		}
		codes.add(code);
		ObjectFileStore.writeObject(applicationContext, codes, "CouponsToInvalidate");
	}

	/**
	 * Clears the stored list of coupons waiting for invalidation
	 */
	public final void clearPendingCoupons(){
		// Writes an empty list instead of removing the entry, so later reads in onCreate and
		// queueCouponForInvalidation start from that empty list.
		ObjectFileStore.writeObject(getApplicationContext(), new ArrayList<TimedCode>(), "CouponsToInvalidate");
	}
}
