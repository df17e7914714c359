/*
 * Checks that the manifest names HonestlyBackupAgent as the app's backup agent, and that the
 * created agent's dispatcher holds a helper under the key "prefs" that backs up exactly one
 * preferences file, MobileFeedback_SharedPreferences, the file the other tests read settings from.
 */
package de.rennotia.android.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.backup.BackupHelper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HonestlyBackupAgentTest {

	@Test
	public void agentBacksUpTheAppPreferences() {
		assertEquals(HonestlyBackupAgent.class.getName(), RuntimeEnvironment.getApplication().getApplicationInfo().backupAgentName);
		HonestlyBackupAgent agent = Robolectric.buildBackupAgent(HonestlyBackupAgent.class).create().get();
		// mHelpers and mPrefGroups are private fields of the platform backup classes, so they are
		// read through ReflectionHelpers.
		Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
		assertArrayEquals(new String[] { "MobileFeedback_SharedPreferences" },
				(String[]) ReflectionHelpers.getField(helpers.get("prefs"), "mPrefGroups"));
	}
}
