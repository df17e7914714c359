/*
 * Runs FeedbackApi.fetchStatus off the UI thread, then on the UI thread offers the suggested store
 * and stores the unread message count. A null status changes nothing.
 */
package unnamed;

import android.os.AsyncTask;

import de.rennotia.android.activities.BaseActivity;
import de.rennotia.android.activities.MainDashboardActivity;
import de.rennotia.android.services.FeedbackApi;

final class FetchConfigTask extends AsyncTask<Void, Void, IndexedItem> {
	BaseActivity activity;
	public FetchConfigTask(BaseActivity activity) {
		this.activity = activity;
	}
	@Override
	protected final IndexedItem doInBackground(Void... params) {
		return FeedbackApi.fetchStatus(activity);
	}
	@Override
	protected final void onPostExecute(IndexedItem status) {
		if (status != null && status.suggestedStore != null) {
			// Both flags must permit it; clearing suggestAllowed first stops a later task in the
			// same session from showing a second dialog.
			if (Analytics.suggestBlocked == false &&
					Analytics.suggestAllowed) {
				Analytics.suggestAllowed = false;
				Analytics.showStoreSuggestion(status.suggestedStore);
			} 
		} 
		if (status != null) {
			// The status's unread message count is stored.
			Analytics.setUnreadMessages(Analytics.getAppContext(), status.unreadMessages);
			if (activity instanceof MainDashboardActivity) {
				((MainDashboardActivity) activity).showUnreadMessages();
			}
		}
	}
}
