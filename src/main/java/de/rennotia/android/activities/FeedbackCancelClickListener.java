/*
 * Dialog button handler whose only action is cancelling the dialog that was clicked; the button id
 * is ignored.
 */
package de.rennotia.android.activities;

import android.content.DialogInterface;

final class FeedbackCancelClickListener implements DialogInterface.OnClickListener {
	final FeedbackGivenActivity activity;

	FeedbackCancelClickListener(FeedbackGivenActivity feedbackGivenActivity) {
		this.activity = feedbackGivenActivity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
