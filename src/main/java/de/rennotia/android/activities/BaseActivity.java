/*
 * Gives every subclass a common startup and lifecycle. initLayout stands in for the super.onCreate
 * call: it sets the layout, stores this instance in activity and the content frame in contentView,
 * and plays a slide-in transition. onResume and onPause keep resumed current and open or release
 * the Analytics session, onStart and onStop report to EasyTracker, and Back plays the reverse
 * slide. showErrorDialog depends on resumed, and releaseViewTree tears a view hierarchy down.
 */
package de.rennotia.android.activities;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.google.analytics.tracking.android.EasyTracker;

import de.rennotia.android.R;
import unnamed.Analytics;

/**
 * Base class for all activities, used to do common operations as Action Bar
 * initialization etc.
 */
public abstract class BaseActivity extends SherlockFragmentActivity {

	/**
	 * True only between onResume and onPause; showErrorDialog reads it on the callback's instance,
	 * so no dialog is built for a paused activity.
	 */
	private boolean resumed;

	/** Reference to this activity. */
	public BaseActivity activity;

	/** The root view of the layout. */
	protected View contentView;

	protected static Object sharedState = null;

	/**
	 * Created during construction, so it uses the Looper of the thread that constructs the
	 * activity and delivers messages to ActivityMessageHandler on that thread.
	 */
	protected final Handler handler = new Handler(new ActivityMessageHandler(this));

	/**
	 * Starts the background task.
	 */
	protected final void startBackgroundTask() {
		BackgroundWorker worker = new BackgroundWorker(this);
		// Each call starts a new thread that nothing here keeps a reference to or stops when the
		// activity goes away.
		new Thread(worker).start();
	}

	/**
	 * Override to customize.
	 */
	protected void onLoadComplete() {
	}

	/**
	 * Override to load data in the background.
	 * 
	 * @throws NetworkErrorException
	 *            May be thrown by subclasses.
	 */
	protected void loadData() throws NetworkErrorException {
	}

	/**
	 * Sets the layout and plays the opening transition; call from onCreate.
	 * 
	 * @param id
	 *            Layout to load
	 * @return Always returns true.
	 */
	protected final boolean initLayout(int id, Bundle savedInstanceState) {

		// Runs the base onCreate itself, so subclasses call initLayout in place of super.onCreate,
		// not in addition to it.
		super.onCreate(savedInstanceState);

		setContentView(id);
		activity = this;
		// The content frame wraps the inflated layout, so contentView is the parent of the layout
		// root rather than the root itself.
		contentView = getWindow().getDecorView().findViewById(android.R.id.content);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR) {
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}

		return true;
	}

	/**
	 * Creates the menu and enables the Home button as Up navigation
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		Analytics.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Uses the activity field, which only initLayout assigns, so initLayout must run in
		// onCreate before the first resume.
		Analytics.startSession(this.activity);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Plays the closing transition.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Analytics.retain();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR) {
			BaseActivity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
		}
	}

	/**
	 * Displays an error dialog and offers the ability to retry.
	 * 
	 * @param callback
	 *            The activity implementing the callback.
	 * @param data
	 *            An optional parameter for the callback.
	 */
	public final void showErrorDialog(ResultCallback callback, Object data) {
		// The callback must be both a BaseActivity and an Activity, or the casts throw
		// ClassCastException. If that activity is not resumed, the dialog and its retry option are
		// dropped.
		if (((BaseActivity) callback).resumed) {
			AlertDialog.Builder builder = new AlertDialog.Builder((Activity) callback);
			builder.setMessage(R.string.error_loadFailed)
					.setCancelable(true)
					.setPositiveButton(R.string.error_close, new CancelClickListener(this))
					.setNeutralButton(R.string.error_retry, new ConfirmClickListener(this, callback, data));
			AlertDialog alert = builder.create();

			try {
				// A BadTokenException from a window that is already gone is swallowed, so no
				// dialog appears.
				alert.show();
			} catch (WindowManager.BadTokenException ex) {

			}
		}
	}

	/**
	 * Recursively detaches background callbacks and removes child views.
	 * 
	 * @param v
	 *            The root view to start the recursive release from.
	 */
	protected final void releaseViewTree(View v) {

		if (v.getBackground() != null) {
			v.getBackground().setCallback(null);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Children are released depth-first before their parent removes them.
				releaseViewTree(((ViewGroup) v).getChildAt(i));
			}

			// AdapterView does not support removeAllViews and throws if it is called, so its
			// children are released but not detached.
			if (!(v instanceof AdapterView<?>)) {
				((ViewGroup) v).removeAllViews();
			}
		}
	}
}
