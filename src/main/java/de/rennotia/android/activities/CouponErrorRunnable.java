/*
 * Shows the no-messages text on the coupon screen through CouponActivity.displayMessage, as
 * CouponLoadTask does when no coupon list arrives.
 */
package de.rennotia.android.activities;

import de.rennotia.android.R;

final class CouponErrorRunnable implements Runnable {
	final CouponActivity activity;

	CouponErrorRunnable(CouponActivity couponActivity) {
		activity = couponActivity;
	}

	@Override
	public final void run() {
		CouponActivity.displayMessage(activity, activity.getText(R.string.nomessages));
	}
}
