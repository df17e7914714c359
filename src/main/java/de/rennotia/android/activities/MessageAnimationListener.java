/*
 * Opens RatingListActivity, the user's ratings and their messages, once the messages item's click
 * animation ends.
 */
package de.rennotia.android.activities;

import android.content.Intent;
import android.view.animation.Animation;

import unnamed.Analytics;

final class MessageAnimationListener implements Animation.AnimationListener {
	
	/**
	 * Reached through activity.activity for the Context of the Intent and for startActivity.
	 */
	final DashboardMessageClickListener parentListener;
	
	MessageAnimationListener(DashboardMessageClickListener parentListener) {
		this.parentListener = parentListener;
	}
	
	@Override
	public final void onAnimationStart(Animation a) { }
	
	@Override
	public final void onAnimationRepeat(Animation a) { }
	
	@Override
	public final void onAnimationEnd(Animation a) {
		// Retaining keeps the session open across the dashboard's pause, which
		// MainDashboardActivity's Back avoids so the session ends there.
		Analytics.retain();

		Intent intent = new Intent();
		intent.setClass(parentListener.activity.activity, RatingListActivity.class);
		parentListener.activity.activity.startActivity(intent);
	}
}
