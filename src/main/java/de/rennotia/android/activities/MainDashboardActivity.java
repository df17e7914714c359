/*
 * The launcher: items around a center image (search, favorites, messages, locate, suggest) and a
 * tutorial in the middle until it has been used once. onCreate registers the app (LoadStoreTask,
 * whose result InstallReferrerHandler takes and then fills the favorites from the user's ratings
 * once) and preloads the nearby stores for StoreListActivity. onResume labels the items with
 * their counts, brings them back and shows a message a push left for the dashboard. Coupons and
 * Information are in the options menu.
 */
package de.rennotia.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.rennotia.android.R;
import de.rennotia.android.services.LoadStoreTask;
import de.rennotia.android.services.LocationTracker;
import de.rennotia.android.view.LabelSize;
import de.rennotia.android.view.MainDashboardLayout;

import unnamed.Analytics;
import unnamed.DashboardTransition;

public class MainDashboardActivity extends BaseActivity {

	/** Runs the items' exit animation on a click and brings them back. */
	DashboardTransition dashboardController;

	private MainDashboardLayout dashboardLayout;

	private View tutorialView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		initLayout(R.layout.main_dashboard, savedInstanceState);

		dashboardLayout = (MainDashboardLayout) findViewById(R.id.dashboard);
		dashboardController = new DashboardTransition(this, dashboardLayout);
		dashboardController.setHeaderView(findViewById(R.id.dashboard_header));

		findViewById(R.id.dashboard_search).setOnClickListener(new DashboardSearchClickListener(this));
		findViewById(R.id.dashboard_favorites).setOnClickListener(new DashboardFavoritesClickListener(this));
		findViewById(R.id.dashboard_messages).setOnClickListener(new DashboardMessageClickListener(this));
		findViewById(R.id.dashboard_locate).setOnClickListener(new DashboardLocateClickListener(this));
		findViewById(R.id.dashboard_suggest).setOnClickListener(new DashboardSuggestClickListener(this));
		tutorialView = findViewById(R.id.dashboard_tutorial);
		tutorialView.setOnClickListener(new TutorialClickListener(this));

		// Registers the app; the handler fills the favorites, opens the referred store or shows the
		// suggested one.
		new LoadStoreTask(this, new Handler(new InstallReferrerHandler(this))).execute();

		// The nearby stores are loaded ahead, so the store list finds them ready.
		LocationTracker tracker = Analytics.getService(this);
		if (tracker.updateProviderStatus(this)) {
			tracker.startLocationRequest(new NearbyLocationListener(this), -1, true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences settings = getSharedPreferences("MobileFeedback_SharedPreferences", Context.MODE_PRIVATE);
		if (settings.getInt("TutorialStatus", 0) == 1) {
			// Once used, the tutorial leaves the dashboard, so bringing the items back skips it.
			dashboardLayout.removeView(tutorialView);
		}

		showUnreadMessages();
		dashboardController.transitionViews(false);

		// The coupons entry shows the unread count.
		supportInvalidateOptionsMenu();

		String userMessage = settings.getString("OpenDashboardUserMessage", null);
		if (userMessage != null) {
			settings.edit().remove("OpenDashboardUserMessage").commit();
			new AlertDialog.Builder(this).setMessage(userMessage).setPositiveButton(R.string.ok, null).show();
		}
	}

	/** Labels the messages item with the unread count; the status call renews it too. */
	public void showUnreadMessages() {
		int unreadMessages = Analytics.getUnreadMessages(this);
		dashboardLayout.setItemText(R.id.dashboard_messages, unreadMessages > 0 ? String.valueOf(unreadMessages) : "",
				LabelSize.LARGE);
	}

	/**
	 * Leaves the app: unlike the other screens the session is not retained, so it ends on pause.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getSupportMenuInflater().inflate(R.menu.main_dashboard, menu);
		int unreadCoupons = Analytics.getUnreadCoupons(this);
		if (unreadCoupons > 0) {
			MenuItem coupons = menu.findItem(R.id.menu_coupons);
			coupons.setTitle(getString(R.string.menu_coupons) + " (" + unreadCoupons + ")");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.menu_coupons:
			Analytics.retain();
			startActivity(new Intent(this, CouponActivity.class));
			break;
		case R.id.menu_information:
			Analytics.retain();
			startActivity(new Intent(this, InformationActivity.class));
			break;
		}
		return true;
	}
}
