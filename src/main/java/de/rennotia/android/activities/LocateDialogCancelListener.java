/*
 * When the location dialog is cancelled, turns off the dashboard controller's loading indicator,
 * the only cleanup this dialog needs.
 */
package de.rennotia.android.activities;

import android.content.DialogInterface;

final class LocateDialogCancelListener implements DialogInterface.OnCancelListener {
	
	final LocateDialogAnimationListener parentListener;
	
	LocateDialogCancelListener(LocateDialogAnimationListener parentListener) {
		this.parentListener = parentListener;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		parentListener.parentListener.activity.dashboardController.setLoadingIndicator(false);
	}
};
