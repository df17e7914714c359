package de.rennotia.android.activities;

import android.content.Intent;
import android.view.View;

import de.rennotia.android.R;
import unnamed.Analytics;

final class ImprintClickListener implements View.OnClickListener {
	final InformationActivity activity;

	ImprintClickListener(InformationActivity informationActivity) {
		this.activity = informationActivity;
	}

	@Override
	public final void onClick(final View v) {
		// Analytics are committed before leaving the screen.
		Analytics.commit();
		Intent i = new Intent();
		i.putExtra("URL", "http://mobile.company.example/impressum");
		i.putExtra("TITLE", activity.getResources().getString(R.string.imprint));
		i.setClass(activity.self, WebFullActivity.class);

		activity.self.startActivity(i);
	}
}
