/*
 * Item click listener for the message list whose onItemClick is empty, so tapping a message row
 * has no effect.
 */
package de.rennotia.android.activities;

import android.view.View;
import android.widget.AdapterView;

final class MessageListItemClickListener implements AdapterView.OnItemClickListener {
	
	final MessageListActivity activity;
	
	MessageListItemClickListener(MessageListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
}
