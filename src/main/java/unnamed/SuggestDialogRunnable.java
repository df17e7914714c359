/*
 * Builds and shows the store suggestion dialog on the UI thread, in the activity registered with
 * Analytics. The message comes from the suggest_approach format string with the store name. It
 * uses the prepared view when one is given, and wires the YES and NO listeners.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import de.rennotia.android.R;

final class SuggestDialogRunnable implements Runnable {
	private final Store suggestion;
	private final View view;

	private final Class activityClass;
	SuggestDialogRunnable(Store s, View v) {
		suggestion = s;
		view = v;
		activityClass = null;
	}
	@Override public final void run() {		
		if (activityClass == null || Analytics.currentActivity.getClass() == activityClass) { // skip if the current activity is not the expected one
			if (suggestion != null) {
				// The format string receives the store name as its only argument.
				String message = String.format(Analytics.currentActivity.getApplicationContext()
						.getResources().getString(R.string.suggest_approach), 
						suggestion.getName());
				AlertDialog.Builder builder = new AlertDialog.Builder(Analytics.currentActivity);

				//set inner view to alertdialog (contains a textfield and the imageview)
				if (view != null) {
					TextView info = (TextView) view.findViewById(R.id.infoText);
					info.setText(message);
					builder.setView(view);
				} else {
					builder.setMessage(message);
				}

				builder.setPositiveButton(Analytics.currentActivity.getApplicationContext().getResources()
						.getString(R.string.suggest_YES), new SuggestYesListener(suggestion))
						.setNegativeButton(Analytics.currentActivity.getApplicationContext().getResources()
								.getString(R.string.suggest_NO), new SuggestNoListener());

				AlertDialog dialog = builder.create();
				try {
					dialog.show();
					// Tracked only after show() succeeds; a BadTokenException skips the event too.
					Analytics.trackEvent(Analytics.currentActivity.getApplicationContext(), "AndroidUI", "AutoStoreSuggestDialog", "Shown", null);

				} catch (WindowManager.BadTokenException e) {
					// the activity's window is no longer valid
				}
			}
		}
	}
}
