/*
 * Forwards each call unchanged to the bs instance held in field a, returning its result where
 * there is one. The class keeps no other state and adds no checks of its own.
 */
package com.google.android.gms.plus;

import android.net.Uri;

import com.google.android.gms.internal.bs;

public final class a implements com.google.android.gms.common.b
{
    /**
     * Nothing in this class assigns the field, so it must be set before any method runs, or each
     * call throws NullPointerException.
     */
    bs a;
    
    public final void a(com.google.android.gms.common.c callbacks)
    {
        a.a(callbacks);
    }

    public final void a(com.google.android.gms.common.d listener)
    {
        a.a(listener);
    }

    public final void a(b item, Uri uri, int type)
    {
        a.a(item, uri, type);
    }

    public final void a(c callback, String value)
    {
        a.a(callback, value);
    }

    public final boolean a()
    {
        return a.f();
    }

    public final boolean b(com.google.android.gms.common.c callbacks)
    {
        return a.b(callbacks);
    }
    
    public final boolean b(com.google.android.gms.common.d listener)
    {
        return a.b(listener);
    }

    public final void c(com.google.android.gms.common.c callbacks)
    {
        a.c(callbacks);
    }

    public final void c(com.google.android.gms.common.d listener)
    {
        a.c(listener);
    }
}
