/*
 * Sends invalidated coupons to the server in the background, then runs one of two optional
 * callbacks on the UI thread: onSuccess after a true result, onFailure after a false one.
 */
package de.rennotia.android.activities;

import android.content.Context;
import android.os.AsyncTask;

import de.rennotia.android.services.FeedbackApi;
import unnamed.TimedCode;

public final class CouponSaveTask extends AsyncTask<TimedCode, Void, Boolean> {
	
	private Context context;
	private Runnable onSuccess;
	private Runnable onFailure;
	
	public CouponSaveTask(Context context, Runnable onSuccess, Runnable onFailure) {
		this.context = context;
		this.onSuccess = onSuccess;
		this.onFailure = onFailure;
	}
	
	@Override
	protected final Boolean doInBackground(final TimedCode... params) {
		// Send the invalidated coupons to the server
		return FeedbackApi.sendInvalidatedCoupons(context, params);
	}
	
	@Override
	protected final void onPostExecute(final Boolean success) {
		// Either callback may be null and is then skipped, so a true result with no onSuccess runs
		// nothing and does not fall through to onFailure.
		if (onSuccess != null && success) onSuccess.run();
		else if (!success && onFailure != null) onFailure.run();
	}
}
