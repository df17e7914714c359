package de.rennotia.android.activities;

final class CouponLoadRunnable implements Runnable {
	final CouponActivity activity;

	CouponLoadRunnable(CouponActivity couponActivity) {
		activity = couponActivity;
	}

	/**
	 * Zeigt den Ladezustand an und startet das Laden der Gutscheine.
	 */
	@Override
	public final void run() {
		// The queued codes were sent, so their list is emptied before the coupons load.
		activity.clearPendingCoupons();
		// The loading state is shown before the task starts, on the calling thread.
		activity.showLoading();
		new CouponLoadTask(activity, activity.activity).execute();
	}
}
