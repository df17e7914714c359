/*
 * Result states of a search, as held in ResultBatch.status.
 */
package de.rennotia.android.services;

public enum SearchStatus {
    EMPTY_SEARCH,
    NO_RESULT,
    OK,
    ERROR
}
