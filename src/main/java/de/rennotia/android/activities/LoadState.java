/*
 * Load states: loading, locating, data available, or location unavailable.
 */
package de.rennotia.android.activities;

public enum LoadState {
	LOADING,

	GETTING_LOCATION,

	AVAILABLE,

	ERROR_LOCATION_NOT_AVAILABLE;
}
