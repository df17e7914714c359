/*
 * Label sizes that setItemText maps to a text size and padding.
 */
package de.rennotia.android.view;

public enum LabelSize {
        MEDIUM,
        LARGE,
    }
