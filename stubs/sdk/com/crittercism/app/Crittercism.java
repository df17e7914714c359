// Stand-in for Crittercism (not the real SDK): a(String) names the user that crash reports are
// filed under; the name is only kept.
package com.crittercism.app;

public final class Crittercism
{
	public static String username;

	public static void a(String name)
	{
		username = name;
	}
}
