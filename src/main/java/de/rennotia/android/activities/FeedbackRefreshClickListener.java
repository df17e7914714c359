/*
 * Click handler that calls the static FeedbackGivenActivity.openStore with its own activity on
 * every click, ignoring the clicked view.
 */
package de.rennotia.android.activities;

import android.view.View;

final class FeedbackRefreshClickListener implements View.OnClickListener {
	final FeedbackGivenActivity activity;

	FeedbackRefreshClickListener(FeedbackGivenActivity feedbackGivenActivity) {
		this.activity = feedbackGivenActivity;
	}

	@Override
	public final void onClick(final View view) {
		FeedbackGivenActivity.openStore(activity);
	}
}
