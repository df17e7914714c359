/*
 * Entry on the information screen that opens the main web site in WebFullActivity, titled with the
 * screen's own main-site string.
 */
package de.rennotia.android.activities;

import android.content.Intent;
import android.view.View;

import de.rennotia.android.R;
import unnamed.Analytics;

final class MainSiteClickListener implements View.OnClickListener {
	final InformationActivity activity;

	MainSiteClickListener(InformationActivity informationActivity) {
		this.activity = informationActivity;
	}

	@Override
	public final void onClick(final View v) {
		// The session is retained before leaving the screen.
		Analytics.retain();
		Intent i = new Intent();
		// WebFullActivity reads these two extras in onCreate, so the keys must stay URL and TITLE.
		i.putExtra("URL", "http://mobile.company.example/");
		i.putExtra("TITLE", activity.getResources().getString(R.string.information_main_site));
		i.setClass(activity.activity, WebFullActivity.class);

		activity.activity.startActivity(i);
	}
}
