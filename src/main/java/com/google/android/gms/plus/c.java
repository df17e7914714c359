/*
 * Single-method callback that receives a status object and a bk data object.
 */
package com.google.android.gms.plus;

import com.google.android.gms.internal.bk;

public interface c
{
	public abstract void a(com.google.android.gms.common.a status, bk data);
}
