// Stand-in for Google Play services (not the real SDK): connection callbacks, a() once connected,
// b() when the connection drops.
package com.google.android.gms.common;

public interface c
{
	public abstract void a();

	public abstract void b();
}
