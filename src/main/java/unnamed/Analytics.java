/*
 * Static hub for session state shared by the app's activities. startSession registers the current
 * activity and runs setup on the first call only: it detects a reboot, fetches the server status
 * and sends pending feedback. retain and release keep a count of open screens, and tracking stops
 * when that count reaches zero. Many methods read currentActivity, so startSession must run before
 * them. Counters, tokens and flags live in one private SharedPreferences file, and events go to
 * the analytics tracker.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.SystemClock;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import de.rennotia.android.R;
import de.rennotia.android.activities.BaseActivity;
import de.rennotia.android.activities.StoreActivity;
import de.rennotia.android.services.FeedbackApi;
import de.rennotia.android.services.GeofenceManager;
import de.rennotia.android.services.ImageLoader;
import de.rennotia.android.services.LocationTracker;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

public class Analytics extends BaseConfig {

	/**
	 * Only ever reset to null in release() here; the session it holds is not created by the shown
	 * code.
	 */
	public static AnalyticsTracker currentSession = null;

	/**
	 * Cleared at every session start; a suggestion can only be shown while it is false.
	 */
	public static boolean suggestBlocked = false;	
	public static boolean pending = false;
	/**
	 * Allows one store suggestion per session: FetchConfigTask clears it before showing a dialog,
	 * and release() sets it back to true.
	 */
	public static boolean suggestAllowed = true;
	/**
	 * These hooks have empty bodies, so calling them has no effect.
	 */
	public static void onStartHook() { }
	public static void onStopHook() { }
	public static void log() { }
	public static void logDebug() { }
	public static void init() { }
	public static void trackFeedbackSent() { }
	/**
	 * Last activity passed to startSession. The dialog, store, backup and preference helpers all
	 * use it, so they throw NullPointerException until startSession has run once.
	 */
	static BaseActivity currentActivity;



	/**
	 * Number of screens holding the session: startSession adds one only when the count is zero,
	 * and retain adds one per call.
	 */
	private static Integer openCount = 0;
	/**
	 * -1 means the display has not been measured yet; getDisplayWidth fills both fields on first
	 * use.
	 */
	private static int displayWidth = -1;
	private static int displayHeight = -1;

	/**	Decrement the open activity count. When the count reaches zero, tracking stops and the session is reset. */
	public static void release() {
		synchronized (openCount) {
			// The decrement happens before the test, so the call that brings the count to zero or
			// below ends the session.
			if (--openCount <= 0) {	
				// Stays null if getService was never called, so tracking is stopped only if it was
				// started.
				if (service != null) {
					service.stopTracking();
				}
				currentSession = null;
				suggestAllowed = true;
				notifyBackupManager();
			}
		}
	}

	/**	Increment the open activity count. */
	public static void retain() {
		synchronized(openCount) {
			openCount += 1;
		} 
	}

	/**
	 * Reads and writes share one preferences file; a missing value reads as 0, and commit() writes
	 * synchronously before the setters return.
	 */
	public static int getUnreadMessages(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("MobileFeedback_SharedPreferences", Context.MODE_PRIVATE);
		return preferences.getInt("UnreadMessages", 0);
	}

	public static void setUnreadMessages(Context ctx, int unreadmessages) {
		SharedPreferences preferences = ctx.getSharedPreferences("MobileFeedback_SharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("UnreadMessages", unreadmessages);
		editor.commit();
	}


	public static int getUnreadCoupons(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("MobileFeedback_SharedPreferences", Context.MODE_PRIVATE);
		return preferences.getInt("UnreadCoupons", 0);
	}

	public static void setUnreadCoupons(Context ctx, int unreadCoupons) {
		SharedPreferences preferences = ctx.getSharedPreferences("MobileFeedback_SharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("UnreadCoupons", unreadCoupons);
		editor.commit();
	}



	/**
	 * Registers the current activity. If no activity is open yet, increases
	 * the activity count and starts a new session.
	 */
	public static void startSession(BaseActivity activity) {
		synchronized (openCount) {
			// Updated on every call, even while a session is running, so dialogs and intents
			// target the newest activity.
			currentActivity = activity; 

			com.google.analytics.tracking.android.aq.a(currentActivity.getApplicationContext()).a(false);

			// Only the first activity of a session runs the setup below; later calls only swap
			// currentActivity.
			if (openCount == 0) {   
				Analytics.openCount += 1;
				Context ctx = activity.getApplicationContext();
				SharedPreferences preferences = ctx.getSharedPreferences("MobileFeedback_SharedPreferences", Context.MODE_PRIVATE);
				// Missing on first run, so it reads 0 and the reboot branch is taken.
				long lastDetectedReboot = preferences.getLong("LastRebootDetected", 0);

				//Calculate offset when device was booted up.
				long rebootDetected = System.currentTimeMillis()- SystemClock.elapsedRealtime();
				// For example, with a boot at wall time 1,000,000 ms, every later start computes
				// about 1,000,000, giving a gap under 10 s. A reboot at 5,000,000 gives a gap of
				// 4,000,000 and takes the branch. Moving the wall clock by more than 10 s also
				// takes it.
				long timeSinceLastReboot = Math.abs(rebootDetected - lastDetectedReboot); 

				if (timeSinceLastReboot > 10000) { 
					//Device was rebooted: pass up to 20 favorites to the GeofenceManager
					FavoritesDb favorites = new FavoritesDb(ctx);
					List elements = favorites.getAll();
									
					if (elements.size() > 20) {
						// subList is a view of the first 20 entries in the order getAll returned
						// them.
						elements = elements.subList(0, 20);
					}

					new GeofenceManager(ctx).removeAllGeofences(elements);
				}


				//Store current offset
				SharedPreferences.Editor editor = preferences.edit();								
				// Saved at every session start, so the next comparison uses the latest boot
				// estimate.
				editor.putLong("LastRebootDetected", rebootDetected);
				editor.commit();
				suggestBlocked = false;

				// A missing or empty AccessToken skips the status fetch and any store suggestion.
				if (!currentActivity.getSharedPreferences("MobileFeedback_SharedPreferences", Context.MODE_PRIVATE).getString("AccessToken", "").equals("")) {
					new FetchConfigTask(currentActivity).execute();
				}

				// Defaults to true when the user never changed the setting.
				boolean googleAnalyticsIsActivated = activity.getSharedPreferences("MobileFeedback_SharedPreferences", Context.MODE_PRIVATE).
						getBoolean("activateGA", true);

				// Passes the inverse of the stored flag, the same call setAnalyticsEnabled makes
				// when the flag changes.
				com.google.analytics.tracking.android.aq.a(currentActivity.getApplicationContext()).b(!googleAnalyticsIsActivated);
				FeedbackApi.sendPendingFeedback(activity.getApplicationContext());
			}
		}
	}

	/**
	 * Persists the flag for the next session, then applies it at once with the same inverse call
	 * used in startSession.
	 */
	public static void setAnalyticsEnabled(boolean activated) {
		SharedPreferences preferences = currentActivity.getSharedPreferences("MobileFeedback_SharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("activateGA", activated);
		edit.commit();
		com.google.analytics.tracking.android.aq.a(currentActivity.getApplicationContext()).b(!activated);
	}

	private static LocationTracker service;
	/**
	 * Created lazily under the class lock; the context from the first call is kept, and later
	 * contexts are ignored.
	 */
	public static synchronized LocationTracker getService(Context ctx) {
		if (service == null) {
			service = new LocationTracker(ctx);
		} 
		return service;
	}

	/**
	 * A null store shows nothing. The store image URL is tried first, then imageUrl.
	 */
	public static void showStoreSuggestion(Store store) {	
		if (store != null) {			
			LayoutInflater inflater = currentActivity.getLayoutInflater();
			// Inflated on the caller's thread with no parent; the dialog later adopts it through
			// setView.
			View layout = inflater.inflate(R.layout.geofence_autosuggest_layout, null);
			ImageView image = (ImageView) layout.findViewById(R.id.geofenceImageview);

			String imageurl = store.storeImageUrl;

			if (imageurl == null || imageurl.equals("")) {
				imageurl = store.imageUrl;
			}

			ImageLoader.loadImageAsync(currentActivity, image , null, imageurl, true);
			// The dialog itself is built and shown on the UI thread of currentActivity.
			currentActivity.runOnUiThread(new SuggestDialogRunnable(store, layout));
		}
	}

	public static void openStore(Store s) {
		// Adds one to the open count for the store screen, so a matching release() is needed
		// before the session can end.
		retain();
		Intent i = new Intent();
		i.setClass(currentActivity, StoreActivity.class);
		i.putExtra("Store", s);
		currentActivity.startActivity(i);
	}

	/**
	 *  Returns the stored referrer string.
	 *
	 * @param ctx Application context
	 * @return  the referrer, or null if none is stored
	 */
	public static String getReferrer(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("MobileFeedback_SharedPreferences", Context.MODE_PRIVATE);
		return preferences.getString("referrer", null);
	}

	/**
	 * Decodes the whole string as UTF-8 before splitting on & and =. For example, "a%3D1%26b"
	 * becomes "a=1&b", giving {a:"1", b:""}. A null referrer returns null, and a later duplicate
	 * key overwrites an earlier one.
	 */
	public static HashMap parseQuery(String referrer) {
		HashMap ret = null;
		if (referrer != null) {
			String decodedParams;
			try {
				decodedParams = URLDecoder.decode(referrer, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// ret is still null here, so callers receive null.
				return ret;
			}
			ret = new HashMap();

			String[] params = decodedParams.split("&");
			for (String param : params) {
				String[] keyvalue = param.split("=");
				// A part without "=" maps to an empty string; with "k=1=2", only "1" is kept.
				ret.put(keyvalue[0], keyvalue.length > 1 ? keyvalue[1] : "");
			}
		}
		return ret;
	}

	public static Context getAppContext() {
		return currentActivity.getApplicationContext();
	}

	@TargetApi(Build.VERSION_CODES.FROYO) public static void notifyBackupManager() {
		// looked up by reflection so platforms without BackupManager don't fail
		try {
			Class bakMgrClass = Class.
					forName("android.app.backup.BackupManager");
			Constructor bmClassCtor = bakMgrClass.
					getConstructor(Context.class);
			// currentActivity serves as the Context, so a session must have started.
			Object bm = bmClassCtor.newInstance(
					currentActivity);
			Method mtd = bakMgrClass.getMethod("dataChanged");
			// Every failure is swallowed, so no error from the backup call reaches release().
			mtd.invoke(bm);
		}  catch(ClassNotFoundException e) {
		} catch (Throwable th) {
		}
	}


	/**
	 * Sends nothing when the context, the instance lookup or the tracker is null.
	 */
	public static void trackEvent(Context context, String category, String action, String optLabel, Long optValue) {
		if (context != null) {
			com.google.analytics.tracking.android.aq analytics = com.google.analytics.tracking.android.aq.a(context);
			if (analytics != null) {
				com.google.analytics.tracking.android.bo tracker = analytics.a();
				if (tracker != null) {
					tracker.a(category, action, optLabel, optValue);
				}
			}
		}	
	}


	/**
	 * Returns null when absent, unlike the "" default that startSession compares against.
	 */
	public static String getAccessToken(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("MobileFeedback_SharedPreferences", Context.MODE_PRIVATE);		
		return preferences.getString("AccessToken", null);
	}


	/**
	 * The first call measures and caches both width and height. Later calls return the cached
	 * width whatever activity is passed. API 13 and above uses getSize; older platforms use
	 * getWidth and getHeight.
	 */
	public static int getDisplayWidth(BaseActivity currentActivity) {
		if (displayWidth < 0) {
			Display display = currentActivity.getWindowManager().getDefaultDisplay();
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point size = new Point();
				display.getSize(size);
				displayWidth = size.x;
				displayHeight = size.y;
			} else {
				//noinspection deprecation
				displayWidth = display.getWidth();  // deprecated
				//noinspection deprecation
				displayHeight = display.getHeight();  // deprecated	
			}
		}
		return displayWidth;
	}

	public static String getBaseUrl() {
		// Platforms above ECLAIR_MR1 get https, older ones http, both with the apiHost from
		// BaseConfig.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			return "https://" + apiHost;
		} else {
			return "http://" + apiHost;
		}
	}
}
