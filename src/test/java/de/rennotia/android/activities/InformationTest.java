/*
 * Robolectric tests of InformationActivity's settings, its geofencing choice and imprint link, and
 * of the result DateTimeActivity returns. open builds the screen and idles the main looper so
 * posted work has run. A second open reads the settings back as a new activity would. Whether
 * events are sent is checked by clearing bo.SENT, tracking one event and seeing whether anything
 * was added.
 */
package de.rennotia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.google.analytics.tracking.android.bo;
import com.google.android.gms.location.e;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.rennotia.android.R;
import de.rennotia.android.StandInServer;
import unnamed.Analytics;
import unnamed.FavoritesDb;
import unnamed.Store;

/** The information screen's settings and pages, and the date picker. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.get();
	}

	@Test
	public void settingsAreStoredAndReadBack() throws Exception {
		InformationActivity a = open();
		CheckBox analytics = (CheckBox) a.findViewById(R.id.information_checkbox_ga);
		// Analytics starts switched on.
		assertTrue(analytics.isChecked());
		analytics.performClick();
		// Unticking takes effect at once, without reopening the screen.
		assertFalse(sendsEvents(a));
		((Spinner) a.findViewById(R.id.spinnerGeofencing)).setSelection(2, false);
		a.findViewById(R.id.activateBackButton).performClick();
		idle();

		// A new activity must show the values stored by the first one.
		a = open();
		assertFalse(((CheckBox) a.findViewById(R.id.information_checkbox_ga)).isChecked());
		assertEquals(2, ((Spinner) a.findViewById(R.id.spinnerGeofencing)).getSelectedItemPosition());
		assertTrue(((CheckBox) a.findViewById(R.id.activateBackButton)).isChecked());
		a.findViewById(R.id.information_checkbox_ga).performClick();
		// Ticking it again sends events again.
		assertTrue(sendsEvents(a));
	}

	@Test
	public void geofencingRegistersFavoritesAndOffRemovesThem() throws Exception {
		// The package is installed before the screen opens, so the package manager reports it
		// while geofencing is switched.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices());
		Store store = new Store(RuntimeEnvironment.getApplication());
		store.storeId = "1";
		store.setName("Café Lindenblatt");
		store.latitude = 52.5186;
		store.longitude = 13.4081;
		new FavoritesDb(RuntimeEnvironment.getApplication()).saveFavorite(store);
		// One favorite with coordinates is saved, and e.GEOFENCES is emptied so the counts start
		// at zero.
		e.GEOFENCES.clear();

		Spinner spinner = (Spinner) open().findViewById(R.id.spinnerGeofencing);
		spinner.setSelection(1, false);
		idle();
		// Position 1 leads to exactly one entry, which carries the favorite's latitude to within
		// 1e-6.
		assertEquals(1, e.GEOFENCES.size());
		assertEquals(52.5186, e.GEOFENCES.values().iterator().next().latitude, 1e-6);
		spinner.setSelection(0, false);
		idle();
		// Position 0 removes every entry again.
		assertTrue(e.GEOFENCES.isEmpty());
	}

	@Test
	public void imprintOpensItsPage() throws Exception {
		InformationActivity a = open();
		a.findViewById(R.id.information_imprintText).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(WebFullActivity.class.getName(), intent.getComponent().getClassName());

		WebFullActivity page = Robolectric.buildActivity(WebFullActivity.class, intent).setup().get();
		assertEquals("Imprint", page.getTitle().toString());
		assertEquals("http://mobile.company.example/impressum",
				shadowOf((WebView) page.findViewById(R.id.webFullView)).getLastLoadedUrl());
	}

	@Test
	public void datePickerReturnsThePickedDateAndCancelNone() {
		// Calendar months are zero-based, and the declared time has minute 30.
		Date declared = new GregorianCalendar(2026, 4, 17, 9, 30).getTime();
		DateTimeActivity a = Robolectric.buildActivity(DateTimeActivity.class,
				new Intent().putExtra("declaredDate", declared)).setup().get();
		((DatePicker) a.findViewById(R.id.datePicker)).updateDate(2026, 4, 18);
		((TimePicker) a.findViewById(R.id.timePicker)).setCurrentHour(20);
		// Only the day and the hour are changed, so the expected result keeps the declared minute
		// 30.
		a.findViewById(R.id.dateTimeBtnConfirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(new GregorianCalendar(2026, 4, 18, 20, 30).getTime(),
				shadowOf(a).getResultIntent().getSerializableExtra("declaredDate"));

		// Without a declared date, cancel finishes with RESULT_CANCELED and no result intent.
		a = Robolectric.buildActivity(DateTimeActivity.class).setup().get();
		a.findViewById(R.id.dateTimeBtnCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertNull(shadowOf(a).getResultIntent());
		assertTrue(a.isFinishing());
	}

	private static InformationActivity open() {
		InformationActivity a = Robolectric.buildActivity(InformationActivity.class).setup().get();
		idle();
		return a;
	}

	private static boolean sendsEvents(Activity a) {
		bo.SENT.clear();
		Analytics.trackEvent(a, "AndroidUI", "Test", null, null);
		return !bo.SENT.isEmpty();
	}

	private static PackageInfo playServices() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.google.android.gms";
		return info;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
