/*
 * Uploads a push registration token to the server in the background and remembers it locally once
 * the server accepts it. The token is wrapped in JSON with the stored access token, form-encoded
 * as one "raw" field, and sent with PUT to the "/apps/" path of the base URL. On HTTP 200 the
 * token is saved under PushNotificationHelper's key so it is not sent again. Any exception is
 * printed and yields null, and onPostExecute logs only non-null responses.
 */
package de.rennotia.android.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;

public final class NotificationTokenUploader extends  AsyncTask<String, Void, String> {
	private Context context;
	
	@Override
	protected final String doInBackground(final String... params) {
		// params[0] must be the token. Called with no arguments, the index error is caught by the
		// final catch and null is returned.
		return sendTokenToServer(params);
	}
	
	@Override
	protected final void onPostExecute(final String response) {
		if (response != null) {
			Analytics.logDebug();
		}
	}
	
	public NotificationTokenUploader(Context context) {
		this.context = context;
	}
	
	private String sendTokenToServer(String... params) {
		SharedPreferences pref = context.getSharedPreferences("MobileFeedback_SharedPreferences", Context.MODE_PRIVATE);		
		
		JSONObject json = new JSONObject();
		try {
			// When no access token is stored, an empty string is sent.
			json.put("AccessToken", pref.getString("AccessToken", ""));
			json.put("NotificationToken", params[0]);
			json.put("NotificationIDType", "GCM");
			
			HttpURLConnection conn = (HttpURLConnection) new URL(Analytics.getBaseUrl() + "/apps/").openConnection();   
			conn.setDoOutput(true);
			conn.setRequestMethod("PUT");
            
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
	        // The request body is therefore raw= followed by the percent-encoded JSON text.
	        postData.add(new BasicNameValuePair("raw", json.toString()));		    
	    	
	    	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postData, "UTF-8");
	    	OutputStream outputstream = conn.getOutputStream();
			try {
				entity.writeTo(outputstream);
			} finally {
				if (outputstream != null) {
					try {
						outputstream.close();
					} catch (IOException e) {}
				}
			}
	    	
			// HttpURLConnection throws IOException from getInputStream for status 400 or above, so
			// such replies end in a catch and return null before the status is checked.
			String responseContent = FeedbackApi.readStream(conn.getInputStream());
			
			if (conn.getResponseCode() == 200) {
				SharedPreferences.Editor ed = pref.edit();
				// The token is stored only on 200. handleRegistrationIntent cleared this key
				// before starting the upload, so until an upload succeeds the next registration
				// intent uploads again.
				ed.putString(PushNotificationHelper.notificationIdKey, params[0]);
				ed.commit();
			}
			return responseContent;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch  (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
