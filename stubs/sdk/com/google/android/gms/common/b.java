// Stand-in for Google Play services (not the real SDK): the client interface plus.a implements
// (connected state and the register / is-registered / unregister calls of both listener kinds).
package com.google.android.gms.common;

public interface b
{
	public abstract boolean a();

	public abstract void a(c callbacks);

	public abstract boolean b(c callbacks);

	public abstract void c(c callbacks);

	public abstract void a(d listener);

	public abstract boolean b(d listener);

	public abstract void c(d listener);
}
