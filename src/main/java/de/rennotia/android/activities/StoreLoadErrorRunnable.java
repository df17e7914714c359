/*
 * Reports a failed store load on the UI thread by showing the loading-error text in the form
 * fragment and opening the error dialog, but only once that fragment exists.
 */
package de.rennotia.android.activities;

import de.rennotia.android.R;

final class StoreLoadErrorRunnable implements Runnable {
	final StoreLoadTask task;

	StoreLoadErrorRunnable(final StoreLoadTask storeloadtask) {
		task = storeloadtask;
	}

	@Override
	public final void run() {
		if (task.activity.formFragment != null) {
			task.activity.formFragment.showMessage(task.activity.getResources().getString(R.string.loadingerror), false);
			// activity.activity must implement ResultCallback, or this cast throws.
			task.activity.showErrorDialog((ResultCallback) task.activity.activity, null);
		}
	}
}
