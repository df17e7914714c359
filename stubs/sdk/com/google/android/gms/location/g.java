// Stand-in for Google Play services (not the real SDK): result of removing geofences, b(statusCode)
// for removal by request ids, c(statusCode) for removal by pending intent; 0 for success.
package com.google.android.gms.location;

public interface g
{
	public abstract void b(int statusCode);

	public abstract void c(int statusCode);
}
