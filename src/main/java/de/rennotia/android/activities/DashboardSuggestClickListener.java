/*
 * On a dashboard click, runs the controller's animation on the clicked view and lets
 * SuggestAnimationListener open the store list when it ends.
 */
package de.rennotia.android.activities;

import android.view.View;

final class DashboardSuggestClickListener implements View.OnClickListener {
	
	final MainDashboardActivity activity;
	
	DashboardSuggestClickListener(MainDashboardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
        activity.dashboardController.startTransition(v,
        		new SuggestAnimationListener(this));
	}
}
