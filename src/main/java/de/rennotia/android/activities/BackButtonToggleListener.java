/*
 * Saves the switch's checked state under the "activateBackButton" key of the shared preferences it
 * was given, each time the user flips the switch.
 */
package de.rennotia.android.activities;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

final class BackButtonToggleListener implements CompoundButton.OnCheckedChangeListener {
	final InformationActivity activity;
	private final SharedPreferences preferences;
	
	BackButtonToggleListener(final InformationActivity activity, final SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}
	
	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		final SharedPreferences.Editor pEdit = preferences.edit();
		pEdit.putBoolean("activateBackButton", isChecked);
		// commit() writes synchronously before it returns, so the stored value is already current
		// when this callback ends; its success flag is not checked.
		pEdit.commit();
	}
}
