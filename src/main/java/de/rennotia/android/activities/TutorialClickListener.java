/*
 * Stores tutorial status 1 in the app's private preferences, then animates the clicked view;
 * TutorialAnimationListener opens the store list when the animation ends.
 */
package de.rennotia.android.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

final class TutorialClickListener implements View.OnClickListener {
	
	final MainDashboardActivity activity;
	
	TutorialClickListener(MainDashboardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
        SharedPreferences settings = this.activity.activity.getSharedPreferences("MobileFeedback_SharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        
        editor.putInt("TutorialStatus", 1);
        // commit writes synchronously, so the status is saved before the animation starts.
        editor.commit();
		
        activity.dashboardController.startTransition(v,
        		new TutorialAnimationListener(this));
	}
}
