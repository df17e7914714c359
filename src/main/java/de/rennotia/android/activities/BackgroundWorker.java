package de.rennotia.android.activities;

import android.os.Message;

final class BackgroundWorker implements Runnable {
	final BaseActivity activity;

	BackgroundWorker(BaseActivity baseActivity) {
		activity = baseActivity;
	}

	/**
	 * Führt die Synchronisierung im Hintergrund aus und meldet das Ergebnis an
	 * den Handler (siehe {@link BaseActivity#handler}). Wenn ein Fehler
	 * aufgetreten ist, so wird eine Fehlermeldung gesendet.
	 */
	@Override
	public final void run() {
		// The handler receives 11 on failure and 0 on success, never both, because of the early
		// return.
		try {
			activity.activity.loadData();
		} catch (Exception e) {
			e.printStackTrace();
			Message errorMessage = activity.handler.obtainMessage(11);
			activity.handler.sendMessage(errorMessage);
			return;
		}

		Message okMessage = activity.handler.obtainMessage(0);
		activity.handler.sendMessage(okMessage);
	}
}
