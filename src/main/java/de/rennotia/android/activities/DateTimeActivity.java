/*
 * Date and time picker screen that preselects the Date passed as the "declaredDate" extra, or the
 * current time when there is none, and hands this activity to the confirm and cancel listeners.
 */
package de.rennotia.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Date;

import de.rennotia.android.R;

public class DateTimeActivity extends Activity {

	DateTimeActivity activity;

	TimePicker timePicker;
	DatePicker datePicker;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.datetime_selector);
		activity = this;

		timePicker = (TimePicker) findViewById(R.id.timePicker);
		datePicker = (DatePicker) findViewById(R.id.datePicker);

		timePicker.setIs24HourView(true);
		Date selectedDate = null;

		Intent intent = this.getIntent();
		if (intent != null && intent.getExtras() != null) {
			// The extra must be a Date; any other value throws ClassCastException, while a missing
			// key falls back to the current time.
			selectedDate = (Date) getIntent().getExtras().get("declaredDate");
		}
		if (selectedDate == null) {
			selectedDate = new Date();
		}

		// Date.getYear counts from 1900 and needs the offset; getMonth is zero-based like
		// DatePicker's month, so it passes unchanged.
		final int year = selectedDate.getYear() + 1900;
		final int month = selectedDate.getMonth();
		final int day = selectedDate.getDate();

		timePicker.setCurrentHour(selectedDate.getHours());
		timePicker.setCurrentMinute(selectedDate.getMinutes());
		datePicker.updateDate(year, month, day);

		Button confirmBtn = (Button) findViewById(R.id.dateTimeBtnConfirm);
		confirmBtn.setOnClickListener(new DateConfirmClickListener(this));

		Button cancelBtn = (Button) findViewById(R.id.dateTimeBtnCancel);
		cancelBtn.setOnClickListener(new DateCancelClickListener(this));

	}
}
