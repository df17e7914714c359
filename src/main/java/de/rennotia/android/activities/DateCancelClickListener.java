/*
 * Cancel button of the date and time screen: it sets RESULT_CANCELED and then finishes, so the
 * caller receives no declaredDate extra.
 */
package de.rennotia.android.activities;

import android.app.Activity;
import android.view.View;

final class DateCancelClickListener implements View.OnClickListener {
	final DateTimeActivity activity;

	DateCancelClickListener(DateTimeActivity dateTimeActivity) {
		this.activity = dateTimeActivity;
	}

	/**
	 * Klick auf Abbrechen führt zum Abbrechen des Dialogs.
	 */
	@Override
	public final void onClick(final View v) {
		activity.activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
