/*
 * Opens the location dialog once the click animation from DashboardLocateClickListener ends; the
 * start and repeat callbacks do nothing. The confirm button goes to LocatePositiveClickListener,
 * the neutral one to GooglePlayClickListener, and cancelling to LocateDialogCancelListener.
 */
package de.rennotia.android.activities;

import android.app.AlertDialog;
import android.view.animation.Animation;

import de.rennotia.android.R;

import unnamed.Analytics;

final class LocateDialogAnimationListener implements Animation.AnimationListener {
	
	final DashboardLocateClickListener parentListener;
	
	LocateDialogAnimationListener(DashboardLocateClickListener parentListener) {
		this.parentListener = parentListener;
	}
	
	@Override
	public final void onAnimationStart(Animation a) { }
	
	@Override
	public final void onAnimationRepeat(Animation a) { }
	
	@Override
	public final void onAnimationEnd(Animation a) {
		// Built on the dashboard activity reached through the parent listener, so the dialog
		// belongs to that screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(parentListener.activity.activity);
		    
		builder.setMessage(R.string.locationDialogContent)
		.setCancelable(true)
		.setPositiveButton(R.string.locationDialogConfirmButton, new LocatePositiveClickListener(this))
		.setNeutralButton("Google Play", new GooglePlayClickListener(this))
		.setOnCancelListener(new LocateDialogCancelListener(this));

		AlertDialog alert = builder.create();
		alert.show();
		
		Analytics.onStopHook();
	}
}
