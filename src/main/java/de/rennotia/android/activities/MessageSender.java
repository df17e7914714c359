/*
 * Posts the text typed into the message input as a reply to the current rating. The outcome goes
 * to activity.sendHandler as a what code: 1 for empty input, 2 for success with the sent message
 * as obj, and 12 for any exception. Empty input is never sent. The request carries the stored
 * access token and the locale and time-zone parameters in its query string.
 */
package de.rennotia.android.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.widget.EditText;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import de.rennotia.android.R;
import de.rennotia.android.services.FeedbackApi;
import unnamed.Analytics;
import unnamed.Attachment;

final class MessageSender implements Runnable {
	final MessageListActivity activity;

	MessageSender(MessageListActivity messageListActivity) {
		activity = messageListActivity;
	}

	/**
	 * Versucht die erstellte Nachricht an den Server zu senden.
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	public final void run() {
		try {
			final EditText messageInput = (EditText) activity.findViewById(R.id.messageinput);
			final String messageText = messageInput.getText().toString();

			// Empty input is rejected here, before any network call is made.
			if (messageText == null || messageText.equals("")) {
				Message sendingFailedMessage = activity.sendHandler.obtainMessage();
				sendingFailedMessage.what = 1;
				activity.sendHandler.sendMessage(sendingFailedMessage);
			} else {
				JSONObject messageSend = new JSONObject();
				messageSend.put("Text", messageText);
				messageSend.put("RatingId", activity.rating.ratingId);

				// A missing token falls back to an empty string, and the request is still sent.
				SharedPreferences settings = activity.getSharedPreferences("MobileFeedback_SharedPreferences", Context.MODE_PRIVATE);
				String key = settings.getString("AccessToken", "");

				URL url = new URL(Analytics.getBaseUrl() + "/messages?AccessToken=" + key + "&" + FeedbackApi.localeParam() + "&" + FeedbackApi.timeZoneParam());
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();

				connection.setDoOutput(true);
				connection.setRequestMethod("POST");

				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				// The whole JSON body travels as one form field named raw, URL-encoded as UTF-8.
				nameValuePairs.add(new BasicNameValuePair("raw", messageSend.toString()));

				UrlEncodedFormEntity data = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

				OutputStream os = connection.getOutputStream();
				// The stream is closed in finally even when the write fails; an error on close is
				// swallowed, so any write error is the one that reaches the catch.
				try {
					data.writeTo(os);
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException ex) {
						}
					}
				}

				// Opening the input stream completes the exchange; an HTTP error status throws
				// here and ends in code 12.
				connection.getInputStream().close();

				// The sent text is wrapped for local display, with the send time as its
				// timestamp.
				Attachment message = new Attachment();
				message.text = messageText;
				message.hasSender = false;
				// The pattern gives local time to the second, with no time zone.
				message.timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

				Message sendingSuccededMessage = activity.sendHandler.obtainMessage();
				sendingSuccededMessage.what = 2;
				sendingSuccededMessage.obj = message;
				activity.sendHandler.sendMessage(sendingSuccededMessage);
			}
		} catch (Exception e) {
			Message sendingFailedMessage = activity.sendHandler.obtainMessage();
			sendingFailedMessage.what = 12;
			activity.sendHandler.sendMessage(sendingFailedMessage);
		}
	}
}
