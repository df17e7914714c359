/*
 * Uploads queued feedback on a background thread. It reads the saved access token, then drains
 * PipelinedFeedbackDb one JSON entry at a time through FeedbackApi.postRating until polling
 * returns null. Any exception ends the drain and schedules a retry timer, and
 * FeedbackApi.onUploadFinished runs in every case.
 */
package de.rennotia.android.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

import unnamed.PipelinedFeedbackDb;

final class UploadFeedbackTask extends AsyncTask {

    private Context context;

    @Override
    protected final Object doInBackground(Object... params) {
        return uploadPending();
    }

    public UploadFeedbackTask(Context c) {
        this.context = c;
    }

    private Void uploadPending() {
        SharedPreferences prefs = context.getSharedPreferences(
                "MobileFeedback_SharedPreferences",
                Context.MODE_PRIVATE);
        // A missing token is sent as an empty string.
        String access_token = prefs.getString("AccessToken", "");

        PipelinedFeedbackDb feedbackDb = new PipelinedFeedbackDb(context);
        try {
            String json = feedbackDb.pollFeedback(false);
            // The first poll passes false, and each later poll passes true; a later poll is made
            // only after a post has returned.
            while (json != null) {
                FeedbackApi.postRating(context, json, null, access_token);
                json = feedbackDb.pollFeedback(true);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            FeedbackApi.scheduleFeedbackTimer(context);
        } catch (IOException e) {
            e.printStackTrace();
            FeedbackApi.scheduleFeedbackTimer(context);
        } catch (Exception e) {
            FeedbackApi.scheduleFeedbackTimer(context);
        } finally {
            FeedbackApi.onUploadFinished();
        }
        return null;
    }

}
