/*
 * Lists the user's ratings. The load runs through startBackgroundTask into loadData, which
 * fetches the ratings into the static ratings list; onLoadComplete shows them, or
 * RatingListEmptyUpdater the hint when there are none. A failed load offers a retry dialog, and
 * onResult loads again. A tapped rating opens its messages through RatingItemClickListener.
 */
package de.rennotia.android.activities;

import android.accounts.NetworkErrorException;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import de.rennotia.android.R;
import de.rennotia.android.services.FeedbackApi;
import unnamed.RatingAdapter;

public class RatingListActivity extends BaseActivity implements ResultCallback {

	/** The loaded ratings (Message2); RatingItemClickListener reads them by list position. */
	static ArrayList ratings;

	/** Shown while the ratings load. */
	View loadingView;

	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initLayout(R.layout.rating_list, savedInstanceState);

		loadingView = findViewById(R.id.loadingView);
		listView = (ListView) findViewById(R.id.ratingList);
		listView.setOnItemClickListener(new RatingItemClickListener(this));

		startBackgroundTask();
	}

	/**
	 * Loads the ratings; runs on the BackgroundWorker thread.
	 */
	@Override
	protected final void loadData() throws NetworkErrorException {
		try {
			ratings = FeedbackApi.fetchRatings(this);
		} catch (Exception e) {
			throw new NetworkErrorException(e.getMessage());
		}
		if (ratings.isEmpty()) {
			runOnUiThread(new RatingListEmptyUpdater(this));
		}
	}

	@Override
	protected final void onLoadComplete() {
		listView.setAdapter(new RatingAdapter(this, ratings));
		loadingView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A rating opened from here has its unread count cleared; show that on return.
		if (listView.getAdapter() != null) {
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Retry of the failed load.
	 */
	@Override
	public void onResult(final Object value) {
		startBackgroundTask();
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
