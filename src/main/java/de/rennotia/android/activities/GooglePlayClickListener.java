/*
 * The location dialog's "Google Play" button: opens this app's page in the store app.
 */
package de.rennotia.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class GooglePlayClickListener implements DialogInterface.OnClickListener {
	
	final LocateDialogAnimationListener parentListener;
	
	GooglePlayClickListener(LocateDialogAnimationListener parentListener) {
		this.parentListener = parentListener;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Leaves the app, so the session is not retained and ends on pause.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=de.rennotia.android"));
		parentListener.parentListener.activity.activity.startActivity(intent);
	}
}
