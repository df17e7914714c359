/*
 * After the tutorial click animation ends, clears the suggestion flag, logs an analytics event and
 * opens StoreListActivity with no extras, so it starts on its first tab.
 */
package de.rennotia.android.activities;

import android.content.Intent;
import android.view.animation.Animation;

import unnamed.Analytics;

final class TutorialAnimationListener implements Animation.AnimationListener {
	
	final TutorialClickListener parentListener;
	
	TutorialAnimationListener(TutorialClickListener parentListener) {
		this.parentListener = parentListener;
	}
	
	@Override
	public final void onAnimationStart(Animation a) { }
	
	@Override
	public final void onAnimationRepeat(Animation a) { }
	
	@Override
	public final void onAnimationEnd(Animation a) {
        // Cleared before leaving the dashboard, as SuggestAnimationListener also does.
        Analytics.suggestAllowed = false;
        Analytics.retain();
        
        // The event value is null, unlike the 1L the store list passes for its events.
        Analytics.trackEvent(parentListener.activity.activity.getApplicationContext(),
                "AndroidUI", "AutoStoreSuggestDialog", "IndexActivityStarted", null);
				
		Intent feedbackIntent = new Intent();				    	
		feedbackIntent.setClass(parentListener.activity.activity, StoreListActivity.class);
		parentListener.activity.activity.startActivity(feedbackIntent);
	}
}
