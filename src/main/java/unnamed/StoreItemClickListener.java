/*
 * List click handler for the favourites list. It clears the activity's selection, looks up the
 * tapped store by position in the fragment's items, and asks the activity to open it with the
 * detail view shown.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import de.rennotia.android.activities.StoreListActivity;

final class StoreItemClickListener implements AdapterView.OnItemClickListener {

    private final StoreListActivity activity;
    final StoreListFragment fragment;

    StoreItemClickListener(StoreListFragment fragment, StoreListActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }
    
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The selection is cleared before openStore switches the detail view to the new store.
        StoreListActivity.clearSelection();
        // The position indexes items directly, so items must be in the same order as the adapter's
        // rows.
        Store item = (Store) fragment.items.get(position);
        
        activity.showDetail = true;
        activity.openStore(item);
    }
}
