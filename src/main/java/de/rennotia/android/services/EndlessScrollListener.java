package de.rennotia.android.services;

import android.widget.AbsListView;

import de.rennotia.android.activities.StoreListActivity;

/**
 * Calls startStoreLoad when the list is scrolled to within visibleThreshold items of the end, once
 * per growth of the list.
 */
public final class EndlessScrollListener implements AbsListView.OnScrollListener {

    // Wie viele Elemente unterhalb der sichtbaren noch übrig sein dürfen, bevor nachgeladen wird.
    private int visibleThreshold = 5;

    // Gesamtanzahl der Elemente für den letzten Scroll-Event
    private int previousTotal = 0;

   // Wenn wahr, warte bis Laden abgeschlossen, ignoriere weitere Scroll-Events
    private boolean loading = false;
    private StoreListActivity activity;

    public EndlessScrollListener(StoreListActivity activity) {
        // This overrides the field default of 5.
        this.visibleThreshold = 7;
        this.activity = activity;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Laden gilt als abgeschlossen, sobald die Liste gewachsen ist
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // A list with a single visible item and an empty list never trigger loading. Example:
        // total 20, 10 visible, first 3, threshold 7 gives 10 <= 10, so more items are loaded.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold) && !(totalItemCount==1 && visibleItemCount==1) && totalItemCount > 0) {
            loading = true;
            previousTotal = totalItemCount;
            activity.startStoreLoad();
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

}
