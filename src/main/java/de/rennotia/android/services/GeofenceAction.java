/*
 * Names the pending work that GeofenceManager.a() carries out for one request.
 */
package de.rennotia.android.services;

public enum GeofenceAction
{
	ADD,
	REMOVE_ALL,
	REMOVE
}
