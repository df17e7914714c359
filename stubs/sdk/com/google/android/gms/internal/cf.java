// Stand-in for Google Play services (not the real SDK): rebuilds a geofence (location.c) from the
// bytes of the transition intent, which hold its Java serialization.
package com.google.android.gms.internal;

import com.google.android.gms.location.c;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

public final class cf
{
	public static c a(byte[] bytes)
	{
		try
		{
			return (c)new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
		}
		catch(Exception ex)
		{
			throw new IllegalArgumentException(ex);
		}
	}
}
