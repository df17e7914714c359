/*
 * Wraps the feedback backend's HTTP endpoints: registering the install, reading status, ratings,
 * messages, coupons and store details, searching stores page by page, and posting ratings with an
 * optional photo. Most GET requests go through fetchUrl and readStream, with locale and time-zone
 * query parameters, and carry the access token that registerApp saves in the
 * "MobileFeedback_SharedPreferences" store. Instance fields tie a search together: searchNearby
 * stores the name and coordinates, parseStores stores the next-page token, and searchStores uses
 * both for later pages. The static flags registering and syncing guard registration and
 * pending-feedback uploads against being started again while one is running.
 */
package de.rennotia.android.services;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import com.crittercism.app.Crittercism;

import de.rennotia.android.R;
import de.rennotia.android.activities.BaseActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.Attachment;
import unnamed.Choice;
import unnamed.Comparison;
import unnamed.Condition;
import unnamed.DisplayRule;
import unnamed.FormItem;
import unnamed.FormSection;
import unnamed.IndexedItem;
import unnamed.Message2;
import unnamed.PipelinedFeedbackDb;
import unnamed.SerializableRecord;
import unnamed.Store;
import unnamed.TimedCode;
import unnamed.ViewMode;

public final class FeedbackApi implements Serializable {
	/**
	 * Set by parseStores from NextPageToken, and null when the reply has none; requestStores sends
	 * nothing while it is null, so null ends paging.
	 */
	private String nextPageToken;
	/**
	 * Trimmed search name from searchNearby, URL-encoded again for each later page request.
	 */
	private String searchName;
	/**
	 * Coordinates of the last searchNearby as strings; lat/lon are sent only when both this and
	 * longitude are non-null.
	 */
	private String latitude;
	private String longitude;
	/**
	 * True when searchNearby got a non-empty trimmed name; an empty result is then reported as
	 * EMPTY_SEARCH instead of NO_RESULT.
	 */
	private boolean searchActive = false;
	/**
	 * Transient, so it is null after deserialization until searchStores, searchNearby or
	 * loadStoreDetails sets it again; requestStores returns null while it is null.
	 */
	private transient BaseActivity activity;
	/**
	 * Wall-clock millis of the last store request; the initial 0 means the first page request
	 * never waits.
	 */
	private long lastRequestTime = 0;
	/**
	 * True from the moment sendPendingFeedback starts an upload until onUploadFinished resets it.
	 */
	static boolean syncing;
	private static boolean registering = false;

	/**
	 * Returns "tz=" plus the URL-encoded default zone ID, e.g. "tz=Europe%2FBerlin". On an
	 * encoding failure it returns "", and callers then join an empty parameter with "&".
	 */
	public static String timeZoneParam() {
		String timezone = "";
		try {
			timezone = "tz=" + URLEncoder.encode(TimeZone.getDefault().getID(), "utf-8");
		} catch (UnsupportedEncodingException ex) {
		}

		return timezone;
	}

	/**
	 * Same pattern as timeZoneParam, e.g. "locale=de_DE" for a German locale.
	 */
	public static String localeParam() {
		String locale = "";
		try {
			locale = "locale=" + URLEncoder.encode(Locale.getDefault().toString(), "utf-8");
		} catch (UnsupportedEncodingException ex) {
		}

		return locale;
	}

	/**
	 * Sends the ids of the given coupons as InvalidatedCoupons, together with the stored access
	 * token, by a PUT to /apps/. Returns false on any exception, which includes an error status
	 * reported when the response stream is opened, and true once that stream opens.
	 */
	public static boolean sendInvalidatedCoupons(Context context, TimedCode[] coupons) {
		try {
			JSONObject json = new JSONObject();
			JSONArray couponArray = new JSONArray();

			for (TimedCode coupon : coupons) {
				// remaining holds the coupon Id, as fetchCoupons fills it.
				couponArray.put(coupon.remaining);
			}
			SharedPreferences preferences = context.getSharedPreferences("MobileFeedback_SharedPreferences",
					Context.MODE_PRIVATE);
			// Empty when the app has never registered; the request is still sent.
			String accessToken = preferences.getString("AccessToken", "");
			json.put("AccessToken", accessToken);
			json.put("InvalidatedCoupons", couponArray);

			// connection setup
			URL url = new URL(Analytics.getBaseUrl() + "/apps/?" + localeParam() + "&" + timeZoneParam());
			HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
			urlconn.setDoOutput(true);
			urlconn.setRequestMethod("PUT");

			// Add parameters
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("raw", json.toString()));

			// The whole JSON travels as a single url-encoded form field, e.g.
			// raw=%7B%22AccessToken%22...
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");

			// send request
			OutputStream stream = urlconn.getOutputStream();
			entity.writeTo(stream);
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ex) {
				}
			}

			// read response
			InputStream inputStream = urlconn.getInputStream();
			inputStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * With no stored token and no registration running, it POSTs device and app data to
	 * /apps/create/, saves the returned token and versionCode, and returns the suggested store if
	 * the reply has a StoreId. With a token, and a saved versionCode that differs from the
	 * installed one, it PUTs the new version name. Returns null in every other case. Errors
	 * outside the update branch reset registering and are rethrown unchecked, which skips push
	 * registration.
	 */
	public static Store registerApp(BaseActivity activity) {
		Store entry = null;
		SharedPreferences preferences = activity.getSharedPreferences("MobileFeedback_SharedPreferences",
				Context.MODE_PRIVATE);
		// -1 when nothing was saved, so a registered install with no saved code takes the update
		// branch.
		int registeredVersion = preferences.getInt("RegisteredAppVersion", -1);
		try {
			PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

			if (preferences.getString("AccessToken", "").equals("") && !registering) {
				// Set before any network work and cleared after success or in the outer catch, so
				// a second call meanwhile does not POST to /apps/create/ again.
				registering = true;

				String requestUrl = Analytics.getBaseUrl() + "/apps/create/?" + localeParam() + "&" + timeZoneParam();
				// collect data
				String deviceName = android.os.Build.MODEL;
				int deviceNum = android.os.Build.VERSION.SDK_INT;
				String versionName = pi.versionName;

				// JSON
				JSONObject device = new JSONObject();
				device.put("Type", deviceName);
				device.put("Version", deviceNum);
				device.put("OS", "Android OS");
				JSONObject json = new JSONObject();
				json.put("Version", versionName);
				json.put("Device", device);
				json.put("Type", activity.getString(R.string.myappdirekt_app));
				String transferToken = preferences.getString("TransferToken", "");
				// The transfer token is added only when a non-empty one was saved.
				if (!transferToken.equals("")) {
					json.put("TransferToken", transferToken);
				}
				String message = json.toString();

				// connection setup
				URL url = new URL(requestUrl);
				HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
				urlconn.setDoOutput(true);
				urlconn.setDoInput(true);
				urlconn.setRequestMethod("POST");

				// Add parameters
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("raw", message));

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");

				// send request
				OutputStream stream = urlconn.getOutputStream();
				entity.writeTo(stream);
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException ex) {
					}
				}

				// read response
				InputStream inputStream = urlconn.getInputStream();
				String result = FeedbackApi.readStream(inputStream);
				inputStream.close();

				JSONObject jobj = new JSONObject(result);
				// getString throws when AccessToken is missing, and the outer catch then rethrows
				// it.
				String accessToken = jobj.getString("AccessToken");
				SharedPreferences.Editor editor = preferences.edit();
				// Saving the versionCode with the token means later calls take neither branch
				// until the installed versionCode changes.
				editor.putInt("RegisteredAppVersion", pi.versionCode);
				editor.putString("AccessToken", accessToken);
				editor.commit();
				// Uses the token as the user name in crash reports.
				Crittercism.setUsername(accessToken);
				Analytics.notifyBackupManager();

				// A missing StoreId and a JSON null both leave entry null.
				if (!jobj.isNull("StoreId")) {
					entry = new Store(activity.getApplicationContext());
					entry.setName(jobj.getString("StoreName"));
					entry.storeId = jobj.getString("StoreId");
				}

				registering = false;
			} else if (registeredVersion != pi.versionCode) {
				JSONObject json = new JSONObject();

				try {
					PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
					SharedPreferences pref = activity.getSharedPreferences("MobileFeedback_SharedPreferences",
							Context.MODE_PRIVATE);
					String accessToken = pref.getString("AccessToken", "");

					json.put("AccessToken", accessToken);
					json.put("Version", pInfo.versionName);

					// connection setup
					URL url = new URL(Analytics.getBaseUrl() + "/apps/?" + localeParam() + "&" + timeZoneParam());
					HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
					urlconn.setDoOutput(true);
					urlconn.setRequestMethod("PUT");

					// Add parameters
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("raw", json.toString()));

					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");

					// send request
					OutputStream stream = urlconn.getOutputStream();
					entity.writeTo(stream);
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException ex) {
						}
					}

					// read response
					InputStream inputStream = urlconn.getInputStream();
					inputStream.close();

					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("RegisteredAppVersion", pInfo.versionCode);
					editor.commit();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			registering = false;
			// sneakyThrow lets checked exceptions such as IOException or JSONException escape
			// although the method declares none.
			throw FeedbackApi.<RuntimeException>sneakyThrow(e);
		}

		// Reached after either branch or neither, but not after an exception in the outer try.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			PushNotificationHelper.register(activity, activity.getApplicationContext());
		}

		return entry;
	}

	private static String getAccessToken(BaseActivity activity) {
		SharedPreferences pref = activity.getSharedPreferences("MobileFeedback_SharedPreferences",
				Context.MODE_PRIVATE);
		// Falls back to "noToken", not the "" default used elsewhere, so unregistered installs
		// send that literal to the GET endpoints.
		return pref.getString("AccessToken", "noToken");
	}

	/**
	 * Performs a GET with a vendor JSON Accept header and returns the body text. The connection is
	 * disconnected in finally even when reading fails. IOException, including an error status
	 * raised by getInputStream, reaches the caller.
	 */
	private static String fetchUrl(String requestUrl) throws IOException {
		URL url = new URL(requestUrl);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.addRequestProperty("Accept", "application/vnd.de.honestly.api.v6+json");

		String result = null;
		try {
			InputStream inputStream = connection.getInputStream();
			result = FeedbackApi.readStream(inputStream);
		} finally {
			connection.disconnect();
		}

		return result;
	}

	/**
	 * Decodes UTF-8 line by line and appends "\n" after each line, so "a\r\nb" comes back as
	 * "a\nb\n". The stream is not closed here; callers close it or disconnect.
	 */
	public static String readStream(InputStream is) {
		BufferedReader in = null;
		StringBuilder total = null;
		String currentLine;

		try {
			in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			total = new StringBuilder();

			while ((currentLine = in.readLine()) != null) {
				total.append(currentLine + "\n");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// After an IOException part way through, the text read so far is returned; null is
		// returned only if the reader could not be created.
		return total != null ? total.toString() : null;
	}

	/**
	 * The method returns null on any failure. The store is filled only when both StoreName and
	 * StoreId are non-null. unreadMessages carries the unread message count.
	 */
	public static IndexedItem fetchStatus(BaseActivity activity) {
		IndexedItem result = null;
		Store entry;
		String requestUrl = Analytics.getBaseUrl() + "/apps/status?AccessToken=" + getAccessToken(activity) + "&"
				+ localeParam() + "&" + timeZoneParam();

		try {
			String resultJson = FeedbackApi.fetchUrl(requestUrl);
			JSONObject jobj = new JSONObject(resultJson);
			entry = null;
			if (!jobj.isNull("StoreName") && !jobj.isNull("StoreId")) {
				entry = new Store(activity.getApplicationContext());
				entry.storeId = jobj.getString("StoreId");
				entry.setName(jobj.getString("StoreName"));
				entry.storeImageUrl = jobj.optString("StoreImageUrl");
			}
			result = new IndexedItem();
			result.suggestedStore = entry;
			// getInt throws when NumberUnreadMessages is missing, and the catch then returns null
			// even though a store was already parsed.
			result.unreadMessages = jobj.getInt("NumberUnreadMessages");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Maps the /ratings array to Message2 objects. Optional fields are set only when present and
	 * non-null, while a missing Id, Store or Store.Name throws JSONException out of the method,
	 * discarding the ratings parsed so far.
	 */
	public static ArrayList fetchRatings(BaseActivity activity) throws IOException, JSONException {
		String localeParam = localeParam();
		String timezoneParam = timeZoneParam();
		String requestUrl = Analytics.getBaseUrl() + "/ratings?AccessToken=" + getAccessToken(activity) + "&"
				+ localeParam + "&" + timezoneParam;
		String result = FeedbackApi.fetchUrl(requestUrl);
		JSONArray jsonRatings = new JSONArray(result);
		ArrayList ratings = new ArrayList();

		for (int i = 0; i < jsonRatings.length(); ++i) {
			Message2 feedback = new Message2();
			JSONObject jobj = jsonRatings.getJSONObject(i);

			feedback.ratingId = jobj.getInt("Id");
			if (!jobj.isNull("Value")) {
				feedback.ratingValue = jobj.getInt("Value");
			}

			if (!jobj.isNull("DeclaredTimestamp")) {
				feedback.declaredTimestamp = jobj.getString("DeclaredTimestamp");
			}

			if (!jobj.isNull("CreatedTimestamp")) {
				feedback.createdTimestamp = jobj.getString("CreatedTimestamp");
			}

			if (!jobj.isNull("Text")) {
				feedback.comment = jobj.getString("Text");
			}

			if (!jobj.isNull("NumberUnreadMessages")) {
				feedback.unreadCount = jobj.getInt("NumberUnreadMessages");
			}

			// A missing Status gives 10; optString below gives "" for a missing StatusMessage.
			feedback.setStatus(jobj.optInt("Status", 10));
			feedback.text = jobj.optString("StatusMessage"); 

			JSONObject store = jobj.getJSONObject("Store");
			feedback.storeName = store.getString("Name");
			// A rating without a store Id gets a null storeId.
			feedback.storeId = store.optString("Id", null);
			ratings.add(feedback);
		}

		return ratings;
	}

	/**
	 * ratingId is inserted into the query without encoding. A missing Text throws out of the
	 * method, while CouponDescription defaults to "".
	 */
	public static ArrayList fetchMessages(BaseActivity activity, String ratingId) throws IOException, JSONException {
		String requestUrl = Analytics.getBaseUrl() + "/messages?RatingId=" + ratingId + "&AccessToken="
				+ getAccessToken(activity) + "&" + localeParam() + "&" + timeZoneParam();
		String resultJson = FeedbackApi.fetchUrl(requestUrl);
		JSONArray jsonMessages = new JSONArray(resultJson);
		ArrayList messages = new ArrayList();

		for (int i = 0; i < jsonMessages.length(); ++i) {
			Attachment message = new Attachment();
			JSONObject jobj = jsonMessages.getJSONObject(i);
			message.text = jobj.getString("Text");
			message.couponDescription = jobj.optString("CouponDescription");

			// Failures in the sender or the timestamp are caught per message, so the message is
			// still added with the fields set before the failure; a User without Lastname keeps
			// Firstname, but hasSender stays false.
			try {
				if (!jobj.isNull("User")) {
					JSONObject senderObj = jobj.getJSONObject("User");
					message.senderFirstname = senderObj.getString("Firstname");
					message.senderLastname = senderObj.getString("Lastname");
					message.hasSender = true;
				}

				message.timestamp = jobj.getString("TimestampCreated");
			} catch (Exception e) {
				e.printStackTrace();
			}

			messages.add(message);
		}

		return messages;
	}

	/**
	 * Fetches the next page of the last searchNearby. Returns null when no page is left, when the
	 * activity is unset or when the request fails. Unlike searchNearby, the status and searchName
	 * that parseStores leaves are not changed.
	 */
	public final ResultBatch searchStores(BaseActivity activity) {
		this.activity = activity;

		return this.requestStores();
	}

	private ResultBatch requestStores() {
		ResultBatch result = null;

		if (this.activity != null && this.nextPageToken != null) {
			try {
				String requestUrl = Analytics.getBaseUrl() + "/stores?&igs=1&" + localeParam() + "&" + timeZoneParam()
						+ "&MaxWidth=" + Analytics.getDisplayWidth(this.activity) + "&npt=" + this.nextPageToken
						+ "&name=" + URLEncoder.encode(this.searchName, "UTF-8");

				if (this.latitude != null && this.longitude != null) {
					requestUrl += "&lat=" + this.latitude + "&lon=" + this.longitude;
				}

				// simple rate limiting for next page request to 1.5s
				long remainingWait = (this.lastRequestTime + 1500) - System.currentTimeMillis();
				if (remainingWait > 0) {
					Thread.sleep(remainingWait);
				}
				// Taken before the fetch, so the next wait counts from the start of this request.
				this.lastRequestTime = System.currentTimeMillis();

				String jsonResult = FeedbackApi.fetchUrl(requestUrl);
				result = this.parseStores(jsonResult);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Starts a new search. It tries registration and ignores its errors, keeps the name and
	 * coordinates for later pages, requests the first 15 results and sets the status. IOException
	 * from the fetch reaches the caller.
	 */
	public final ResultBatch searchNearby(BaseActivity activity, Location location, String name) throws IOException {
		this.activity = activity;

		try {
			FeedbackApi.registerApp(activity);
		} catch (Exception ex) {
		}

		ResultBatch failResult = new ResultBatch(this);
		failResult.status = SearchStatus.ERROR;

		// A null name becomes "", so searchActive is then false.
		this.searchName = name != null ? name.trim() : "";
		this.searchActive = this.searchName != null && !this.searchName.equals("");

		String latitude = null;
		String longitude = null;
		// Without a location it sends acc=0; with one, the accuracy is rounded, e.g. 12.6 m gives
		// acc=13.
		float accuracy = 0;
		if (location != null) {
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
			accuracy = location.getAccuracy();
		}

		this.latitude = latitude;
		this.longitude = longitude;

		ResultBatch result = null;

		// Make request to backend
		try {
			String requestUrl = Analytics.getBaseUrl() + "/stores?acc=" + Math.round(accuracy)
					+ "&limit=15&start=0&name=" + URLEncoder.encode(this.searchName, "UTF-8") + "&igs=1&"
					+ localeParam() + "&" + timeZoneParam() + "&MaxWidth=" + Analytics.getDisplayWidth(activity);

			if (this.latitude != null && this.longitude != null) {
				requestUrl += "&lat=" + this.latitude + "&lon=" + this.longitude;
			}

			String accessToken = Analytics.getAccessToken(activity);
			if (accessToken != null) {
				requestUrl += "&AccessToken=" + accessToken;
			}

			// This checks the untrimmed name: "  " adds no distance=2 even though searchActive is
			// false.
			if (name == null || name.equals("")) {
				requestUrl += "&distance=2";
			}

			String resultJson = FeedbackApi.fetchUrl(requestUrl);
			Analytics.logDebug();
			// Recorded so a searchStores call right after this waits until 1.5 s have passed.
			lastRequestTime = System.currentTimeMillis();
			result = this.parseStores(resultJson);

			// Geofences are refreshed only for browse searches, using the stores flagged
			// premium.
			if ((name == null || name.equals("")) && result != null) {
				// Update your geofences
				ArrayList<Store> entriesWithGeofence = new ArrayList<Store>();

				for (Store entry : result.getItems()) {
					if (entry.premium) {
						entriesWithGeofence.add(entry);
					}
				}

				new GeofenceManager(activity.getApplicationContext()).addGeofences(entriesWithGeofence);
			}
		} catch (UnsupportedEncodingException exc) {
			exc.printStackTrace();
			return result;
		}

		// parseStores returns null on any parse error.
		if (result == null) {
			// searchName keeps the caller's untrimmed name.
			failResult.searchName = name;
			result = failResult;
		} else {
			// Example: 0 items with name "cafe" gives EMPTY_SEARCH; 0 items with no name gives
			// NO_RESULT; any item gives OK.
			if (result.items != null && result.items.size() > 0) {
				result.status = SearchStatus.OK;
			} else {
				if (searchActive == true) {
					result.status = SearchStatus.EMPTY_SEARCH;
				} else {
					result.status = SearchStatus.NO_RESULT;
				}
			}

			result.searchName = name;
		}

		return result;
	}

	/**
	 * Builds a ResultBatch from the Results array and, as a side effect, updates nextPageToken.
	 * One missing required field in any store makes it return null and drop the whole page. It
	 * needs this.activity to be set.
	 */
	private ResultBatch parseStores(String jsonData) {
		ResultBatch result;

		try {
			JSONObject rootObj = new JSONObject(jsonData);
			// Reading Results as a string and parsing it again accepts either a JSON array or a
			// string that holds array JSON.
			JSONArray resultArray = new JSONArray(rootObj.getString("Results"));
			int suggestionIndex = rootObj.optInt("SugStoreIndex", -1);
			int suggestionNum = -1;

			// Example: index 2 with 5 results reads the Id of results[2]; index -1 or 5 leaves
			// suggestionNum at -1.
			if (resultArray.length() > 0 && suggestionIndex >= 0 && suggestionIndex < resultArray.length()) {
				suggestionNum = resultArray.getJSONObject(suggestionIndex).getInt("Id");
			}

			ArrayList stores = new ArrayList();
			Location curLocation = null;

			if (this.latitude != null && this.longitude != null) {
				curLocation = new Location("");
				curLocation.setLatitude(Double.parseDouble(latitude));
				curLocation.setLongitude(Double.parseDouble(longitude));
			}

			result = new ResultBatch(this);
			result.status = SearchStatus.OK;
			Location location = new Location("");

			for (int i = 0; i < resultArray.length(); ++i) {
				Store store = new Store(activity.getApplicationContext());
				JSONObject jobj = resultArray.getJSONObject(i);
				store.setName(jobj.getString("Name"));
				store.storeId = jobj.getString("Id");
				store.storeImageUrl = jobj.optString("ImageUrl");
				store.longitude = jobj.getDouble("Longitude");
				store.latitude = jobj.getDouble("Latitude");
				location.setLatitude(store.latitude);
				location.setLongitude(store.longitude);

				store.getDistance();
				Analytics.logDebug();
				// Distance defaults to 0, and DistanceString is passed to setCategory, defaulting
				// to "".
				store.setDistance(jobj.optDouble("Distance", 0));
				store.setCategory(jobj.optString("DistanceString", ""));

				// Any non-zero IsPremium marks the store as premium. searchNearby uses this
				// flag to choose geofence targets.
				if (jobj.getInt("IsPremium") == 0) {
					store.premium = false;
				} else {
					store.premium = true;
				}

				// StreetAddress is required only for stores whose Id is "0".
				if (store.storeId.equals("0")) {
					store.street = jobj.getString("StreetAddress");
					store.setName(jobj.getString("Name"));
				}

				store.gplaceId = jobj.getString("GooglePlacesId");
				store.placeReference = jobj.optString("Reference");

				// getString returns the text "null" for a JSON null, which is turned into "" here.
				if (store.gplaceId.equals("null")) {
					store.gplaceId = "";
				}

				store.previewIconUrl = jobj.optString("PreviewImageUrl", null);
				stores.add(store);

				// A non-numeric Id throws NumberFormatException, which the outer catch turns into
				// a null result.
				if (suggestionNum == Integer.parseInt(store.storeId)) {
					result.suggestedStore = store;
				}
			}

			// A missing or null NextPageToken ends paging: the token is cleared and finished is
			// set, so the third setItems argument is false.
			if (!rootObj.has("NextPageToken") || rootObj.isNull("NextPageToken")) {
				this.nextPageToken = null;
				result.finished = true;
			} else {
				this.nextPageToken = rootObj.getString("NextPageToken");
			}

			result.setItems(stores, rootObj.optInt("SugNum"), !result.finished);

			JSONArray googleLink = rootObj.optJSONArray("GoogleLink");
			// Only the first GoogleLink entry is used, as the title.
			if (googleLink != null && googleLink.length() > 0) {
				result.title = googleLink.getString(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return result;
	}

	public static Store fetchPlaceDetails(BaseActivity activity, Store store) throws IOException, JSONException {
		// The host comes from the "rennotia.placesHost" system property when set; the key comes
		// from the places_api_key resource.
		String requestUrl = "https://" + System.getProperty("rennotia.placesHost", "maps.googleapis.com") + "/maps/api/place/details/json?" + "reference=" + store.placeReference
				+ "&" + "sensor=true" + "&key=" + activity.getString(R.string.places_api_key);
		String resultJson = FeedbackApi.fetchUrl(requestUrl);
		JSONObject jsonObj = new JSONObject(resultJson);
		// "result" is required; the other fields are read only when present.
		JSONObject resultObj = jsonObj.getJSONObject("result");

		if (resultObj.has("international_phone_number")) {
			store.phone = resultObj.getString("international_phone_number");
		}

		if (resultObj.has("website")) {
			store.website = resultObj.getString("website");
		}

		if (resultObj.has("geometry") && resultObj.getJSONObject("geometry").has("location")) {
			JSONObject geometryObj = resultObj.getJSONObject("geometry");
			JSONObject latLonObj = geometryObj.getJSONObject("location");
			store.latitude = latLonObj.getDouble("lat");
			store.longitude = latLonObj.getDouble("lng");
		}

		if (resultObj.has("url")) {
			store.googlePlacesUrl = resultObj.getString("url");
		}

		if (!resultObj.has("address_components")) {
			return store;
		}

		JSONArray components = resultObj.getJSONArray("address_components");

		// A component may carry several types; street_number goes to the suffix and route to the
		// prefix, and a later matching component overwrites an earlier one.
		for (int i = 0; i < components.length(); ++i) {
			JSONObject componentObj = components.getJSONObject(i);
			JSONArray types = componentObj.getJSONArray("types");

			for (int j = 0; j < types.length(); ++j) {
				if (types.getString(j).equals("street_number")) {
					store.setSuffix(componentObj.getString("long_name"));
				} else if (types.getString(j).equals("route")) {
					store.setPrefix(componentObj.getString("long_name"));
				} else if (types.getString(j).equals("locality")) {
					store.city = componentObj.getString("long_name");
				} else if (types.getString(j).equals("postal_code")) {
					store.zipCode = componentObj.getString("long_name");
				}
			}
		}

		return store;
	}

	/**
	 * Malformed JSON is reported as STORE_NOT_FOUND. A missing required key such as
	 * HideGeneralRating, ViewMode, RatingForm or Conditions throws JSONException after some fields
	 * were already written, and detailsLoaded and storeDetails then stay as they were.
	 */
	private void parseStoreDetails(String jsonData, Store entry) throws JSONException {
		JSONObject json;
		try {
			json = new JSONObject(jsonData);
		} catch (Exception exc) {
			throw new JSONException("STORE_NOT_FOUND");
		}

		ArrayList sections = new ArrayList();

		// Only the exact value 1 counts as true for these flags.
		if (json.has("TextIsRequired")) {
			entry.commentRequired = json.getInt("TextIsRequired") == 1;
		}

		if (json.has("ValueIsRequired")) {
			entry.ratingRequired = json.getInt("ValueIsRequired") == 1;
		}

		// isNull is also true for a missing key, so the previous emailRequired value stays.
		if (!json.isNull("EmailIsRequired")) {
			entry.emailRequired = json.getInt("EmailIsRequired") == 1;
		}

		entry.hideGeneralRating = json.getInt("HideGeneralRating") == 1;
		entry.hideGeneralComment = json.getInt("HideGeneralComment") == 1;

		String color = json.optString("CiColor", null);

		// optString yields the text "null" for a JSON null. A value such as "FF8800" becomes
		// "#FF8800"; one that is not a valid color makes parseColor throw
		// IllegalArgumentException, which is not a JSONException.
		if (color == null || color.equals("null") || color.equals("")) {
			entry.color = activity.getResources().getColor(R.color.defaultBlueColor);
		} else {
			entry.color = Color.parseColor("#" + color);
		}

		entry.hideAttachImage = json.getInt("HideAttachImage") == 1;
		entry.hidePersonalData = json.getInt("HidePersonalDataForm") == 1;
		entry.hideDeclaredTimestamp = json.getInt("HideDeclaredTimestamp") == 1;

		// The info-screen fields are read only when HasActiveInfoScreen is present.
		if (json.has("HasActiveInfoScreen")) {
			entry.hasInfoScreen = json.getInt("HasActiveInfoScreen") == 1;

			if (!json.isNull("Specials")) {
				entry.specials = json.getString("Specials");
			}

			if (!json.isNull("Facebook")) {
				entry.facebookUrl = json.getString("Facebook");
			}

			if (!json.isNull("Twitter")) {
				entry.twitter = json.getString("Twitter");
			}

			if (!json.isNull("OpeningHours")) {
				entry.imageUrl = json.getString("OpeningHours");
			}

			if (!json.isNull("Email")) {
				entry.email = json.getString("Email");
			}

			if (!json.isNull("Phone")) {
				entry.phone = json.getString("Phone");
			}

			if (!json.isNull("Website")) {
				entry.website = json.getString("Website");
			}

			if (!json.isNull("Description")) {
				entry.description = json.getString("Description");
			}
		}

		// ViewMode is used as an ordinal, so 0 picks the first constant; a value outside the range
		// throws ArrayIndexOutOfBoundsException.
		entry.viewMode = ViewMode.values()[json.getInt("ViewMode")];

		if (json.getInt("IsPremium") == 0) {
			entry.premium = false;
		} else {
			entry.premium = true;
		}

		entry.setName(json.getString("Name"));
		entry.street = json.getString("StreetAddress");
		entry.city = json.getString("City");
		entry.welcomeMessage = json.getString("WelcomeMessage");
		entry.storeImageUrl = json.optString("ImageUrl");

		JSONArray sectionsJson = json.getJSONArray("RatingForm");

		for (int i = 0; i < sectionsJson.length(); ++i) {
			FormSection section = new FormSection();
			JSONObject jsons = sectionsJson.getJSONObject(i);
			section.title = jsons.getString("Name");
			section.id = jsons.getInt("Id");
			ArrayList items = new ArrayList();
			JSONArray itemsJson = jsons.getJSONArray("Elements");

			for (int j = 0; j < itemsJson.length(); ++j) {
				FormItem item = new FormItem();
				JSONObject jsoni = itemsJson.getJSONObject(j);
				item.label = jsoni.getString("Name");
				item.id = jsoni.getInt("Id");
				item.key = jsoni.getString("Type");
				item.required = jsoni.getInt("IsRequired") == 1;
				// For select items, single_select gets a leading "---" choice with id 0 before the
				// server values, so 3 possible values yield 4 choices; multiple_select gets only
				// the server values.
				if (item.key.equalsIgnoreCase("single_select") || item.key.equalsIgnoreCase("multiple_select")) {
					ArrayList choices = new ArrayList();
					if (item.key.equalsIgnoreCase("single_select")) {
						Choice dummy = new Choice();
						dummy.text = "---";
						dummy.id = 0;
						choices.add(dummy);
					}

					JSONArray choicesJson = jsoni.getJSONArray("PossibleValues");

					for (int k = 0; k < choicesJson.length(); ++k) {
						Choice choice = new Choice();
						JSONObject choiceJson = choicesJson.getJSONObject(k);
						choice.text = choiceJson.getString("Value");
						choice.id = choiceJson.getInt("Id");
						// The key "IsAddone" is read as spelled; a missing one means no addon.
						choice.hasAddon = choiceJson.optInt("IsAddone") == 1;
						choices.add(choice);
					}

					item.options = choices;
				}

				items.add(item);
			}

			section.items = items;
			sections.add(section);
		}

		entry.sections = sections;

		JSONArray conditions = json.getJSONArray("Conditions");
		FeedbackApi.parseConditions(conditions, entry);
		entry.detailsLoaded = true;
		// The raw JSON is kept only once it parsed whole. loadStoreDetails falls back to it when a
		// later fetch fails.
		entry.storeDetails = jsonData;
	}

	/**
	 * Fetches fresh details and, if that fails, parses the JSON cached by the last successful
	 * parse. The original exception is rethrown only when there is no cache.
	 */
	public final Store loadStoreDetails(BaseActivity activity, Store entry) throws IOException, JSONException {
		this.activity = activity;
		String resultJson;

		try {
			String requestUrl = Analytics.getBaseUrl() + "/stores/" + entry.storeId + "?" + localeParam() + "&"
					+ timeZoneParam();
			resultJson = FeedbackApi.fetchUrl(requestUrl);
		} catch (Exception ex) {
			resultJson = entry.storeDetails;

			if (resultJson == null) {
				throw ex;
			}
		}

		// A null body from readStream leaves the entry unchanged and still returns it.
		if (resultJson != null) {
			this.parseStoreDetails(resultJson, entry);
		}

		return entry;
	}

	/**
	 * Parses condition entries in order and stops at the first JSONException, keeping those added
	 * before it. An entry with an unknown Type is parsed fully but not added; for the types equal,
	 * foo, smaller, two conditions are kept.
	 */
	private static void parseConditions(JSONArray json, Store entry) {
		int i = 0;
		// Details loaded again replace the conditions of the last load.
		entry.conditions.clear();

		while (i < json.length()) {
			try {
				JSONObject jcond = json.getJSONObject(i);
				Condition cond = new Condition();
				cond.itemId = jcond.getInt("PropId");
				cond.optionId = jcond.getInt("PosValId");
				String type = jcond.getString("Type");
				boolean result = true;

				if (type.equals("equal")) {
					cond.comparison = Comparison.EQUAL;
				} else if (type.equals("smaller")) {
					cond.comparison = Comparison.SMALLER;
				} else if (type.equals("greater")) {
					// The server's "greater" maps to BIGGER.
					cond.comparison = Comparison.BIGGER;
				} else {
					result = false;
				}

				result = result & true;
				// A missing Value gives threshold 0.
				cond.threshold = jcond.optInt("Value");
				JSONArray props = jcond.getJSONArray("PropList");
				cond.actions = new SerializableRecord[props.length()];

				for (int j = 0; j < props.length(); ++j) {
					JSONObject jprop = props.getJSONObject(j);
					SerializableRecord prop = new SerializableRecord();
					prop.itemId = jprop.getInt("Id");
					type = jprop.getString("Type");
					// A property type other than "show" or "mandatory" leaves displayRule unset.
					if (type.equals("show")) {
						prop.displayRule = DisplayRule.SHOW;
					} else if (type.equals("mandatory")) {
						prop.displayRule = DisplayRule.REQUIRED;
					}

					cond.actions[j] = prop;
				}

				props = jcond.getJSONArray("SecIdList");
				cond.sectionIds = new int[props.length()];

				for (int j = 0; j < props.length(); ++j) {
					cond.sectionIds[j] = props.getInt(j);
				}

				if (result == true) {
					entry.conditions.add(cond);
				}

				++i;
			} catch (JSONException ex) {
				break;
			}
		}
	}

	/**
	 * Returns null on any failure, including one coupon missing a field, so there is never a
	 * partial list.
	 */
	public static ArrayList fetchCoupons(BaseActivity activity) {
		ArrayList coupons = null;

		try {
			String localeParam = localeParam();
			String timezoneParam = timeZoneParam();
			String requestUrl = Analytics.getBaseUrl() + "/coupons?" + localeParam + "&" + timezoneParam
					+ "&AccessToken=" + getAccessToken(activity);
			String result = FeedbackApi.fetchUrl(requestUrl);
			JSONArray jsonCoupons = new JSONArray(result);
			coupons = new ArrayList();

			for (int i = 0; i < jsonCoupons.length(); ++i) {
				JSONObject jobj = jsonCoupons.getJSONObject(i);

				TimedCode coupon = new TimedCode();
				// The Id is kept in remaining; sendInvalidatedCoupons reads it back from there.
				coupon.remaining = jobj.getInt("Id");
				coupon.title = jobj.getString("Description");
				coupon.code = jobj.getString("Value");
				coupon.phone = jobj.getString("Disclaimer");
				coupon.email = jobj.getString("ImageUrl");
				coupon.active = jobj.getInt("IsValid") == 1;

				if (!coupon.active) {
					// Invalid coupons get durationSeconds 0.
					coupon.durationSeconds = 0;
				}

				coupon.branch = jobj.getString("Name");
				// Missing parts become empty, e.g. only a City of "Berlin" gives ", Berlin".
				coupon.note = jobj.optString("StreetAddress") + ", " + jobj.optString("City");
				coupons.add(coupon);
			}
		} catch (Exception ex) {
			coupons = null;
		}

		return coupons;
	}

	public final void clearSearchActive() {
		this.searchActive = false;
	}

	public final boolean getSearchActive() {
		return this.searchActive;
	}

	/**
	 * The JSON goes out as a multipart part named "raw", and an optional JPEG goes out as "image".
	 * The closing "--" delimiter follows the last part.
	 */
	public static String postRating(Context context, String data, Bitmap photo, String accessToken) throws IOException {
		// The same boundary must appear in the Content-Type header and in every delimiter written
		// below.
		String boundary = "*****";
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String url = Analytics.getBaseUrl() + "/ratings?AccessToken=" + accessToken + "&" + localeParam() + "&"
				+ timeZoneParam();

		// prepare connection
		URL urlobj = new URL(url);
		HttpURLConnection urlconn = (HttpURLConnection) urlobj.openConnection();
		urlconn.setDoInput(true);
		urlconn.setDoOutput(true);
		urlconn.setRequestMethod("POST");
		urlconn.setRequestProperty("Connection", "Keep-Alive");
		urlconn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

		String result = null;
		try {
			// send JSON data
			DataOutputStream stream = new DataOutputStream(urlconn.getOutputStream());
			stream.writeBytes(twoHyphens + boundary + lineEnd);
			stream.writeBytes("Content-Disposition: form-data; name=\"raw\"" + lineEnd);
			stream.writeBytes(lineEnd);
			stream.write(data.getBytes("UTF-8"));
			stream.writeBytes(lineEnd);
			// With no photo this writes the closing "--*****--"; with a photo it writes the part
			// delimiter that opens the image part.
			stream.writeBytes(twoHyphens + boundary + (photo != null ? lineEnd : twoHyphens + lineEnd));

			// send photo data
			if (photo != null) {
				// PhotoUtils compresses the bitmap to JPEG bytes, which are written raw after the
				// part headers.
				byte[] photoBytes = PhotoUtils.compressToJpeg(photo);
				stream.writeBytes("Content-Disposition: form-data; name=\"image\";filename=\"image\"" + lineEnd);
				stream.writeBytes(lineEnd);
				stream.write(photoBytes);
				stream.writeBytes(lineEnd);
				stream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			}

			stream.close();
			// The response is read before the disconnect in finally.
			InputStream inputStream = urlconn.getInputStream();
			result = FeedbackApi.readStream(inputStream);
		} finally {
			urlconn.disconnect();
		}

		// check whether the rating resulted in a coupon
		try {
			// A non-empty CouponDescription adds one unread coupon; a reply that is not JSON
			// leaves the count unchanged.
			String couponDescription = new JSONObject(result).optString("CouponDescription");
			if (!couponDescription.equals("")) {
				Analytics.setUnreadCoupons(context, Analytics.getUnreadCoupons(context) + 1);
			}
		} catch (JSONException ex) {
		}

		return result;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void sendPendingFeedback(Context context) {
		// The upload starts only when none is running and the database reports pending feedback;
		// syncing then stays true until onUploadFinished.
		if (!syncing) {
			syncing = true;
			try {
				PipelinedFeedbackDb db = new PipelinedFeedbackDb(context);
				if (db.hasPending()) {
					UploadFeedbackTask task = new UploadFeedbackTask(context);
					// From API 11 on, the thread pool executor runs the task alongside other
					// AsyncTasks; older versions use plain execute.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					} else {
						task.execute(new Void[0]);
					}
				} else {
					// With nothing pending the flag is reset at once, so a later call checks
					// again.
					syncing = false;
				}
			} catch (Exception exc) {
			}
		}
	}

	/**
	 * Ends the upload that sendPendingFeedback started, so the next call may start another.
	 */
	static void onUploadFinished() {
		syncing = false;
	}

	public static void scheduleFeedbackTimer(Context context) {
		Intent startIntent = new Intent(context, BroadcastDispatcher.class);
		startIntent.setAction("de.rennotia.android.send_feedback_timer");
		// Request code 2000 and the action stay fixed, so each call produces an equal
		// PendingIntent, and setting it again replaces the earlier alarm.
		PendingIntent pending = PendingIntent.getBroadcast(context, 2000, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// One-shot alarm 1000*60*5 = 300000 ms, i.e. five minutes, on the elapsed-realtime clock,
		// which does not wake a sleeping device.
		alarm.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + (1000 * 60 * 5), pending);
	}

	public static void configureKeepAlive() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			// Changes the JVM-wide system property below API 8, so every later HttpURLConnection
			// opens without keep-alive.
			System.setProperty("http.keepAlive", "false");
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, and the unchecked cast is erased, so
		// the original checked exception is thrown unchanged; the declared return type lets
		// callers write "throw".
		throw (T) thrown;
	}
}
