/*
 * On a dashboard click, runs the controller's animation on the clicked view and lets
 * LocateDialogAnimationListener open the location dialog when it ends.
 */
package de.rennotia.android.activities;

import android.view.View;

final class DashboardLocateClickListener implements View.OnClickListener {
	
	final MainDashboardActivity activity;
	
	DashboardLocateClickListener(MainDashboardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
        activity.dashboardController.startTransition(v,
        		new LocateDialogAnimationListener(this));
	}
}
