/*
 * Runs the FeedbackServer main class in a child JVM that uses this process's classpath and
 * keystore property. It reads the port the server prints on its first output line and points the
 * app's API and places hosts at it. It then runs the nested Show test under JUnit, prints the
 * trace of each failure and exits with 0 on success or 1 otherwise. Show builds
 * MainDashboardActivity under Robolectric, lets its start-up work finish and prints the title and
 * every visible, non-empty text in the window.
 */
package de.rennotia.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.rennotia.android.activities.MainDashboardActivity;

/**
 * The start: runs the stand-in server as a process, then the launcher activity under Robolectric,
 * and prints the texts that the dashboard shows.
 */
public class Launcher {

	public static void main(String[] args) throws Exception {
		// Errors are merged into standard output, so the first line read is whatever the server
		// writes first.
		Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
				+ "java", "-cp", System.getProperty("java.class.path"), "-Dstubserver.keystore="
				+ System.getProperty("stubserver.keystore"), "stubserver.FeedbackServer", "0").redirectErrorStream(true)
				.start();
		try {
			// readLine blocks until the server prints a line or closes its output.
			String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			System.out.println("stand-in server on port " + port);
			// Set before the test builds any activity, so the app reads these hosts and not its
			// defaults.
			System.setProperty("rennotia.apiHost", "localhost:" + port);
			System.setProperty("rennotia.placesHost", "localhost:" + port);
			Result result = JUnitCore.runClasses(Show.class);
			for (Failure failure : result.getFailures()) {
				System.out.println(failure.getTrace());
			}
			System.exit(result.wasSuccessful() ? 0 : 1);
		} finally {
			server.destroy();
		}
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Show {

		@Test
		public void dashboard() throws Exception {
			MainDashboardActivity activity = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
			// A condition that is already true makes waitFor idle the main looper just once. The
			// sleep lets background threads get their answers, and the second idle delivers the
			// results they posted.
			StandInServer.waitFor(() -> true);
			Thread.sleep(2000);
			StandInServer.waitFor(() -> true);
			System.out.println("== " + activity.getTitle() + " ==");
			print(activity.getWindow().getDecorView());
		}

		private static void print(View view) {
			// An invisible view stops the walk, so nothing in its subtree is printed.
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				System.out.println(((TextView) view).getText());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}
}
