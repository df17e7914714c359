/*
 * About and settings screen. It shows the installed version name and attaches click listeners to
 * the imprint, terms and main-site views. It also binds three controls to the
 * "MobileFeedback_SharedPreferences" file: the analytics checkbox (activateGA, default true), the
 * geofencing spinner (geofencingSelection, default index 0) and the back-button checkbox
 * (activateBackButton, default false).
 */
package de.rennotia.android.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import de.rennotia.android.R;

public class InformationActivity extends BaseActivity {

	@Override
	/**
	 * OnCreate event for Activity Initializes layout, menu etc.
	 */
	public void onCreate(Bundle savedInstanceState) {

		// Layout einbinden
		initLayout(R.layout.information, savedInstanceState);

		TextView tView = (TextView) findViewById(R.id.information_app_version);
		try {
			// Asks for this app's own package; if NameNotFoundException is thrown anyway, the
			// version label is hidden.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			tView.setText("Example App Version " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			tView.setVisibility(View.GONE);
			e.printStackTrace();
		}

		View imprintText = findViewById(R.id.information_imprintText);
		imprintText.setOnClickListener(new ImprintClickListener(this));

		View tacText = findViewById(R.id.information_tacText);
		tacText.setOnClickListener(new TermsClickListener(this));

		Button mainUrlText = (Button) findViewById(R.id.information_mainSite);
		mainUrlText.setOnClickListener(new MainSiteClickListener(this));

		CheckBox gaBox = (CheckBox) findViewById(R.id.information_checkbox_ga);

		SharedPreferences settings = getSharedPreferences("MobileFeedback_SharedPreferences", Context.MODE_PRIVATE);
		// Each checkbox is set before its listener is attached, so restoring the stored value does
		// not fire a change.
		gaBox.setChecked(settings.getBoolean("activateGA", true));
		gaBox.setOnCheckedChangeListener(new CheckedChangeListener(this));

		Spinner spinner = (Spinner) findViewById(R.id.spinnerGeofencing);
		// The stored index must lie within the spinner's entries; the listener receives the same
		// settings object.
		spinner.setSelection(settings.getInt("geofencingSelection", 0));

		spinner.setOnItemSelectedListener(new GeofencingSpinnerListener(this, settings));

		CheckBox backbuttonBox = (CheckBox) findViewById(R.id.activateBackButton);
		backbuttonBox.setChecked(settings.getBoolean("activateBackButton", false));
		backbuttonBox.setOnCheckedChangeListener(new BackButtonToggleListener(this, settings));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			// Up acts as Back, so it plays BaseActivity's closing transition.
			onBackPressed();
			break;
		}
		return true;
	}
}
