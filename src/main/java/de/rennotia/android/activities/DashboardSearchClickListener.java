/*
 * On a dashboard click, runs the controller's animation on the clicked view and hands its end to
 * SearchAnimationListener.
 */
package de.rennotia.android.activities;

import android.view.View;

final class DashboardSearchClickListener implements View.OnClickListener {
	
	final MainDashboardActivity activity;
	
	DashboardSearchClickListener(MainDashboardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
        activity.dashboardController.startTransition(v,
        		new SearchAnimationListener(this));
	}
}
