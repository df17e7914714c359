// Stand-in for Google Play services (not the real SDK): the data object handed to plus.c callbacks.
package com.google.android.gms.internal;

public final class bk
{
}
