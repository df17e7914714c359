package de.rennotia.android.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import unnamed.Analytics;
import unnamed.Message2;

final class RatingItemClickListener implements AdapterView.OnItemClickListener {
	final RatingListActivity activity;

	RatingItemClickListener(RatingListActivity ratingListActivity) {
		activity = ratingListActivity;
	}

	/**
	 * Startet die Detail-Liste mit den Nachrichten zum angeklickten Feedback.
	 * 
	 * @param av
	 *          die View, von der dieses Event stammt
	 * @param v
	 *          die View, von der dieses Event stammt (Kind)
	 * @param position
	 *          die Position des Feedbacks in der Feedback-Liste
	 * @param id
	 *          nicht benutzt
	 */
	@Override
	public final void onItemClick(final AdapterView<?> av, final View v, final int position, final long id) {
		// ratings is static, so position indexes the shared list the adapter shows.
		Message2 currentMessage = (Message2) RatingListActivity.ratings.get(position);

		// Aktualisiere den Zählung der neuen Nachrichten
		Analytics.setUnreadMessages(activity.getApplicationContext(), Analytics.getUnreadMessages(activity.getApplicationContext()) - currentMessage.unreadCount);

		currentMessage.unreadCount = 0;

		// The updated count is committed before the message list opens.
		Analytics.retain();

		Intent intent = new Intent();
		intent.setClass(activity.activity, MessageListActivity.class);
		intent.putExtra("Rating", currentMessage);

		activity.activity.startActivity(intent);
	}

}
