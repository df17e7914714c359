// Stand-in for Google Analytics v2 (not the real SDK): EasyTracker; counts the activities between
// activityStart and activityStop.
package com.google.analytics.tracking.android;

import android.app.Activity;

public final class EasyTracker
{
	private static EasyTracker instance;
	public int startedActivities;

	public static synchronized EasyTracker getInstance()
	{
		if(instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public final void activityStart(Activity activity)
	{
		startedActivities++;
	}

	public final void activityStop(Activity activity)
	{
		startedActivities--;
	}
}
