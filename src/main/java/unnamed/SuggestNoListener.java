/*
 * Logs a PressNO event when the suggestion dialog's negative button is tapped, and does nothing
 * else.
 */
package unnamed;

import android.content.DialogInterface;

final class SuggestNoListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Analytics.trackEvent(Analytics.getAppContext(), "AndroidUI", "AutoStoreSuggestDialog", "PressNO", null);
	}
}
