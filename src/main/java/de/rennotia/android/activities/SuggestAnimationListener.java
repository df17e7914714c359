/*
 * Runs the same steps as TutorialAnimationListener when the click animation ends: it clears the
 * suggestion flag, logs the same event and opens StoreListActivity.
 */
package de.rennotia.android.activities;

import android.content.Intent;
import android.view.animation.Animation;

import unnamed.Analytics;

final class SuggestAnimationListener implements Animation.AnimationListener {
	
	final DashboardSuggestClickListener parentListener;
	
	SuggestAnimationListener(DashboardSuggestClickListener parentListener) {
		this.parentListener = parentListener;
	}
	
	@Override
	public final void onAnimationStart(Animation a) { }
	
	@Override
	public final void onAnimationRepeat(Animation a) { }
	
	@Override
	public final void onAnimationEnd(Animation a) {
        Analytics.suggestAllowed = false;
        Analytics.retain();
        
        Analytics.trackEvent(parentListener.activity.activity.getApplicationContext(),
                "AndroidUI", "AutoStoreSuggestDialog", "IndexActivityStarted", null);
				
		Intent feedbackIntent = new Intent();				    	
		feedbackIntent.setClass(parentListener.activity.activity, StoreListActivity.class);
		// StoreListActivity reads this in onCreate and selects the favorites tab in onStart.
		feedbackIntent.putExtra("StartWithFavorites", true);
		parentListener.activity.activity.startActivity(feedbackIntent);
	}
}
