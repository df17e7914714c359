/*
 * Registers the "MobileFeedback_SharedPreferences" file with Android's backup service under the
 * helper key "prefs", so those settings are backed up and restored together with the app.
 */
package de.rennotia.android.services;

import android.annotation.TargetApi;
import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.FROYO)
public class HonestlyBackupAgent extends BackupAgentHelper {
	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	public void onCreate() {
		addHelper("prefs", new SharedPreferencesBackupHelper(this, "MobileFeedback_SharedPreferences"));
	}
}
