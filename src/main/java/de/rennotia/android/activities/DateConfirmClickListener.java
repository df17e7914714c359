/*
 * Confirm button of the date and time screen: it reads both pickers into one Date and returns it
 * as the declaredDate extra with RESULT_OK, then finishes.
 */
package de.rennotia.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.Date;
import java.util.GregorianCalendar;

final class DateConfirmClickListener implements View.OnClickListener {
	final DateTimeActivity activity;

	DateConfirmClickListener(DateTimeActivity dateTimeActivity) {
		activity = dateTimeActivity;
	}

	/**
	 * Erstellt einen {@link GregorianCalendar} aus dem ausgewählten Datum und
	 * der Uhrzeit und gibt den Zeitpunkt als Ergebnis zurück.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public final void onClick(final View v) {
		// Focus is cleared first so that a value still being typed into a picker field is
		// committed before the getters read it.
		activity.timePicker.clearFocus();
		activity.datePicker.clearFocus();
		// DatePicker and GregorianCalendar both count months from zero, so March arrives as 2 and
		// stays March; seconds and milliseconds are zero.
		GregorianCalendar calendar = new GregorianCalendar(activity.datePicker.getYear(), activity.datePicker.getMonth(),
				activity.datePicker.getDayOfMonth(), activity.timePicker.getCurrentHour(), activity.timePicker
						.getCurrentMinute());
		final Date declaredDate = calendar.getTime();

		Intent intent = new Intent();
		intent.putExtra("declaredDate", declaredDate);

		// The result is set before finish so that it is in place when the screen closes.
		activity.activity.setResult(Activity.RESULT_OK, intent);

		activity.finish();
	}
}
