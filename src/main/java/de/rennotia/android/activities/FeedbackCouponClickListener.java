/*
 * Opens the coupon list after retaining the analytics session. FLAG_ACTIVITY_CLEAR_TOP brings an
 * existing CouponActivity in the task to the front and closes the screens above it, rather than
 * stacking another copy.
 */
package de.rennotia.android.activities;

import android.content.Intent;
import android.view.View;

import unnamed.Analytics;

final class FeedbackCouponClickListener implements View.OnClickListener {
	final FeedbackGivenActivity activity;

	FeedbackCouponClickListener(FeedbackGivenActivity feedbackGivenActivity) {
		this.activity = feedbackGivenActivity;
	}

	@Override
	public final void onClick(final View view) {
		Analytics.retain();
		Intent i = new Intent(activity.activity, CouponActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.activity.startActivity(i);
	}
}
