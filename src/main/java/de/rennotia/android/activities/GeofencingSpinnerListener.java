/*
 * Reacts to the geofencing spinner. Any choice other than the first turns geofencing on. The
 * on/off flag and the chosen position are saved to preferences first. Then geofences are either
 * registered for the stored favorites or all removed. GeofenceAlertReceiver later reads the saved
 * position to choose the base interval between alerts.
 */
package de.rennotia.android.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import de.rennotia.android.services.GeofenceManager;

import unnamed.FavoritesDb;

final class GeofencingSpinnerListener implements AdapterView.OnItemSelectedListener {
	final InformationActivity activity;
	private final SharedPreferences preferences;
	
	GeofencingSpinnerListener(final InformationActivity activity, final SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}
	
	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View v, final int position, final long id) {
		// Position 0 means off. For example, position 2 stores activated=true and
		// geofencingSelection=2, which GeofenceAlertReceiver maps to a one-hour base interval.
		final boolean activated = (position > 0);
		
		final SharedPreferences.Editor pEdit = preferences.edit();
		pEdit.putBoolean("activateGeofencing", activated);
		pEdit.putInt("geofencingSelection", position);
		pEdit.commit();
		
		final Context appContext = v.getContext();
		final GeofenceManager geofences = new GeofenceManager(appContext);
		if (activated) {
			final List favorites = new FavoritesDb(appContext).getAll();
			// at most 20 geofences are registered
			if (favorites.size() > 20) {
				// subList(0, 20) keeps the first 20 entries in the order getAll() returned them;
				// the rest get no geofence.
				geofences.addGeofences(favorites.subList(0, 20));
			} else {
				geofences.addGeofences(favorites);
			}
		} else {
			geofences.removeAllGeofences(null);
		}
	}

	@Override
	public final void onNothingSelected(final AdapterView<?> parent) {}
}
