/*
 * Starts sending a message: disables the clicked send button so it cannot be pressed again, shows
 * the sending status and calls submitMessage; MessageListHandler enables the button again when any
 * result arrives.
 */
package de.rennotia.android.activities;

import android.view.View;

import de.rennotia.android.R;

final class MessageSendClickListener implements View.OnClickListener {
	
	final MessageListActivity activity;
	
	MessageSendClickListener(MessageListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
    	view.setEnabled(false);
    	
    	activity.showStatus(activity.getString(R.string.messageSending));

        activity.submitMessage();
	}
};
