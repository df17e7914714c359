/*
 * Forwards every click, whichever view sent it, to FeedbackGivenActivity.returnToDashboard and
 * does nothing else.
 */
package de.rennotia.android.activities;

import android.view.View;

final class FeedbackClickListener implements View.OnClickListener {
	final FeedbackGivenActivity activity;

	FeedbackClickListener(FeedbackGivenActivity feedbackGivenActivity) {
		this.activity = feedbackGivenActivity;
	}

	@Override
	public final void onClick(final View view) {
		// The back-to-dashboard button.
		activity.returnToDashboard();
	}
}
