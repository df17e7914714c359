// Stand-in for Google Analytics v2 (not the real SDK): the tracker; a(category, action, label,
// value) sends an event by adding "category|action|label|value" to SENT, unless the app opted out.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class bo
{
	public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());
	private final aq analytics;

	bo(aq analytics)
	{
		this.analytics = analytics;
	}

	public final void a(String category, String action, String label, Long value)
	{
		if(analytics.optOut)
			return;
		String event = category + "|" + action + "|" + label + "|" + value;
		SENT.add(event);
		if(analytics.debug)
			Log.i("GAV2", "Event: " + event);
	}
}
