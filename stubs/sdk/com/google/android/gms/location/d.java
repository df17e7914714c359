// Stand-in for Google Play services (not the real SDK): geofence builder; a(lat, lng) sets the centre
// (radius 100 m), b() never expires, a(id) the request id, a() enter and exit transitions, c() builds.
package com.google.android.gms.location;

public final class d
{
	private String requestId;
	private double latitude, longitude;
	private float radius;
	private long expiration;
	private int transitionTypes;

	public final d a(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
		radius = 100F;
		return this;
	}

	public final d b()
	{
		expiration = -1L;
		return this;
	}

	public final d a(String requestId)
	{
		this.requestId = requestId;
		return this;
	}

	public final d a()
	{
		transitionTypes = 3;
		return this;
	}

	public final c c()
	{
		return new c(requestId, latitude, longitude, radius, expiration, transitionTypes);
	}
}
