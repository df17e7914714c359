/*
 * Opens StoreListActivity on its favorites tab once the favorites item's click animation ends.
 */
package de.rennotia.android.activities;

import android.content.Intent;
import android.view.animation.Animation;

import unnamed.Analytics;

final class FavoritesAnimationListener implements Animation.AnimationListener {
	
	final DashboardFavoritesClickListener parentListener;
	
	FavoritesAnimationListener(DashboardFavoritesClickListener parentListener) {
		this.parentListener = parentListener;
	}
	
	@Override
	public final void onAnimationStart(Animation a) { }
	
	@Override
	public final void onAnimationRepeat(Animation a) { }
	
	@Override
	public final void onAnimationEnd(Animation a) {
		Analytics.retain();

		Intent intent = new Intent();
		intent.setClass(parentListener.activity.activity, StoreListActivity.class);
		// StoreListActivity reads this in onCreate and selects the favorites tab in onStart.
		intent.putExtra("StartWithFavorites", true);
		parentListener.activity.activity.startActivity(intent);
	}
}
