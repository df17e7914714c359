// Stand-in for Google Analytics v2 (not the real SDK): the GoogleAnalytics singleton; a(boolean)
// sets debug (events also go to the log), b(boolean) sets the app opt-out, a() gives the tracker.
package com.google.analytics.tracking.android;

import android.content.Context;

public final class aq
{
	private static aq instance;
	boolean debug;
	boolean optOut;
	private final bo tracker = new bo(this);

	public static synchronized aq a(Context context)
	{
		if(instance == null)
			instance = new aq();
		return instance;
	}

	public final void a(boolean debug)
	{
		this.debug = debug;
	}

	public final void b(boolean optOut)
	{
		this.optOut = optOut;
	}

	public final bo a()
	{
		return tracker;
	}
}
