package de.rennotia.android.activities;

import android.view.View;

final class FeedbackClickListener implements View.OnClickListener {
	final FeedbackGivenActivity activity;

	FeedbackClickListener(FeedbackGivenActivity feedbackGivenActivity) {
		this.activity = feedbackGivenActivity;
	}

	@Override
	public final void onClick(final View view) {
		// Hands sending on to the activity.
		activity.sendFeedback();
	}
}
