/*
 * Opens StoreListActivity on its first tab once the search item's click animation ends.
 */
package de.rennotia.android.activities;

import android.content.Intent;
import android.view.animation.Animation;

import unnamed.Analytics;

final class SearchAnimationListener implements Animation.AnimationListener {
	
	final DashboardSearchClickListener parentListener;
	
	SearchAnimationListener(DashboardSearchClickListener parentListener) {
		this.parentListener = parentListener;
	}
	
	@Override
	public final void onAnimationStart(Animation a) { }
	
	@Override
	public final void onAnimationRepeat(Animation a) { }
	
	@Override
	public final void onAnimationEnd(Animation a) {
		// Retained before leaving so the dashboard's pause does not end the session.
		Analytics.retain();

		Intent intent = new Intent();
		intent.setClass(parentListener.activity.activity, StoreListActivity.class);
		// No StartWithFavorites extra is set, unlike in FavoritesAnimationListener, so
		// StoreListActivity opens on its first tab.
		parentListener.activity.activity.startActivity(intent);
	}
}
