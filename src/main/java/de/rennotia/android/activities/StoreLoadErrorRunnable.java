package de.rennotia.android.activities;

import de.rennotia.android.R;

final class StoreLoadErrorRunnable implements Runnable {
	final StoreLoadTask task;

	StoreLoadErrorRunnable(final StoreLoadTask storeloadtask) {
		task = storeloadtask;
	}

	@Override
	public final void run() {
		// Without a form fragment nothing is shown, not even the dialog.
		if (task.task.formFragment != null) {
			task.task.formFragment.showMessage(task.task.getResources().getString(R.string.loadingerror), false);
			task.task.showErrorDialog((ResultCallback) task.task.activity, null);
		}
	}
}
