/*
 * Registers the app through FeedbackApi on a background thread and reports the outcome to the
 * given Handler. doInBackground keeps the returned store in a field, and onPostExecute reads that
 * field later on the main thread.
 */
package de.rennotia.android.services;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import de.rennotia.android.activities.BaseActivity;

import unnamed.Store;

/** Lädt im Hintergrund einen Store und übermittelt das Ergebnis an den Handler
 */
public final class LoadStoreTask extends AsyncTask {
    private Handler handler;
    private BaseActivity activity;
    private Store store;

    public LoadStoreTask(BaseActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return fetchStore();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Sent on every run. A what-0 message carries the store under "suggStore" when one
        // arrived. After a failure it follows the what-1 message and carries no data.
        Message msg = handler.obtainMessage();

        if (store != null) {
            Bundle b = new Bundle();
            b.putSerializable("suggStore", store);
            msg.setData(b);
        }

        msg.what = 0;
        handler.sendMessage(msg);
    }

    private Void fetchStore() {
        FeedbackApi feedbackApi = new FeedbackApi();

        try {
            store = feedbackApi.registerApp(activity);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessage(msg);
        }

        return null;
    }

}
