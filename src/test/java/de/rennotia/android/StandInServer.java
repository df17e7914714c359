package de.rennotia.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.util.ReflectionHelpers;

import stubserver.FeedbackServer;
import unnamed.BaseDatabaseAdapter;

/**
 * Starts the stand-in API once per class loader and points the app's host settings at it before
 * any app class reads them; waitFor runs the main looper while background work finishes. Each
 * call also drops the app's shared database handle, which would outlive Robolectric's per-test
 * reset of the database files.
 */
public final class StandInServer {

	private static FeedbackServer server;

	public static synchronized FeedbackServer get() throws Exception {
		ReflectionHelpers.setStaticField(BaseDatabaseAdapter.class, "database", null);
		if (server == null) {
			server = FeedbackServer.start(0);
			System.setProperty("rennotia.apiHost", server.host());
			System.setProperty("rennotia.placesHost", server.host());
		}
		return server;
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			Thread.sleep(20);
		}
	}
}
