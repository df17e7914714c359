// Stand-in for Google Play services (not the real SDK): availability check, 0 when the Play services
// package is installed, 1 (service missing) otherwise.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public final class e
{
	public static int a(Context context)
	{
		try
		{
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return 0;
		}
		catch(PackageManager.NameNotFoundException ex)
		{
			return 1;
		}
	}
}
