// Stand-in for Google Play services (not the real SDK): a built geofence, a circle around a point
// with its request id; serializable, so it travels as bytes in the transition intent.
package com.google.android.gms.location;

import java.io.Serializable;

public final class c implements Serializable
{
	public final String requestId;
	public final double latitude, longitude;
	public final float radius;
	/** Milliseconds until the geofence ends; -1 never. */
	public final long expiration;
	/** Bit 1 enter, bit 2 exit, as the transition extra reports them. */
	public final int transitionTypes;

	c(String requestId, double latitude, double longitude, float radius, long expiration, int transitionTypes)
	{
		this.requestId = requestId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.expiration = expiration;
		this.transitionTypes = transitionTypes;
	}

	public final String f()
	{
		return requestId;
	}
}
