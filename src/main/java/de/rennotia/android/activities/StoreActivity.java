package de.rennotia.android.activities;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import de.rennotia.android.R;
import unnamed.Store;
import unnamed.StoreDetailFragment;
import unnamed.StoreFormFragment;

/**
 * The store screen: the feedback form and, once the details are loaded and the store has an info
 * screen, the store details, as tabs. Opened with a "Store" extra or a store link (data URI whose
 * second path segment is the store id, as in .../stores/2).
 */
public class StoreActivity extends BaseActivity implements ResultCallback {

	/** Replaced by the loaded store when StoreLoadTask finishes. */
	Store store;

	/** Set under the activity's lock, together with loadRequested; see showStoreDetails. */
	StoreFormFragment formFragment;
	boolean loadRequested = false;

	private Bundle savedState;
	private StorePagerAdapter tabAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The store and the saved state must be set before initLayout, which recreates the
		// fragments of a restored screen. A form that was built is restored, not loaded again.
		Uri data = getIntent().getData();
		Store saved = savedInstanceState == null ? null : (Store) savedInstanceState.getSerializable("StoreState");
		if (saved != null && !saved.sections.isEmpty()) {
			savedState = savedInstanceState;
			store = saved;
		} else if (data != null) {
			// The store id is the second path segment of the link, as the form reads it.
			store = new Store(getApplicationContext());
			store.storeId = data.getPathSegments().get(1);
		} else {
			store = (Store) getIntent().getSerializableExtra("Store");
		}

		initLayout(R.layout.store_activity, savedInstanceState);

		// The alert's "give feedback" action does not clear the notification by itself.
		if (getIntent().hasExtra("StartedFromGeoAlert")) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(3);
		}

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		tabAdapter = new StorePagerAdapter(this, this, getSupportActionBar(), pager);
		// A link's store is made and loaded here, so the form is not given the link ("Data"), which
		// would make it build its own store that nothing loads; it takes this one.
		tabAdapter.addTab(getString(R.string.store_tab_form), StoreFormFragment.class, new Bundle());

		if (savedState != null) {
			showStoreDetails();
		}
	}

	public final Store getStore() {
		return store;
	}

	/**
	 * The Bundle this screen was restored from, or null when the form has to be built anew.
	 */
	public final Bundle getSavedState() {
		return savedState;
	}

	/**
	 * Asks the form to load, or leaves the request for StorePagerAdapter when the form does not
	 * exist yet, and adds the details tab for a store with an info screen.
	 */
	final void showStoreDetails() {
		synchronized (activity) {
			loadRequested = true;
			if (formFragment != null) {
				formFragment.tryLoad();
			}
		}
		if (store.getName() != null) {
			setTitle(store.getName());
		}
		if (store.hasInfoScreen) {
			tabAdapter.addTab(getString(R.string.store_tab_details), StoreDetailFragment.class, null);
			getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}
	}

	/**
	 * Takes the form, also a restored one that StorePagerAdapter did not make, and starts the load
	 * once the form exists, so that a failed load can show its message there.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof StoreFormFragment) {
			formFragment = (StoreFormFragment) fragment;
			if (savedState == null) {
				new StoreLoadTask(this, (byte) 0).execute(store);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (formFragment != null) {
			formFragment.saveState(outState);
		}
	}

	/**
	 * The form starts the camera, the gallery and the date picker from this activity, so their
	 * results are handed on to it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (formFragment != null) {
			formFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Retry of the error dialog: loads the store again.
	 */
	@Override
	public void onResult(Object value) {
		formFragment.showMessage(getText(R.string.loading_store), true);
		new StoreLoadTask(this, (byte) 0).execute(store);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}
}
