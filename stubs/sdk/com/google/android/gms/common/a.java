// Stand-in for Google Play services (not the real SDK): the status object handed to plus.c callbacks.
package com.google.android.gms.common;

public final class a
{
}
