/*
 * On a dashboard click, runs the controller's animation on the clicked view and hands its end to
 * MessageAnimationListener.
 */
package de.rennotia.android.activities;

import android.view.View;

final class DashboardMessageClickListener implements View.OnClickListener {
	
	final MainDashboardActivity activity;
	
	DashboardMessageClickListener(MainDashboardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
        activity.dashboardController.startTransition(v,
        		new MessageAnimationListener(this));
	}
}
