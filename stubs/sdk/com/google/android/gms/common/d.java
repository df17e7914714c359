// Stand-in for Google Play services (not the real SDK): called with c() when connecting fails.
package com.google.android.gms.common;

public interface d
{
	public abstract void c();
}
