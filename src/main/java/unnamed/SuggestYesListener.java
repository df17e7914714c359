/*
 * On the positive button, logs a PressYES event, then opens StoreActivity for the suggested store
 * through Analytics.openStore.
 */
package unnamed;

import android.content.DialogInterface;

final class SuggestYesListener implements DialogInterface.OnClickListener {
	private final Store suggestion;
	SuggestYesListener(Store s) {
		suggestion = s;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Analytics.trackEvent(Analytics.getAppContext(), "AndroidUI", "AutoStoreSuggestDialog", "PressYES", null);
		Analytics.openStore(suggestion);
	}
}
