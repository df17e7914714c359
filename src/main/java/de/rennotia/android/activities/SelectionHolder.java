/*
 * Holder for a mutable selected index, which starts at -1, below every valid index.
 */
package de.rennotia.android.activities;

public final class SelectionHolder {
	public int selectedIndex;

	public SelectionHolder() {
		selectedIndex = -1;
	}
}
