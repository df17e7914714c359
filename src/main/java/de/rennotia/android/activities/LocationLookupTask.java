/*
 * Loads nearby stores for one location off the main thread and publishes them to
 * StoreListActivity's static fields. doInBackground creates a FeedbackApi and searches; a failure
 * becomes an ERROR batch instead of an exception. onPostExecute runs on the main thread and, under
 * the Analytics class lock that StoreListActivity.onStart also takes, stores batch, location and
 * service before sending the loaded broadcast.
 */
package de.rennotia.android.activities;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;

import java.util.Objects;

import de.rennotia.android.services.FeedbackApi;
import de.rennotia.android.services.ResultBatch;
import de.rennotia.android.services.SearchStatus;

import unnamed.Analytics;

public final class LocationLookupTask extends AsyncTask {
	Location location;
	
	/**
	 * Set on the background thread and read in onPostExecute, which runs after doInBackground
	 * returns.
	 */
	FeedbackApi service;
	
	final MainDashboardActivity activity;
	
	@Override
	protected final Object doInBackground(Object... params) {		
		return loadStoreList();
	}

	@Override
	protected final void onPostExecute(Object result) {
		ResultBatch batch = (ResultBatch)result;
		
		synchronized(Analytics.class) {
			StoreListActivity.currentStoreList = batch;
			StoreListActivity.lastLocation = location;
			StoreListActivity.storeService = service;
			
			Intent broadcast = new Intent("de.rennotia.android.ACTION_STORE_LIST_LOADED");
			// Sent on the application context, so any registered ListReceiver gets it.
			activity.getApplication().sendBroadcast(broadcast);
		}
	}

	public LocationLookupTask(MainDashboardActivity activity,
			Location location) {
		this.activity = activity;
		this.location = location;
	}
	
	private ResultBatch loadStoreList() {
		StoreListActivity.currentStoreList = null;
		ResultBatch batch;
		
		service = new FeedbackApi();
		
		try {
			batch = service.searchNearby(activity.activity, location, null);
		} catch (Exception e) {
			// An ERROR batch still leaves a non-null list; when a location is known, its status
			// makes the store list's refresh re-fetch instead of reloading.
			batch = new ResultBatch(Objects.requireNonNull(service));
    		batch.status = SearchStatus.ERROR;
		}
		
		return batch;
	}
}
