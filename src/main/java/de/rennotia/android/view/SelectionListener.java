package de.rennotia.android.view;

/**
 * Gets the spinner's own selection array, not a copy.
 */
public interface SelectionListener {
    void onSelectionChanged(boolean[] selected);
}
