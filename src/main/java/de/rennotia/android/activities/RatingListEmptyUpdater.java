package de.rennotia.android.activities;

import android.view.View;
import android.widget.TextView;

import de.rennotia.android.R;

final class RatingListEmptyUpdater implements Runnable {
	final RatingListActivity activity;

	RatingListEmptyUpdater(RatingListActivity ratingListActivity) {
		activity = ratingListActivity;
	}

	/**
	 * Aktualisiere den leeren Bereich der Feedbacks: blendet ihn aus, setzt den
	 * Hinweistext und versteckt die Ladeanzeige.
	 */
	@Override
	public final void run() {
		// Both views are optional in the layout, so each is null-checked; loadingView is not.
		View empty = activity.findViewById(R.id.empty);
		if (empty != null) {
			empty.setVisibility(View.GONE);
		}
		TextView tV = (TextView) activity.findViewById(R.id.emptyText);
		if (tV != null) {
			tV.setText(activity.getString(R.string.nomessages));
		}
		activity.loadingView.setVisibility(View.GONE);
	}
}
