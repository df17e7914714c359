/*
 * Turns analytics on or off from a compound button: each checked-state change passes the new state
 * straight to Analytics.setAnalyticsEnabled, so the button and the setting move together.
 */
package de.rennotia.android.activities;

import android.widget.CompoundButton;

import unnamed.Analytics;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final InformationActivity activity;

	CheckedChangeListener(InformationActivity informationActivity) {
		this.activity = informationActivity;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
		Analytics.setAnalyticsEnabled(isChecked);
	}
}
