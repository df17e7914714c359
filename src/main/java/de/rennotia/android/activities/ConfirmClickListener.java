package de.rennotia.android.activities;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;
	private final ResultCallback callback;
	private final Object value;

	/**
	 * Merkt sich Callback und Wert für die Bestätigung.
	 * 
	 * @param baseActivity
	 *          Parent-Activity
	 * @param callback
	 *          wird bei Bestätigung aufgerufen
	 * @param value
	 *          Wert, der an den Callback übergeben wird
	 */
	ConfirmClickListener(final BaseActivity baseActivity, final ResultCallback callback, final Object value) {
		activity = baseActivity;
		this.callback = callback;
		this.value = value;
	}

	/**
	 * Methode wird aufgerufen, wenn der User auf den Dialog "bestätigen"
	 * getaped hat
	 * 
	 * @param dialog
	 *          Instanz des Interface um den Dialog einzustellen
	 * @param id
	 *          die gedrückte Schaltfläche
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		// The stored value is passed on unchanged; which button was pressed is ignored.
		callback.onResult(value);
	}
}
