// Stand-in for Google Play services (not the real SDK): result of adding geofences, a(statusCode),
// 0 for success.
package com.google.android.gms.location;

public interface f
{
	public abstract void a(int statusCode);
}
