/*
 * Single-method callback that receives one untyped value, as ConfirmClickListener delivers it on
 * confirmation.
 */
package de.rennotia.android.activities;

public interface ResultCallback {
	void onResult(final Object value);
}
