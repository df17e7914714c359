/*
 * Switches MessageListActivity to its empty state: hides the progress view if present, shows the
 * long no-messages text in the status view and hides the list. It touches views, so it has to run
 * on the UI thread.
 */
package de.rennotia.android.activities;

import android.view.View;
import android.widget.TextView;

import de.rennotia.android.R;

final class MessageListHideViewsRunnable implements Runnable {
	final MessageListActivity activity;
	
	MessageListHideViewsRunnable(MessageListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		View progressIndicator = activity.findViewById(R.id.progressView);
		if(progressIndicator != null) {
			progressIndicator.setVisibility(View.GONE);
		}

		TextView statusText = (TextView)activity.findViewById(R.id.statusText);
		if(statusText != null) {
			statusText.setText(activity.getString(R.string.no_messages_long));
		}
		activity.listView.setVisibility(View.GONE); 			
	}
}
