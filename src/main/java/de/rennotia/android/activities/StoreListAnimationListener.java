/*
 * Only the end of an animation is acted on: it sets the activity's animationRunning flag back to
 * false. Start and repeat events do nothing.
 */
package de.rennotia.android.activities;

import android.view.animation.Animation;

final class StoreListAnimationListener implements Animation.AnimationListener {
	final StoreListActivity activity;

	StoreListAnimationListener(final StoreListActivity storeListActivity) {
		activity = storeListActivity;
	}

	@Override
	public final void onAnimationEnd(final Animation animation) {
		activity.animationRunning = false;
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public final void onAnimationStart(final Animation animation) {
	}
}
