/*
 * Adds the list, adapter and item that a row icon belongs to.
 */
package de.rennotia.android.services;

import android.widget.ListAdapter;
import android.widget.ListView;

import unnamed.DrawableItem;

final class ListImageLoadParams extends ImageLoadParams {

	ListView listView;
	DrawableItem item;
	ListAdapter adapter;
	int position;

}
