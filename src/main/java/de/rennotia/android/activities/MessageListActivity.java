/*
 * Shows the messages of one rating (extra "Rating", a Message2) and sends new ones. The load runs
 * through startBackgroundTask into loadData, which fetches the messages of the rating's id
 * (ratingId); onLoadComplete shows them, or MessageListHideViewsRunnable the empty state. The send
 * button starts MessageSender on its own thread, which reports to sendHandler (MessageListHandler).
 * The retry dialog loads again after a failed load (no data) and sends again after a failed send.
 */
package de.rennotia.android.activities;

import android.accounts.NetworkErrorException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import de.rennotia.android.R;
import de.rennotia.android.services.FeedbackApi;
import unnamed.Attachment;
import unnamed.Message2;
import unnamed.MessageAdapter;

public class MessageListActivity extends BaseActivity implements ResultCallback {

	/** The rating whose messages are shown; its id is ratingId. */
	Message2 rating;

	/** The shown messages; a sent one is added by MessageListHandler. */
	ArrayList<Attachment> messages = new ArrayList<Attachment>();

	ListView listView;

	/** Receives the results of MessageSender. */
	final Handler sendHandler = new Handler(new MessageListHandler(this));

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initLayout(R.layout.message_list, savedInstanceState);

		rating = (Message2) getIntent().getSerializableExtra("Rating");
		if (rating == null) {
			// A push about a new message names no rating: let the user pick it from the ratings.
			startActivity(new Intent(this, RatingListActivity.class));
			finish();
			return;
		}

		listView = (ListView) findViewById(R.id.messageList);
		listView.setOnItemClickListener(new MessageListItemClickListener(this));
		// The status text stands in for the list while it has no messages.
		listView.setEmptyView(findViewById(R.id.statusText));
		findViewById(R.id.sendMessage).setOnClickListener(new MessageSendClickListener(this));

		startBackgroundTask();
	}

	/**
	 * Loads the messages; runs on the BackgroundWorker thread.
	 */
	@Override
	protected final void loadData() throws NetworkErrorException {
		try {
			messages = FeedbackApi.fetchMessages(this, String.valueOf(rating.ratingId));
		} catch (Exception e) {
			throw new NetworkErrorException(e.getMessage());
		}
		if (messages.isEmpty()) {
			runOnUiThread(new MessageListHideViewsRunnable(this));
		}
	}

	@Override
	protected final void onLoadComplete() {
		if (messages.isEmpty()) {
			return;
		}
		listView.setAdapter(new MessageAdapter(this, messages));
		listView.setSelection(messages.size() - 1);
		findViewById(R.id.progressView).setVisibility(View.GONE);
	}

	/**
	 * Shows a short status, such as that a message is being sent.
	 */
	final void showStatus(String status) {
		Toast.makeText(this, status, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sends the typed message on its own thread.
	 */
	final void submitMessage() {
		new Thread(new MessageSender(this)).start();
	}

	/**
	 * Retry from the error dialog: a failed send passes a value and is sent again, a failed load
	 * passes none and loads again.
	 */
	@Override
	public void onResult(final Object value) {
		if (value == null) {
			startBackgroundTask();
		} else {
			submitMessage();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}
}
