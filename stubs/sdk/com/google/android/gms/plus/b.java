// Stand-in for Google Play services (not the real SDK): the listener type plus.a passes through to bs.
package com.google.android.gms.plus;

public interface b
{
}
