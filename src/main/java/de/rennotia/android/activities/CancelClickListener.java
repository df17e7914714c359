package de.rennotia.android.activities;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;

	/**
	 * Setzen des Parents
	 * 
	 * @param baseActivity
	 *          Parent-Activity
	 */
	CancelClickListener(final BaseActivity baseActivity) {
		activity = baseActivity;
	}

	/**
	 * Reaktion auf das Cancel des Dialog
	 * 
	 * @param dialog
	 *          Instanz des Interface um den Dialog einzustellen
	 * @param id
	 *          die gedrückte Schaltfläche
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		// Only closes the dialog; the parent activity is not used.
		dialog.cancel();
	}
}
