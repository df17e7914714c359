package de.rennotia.android.services;

import android.annotation.TargetApi;
import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

@TargetApi(8)
public class HonestlyBackupAgent extends BackupAgentHelper {
	@TargetApi(8)
	@Override
	public void onCreate() {
		addHelper("prefs", new SharedPreferencesBackupHelper(this, "MobileFeedback_SharedPreferences"));
	}
}
