// Stand-in for Google Play services (not the real SDK): the Plus client plus.a forwards its nine
// calls to (listener registration, connected state, and the two loads).
package com.google.android.gms.internal;

import android.net.Uri;

import com.google.android.gms.common.c;
import com.google.android.gms.common.d;

public interface bs
{
	public abstract void a(c callbacks);

	public abstract boolean b(c callbacks);

	public abstract void c(c callbacks);

	public abstract void a(d listener);

	public abstract boolean b(d listener);

	public abstract void c(d listener);

	public abstract boolean f();

	public abstract void a(com.google.android.gms.plus.b listener, Uri uri, int size);

	public abstract void a(com.google.android.gms.plus.c callback, String value);
}
