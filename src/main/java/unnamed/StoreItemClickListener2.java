/*
 * Opens the store behind a tapped list row, converting the list position to an index in the
 * activity's shared store list.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import de.rennotia.android.activities.StoreListActivity;

final class StoreItemClickListener2 implements AdapterView.OnItemClickListener {
  final StoreListFragment2 fragment;

  StoreItemClickListener2(StoreListFragment2 fragment) {
    this.fragment = fragment;
  }

  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    int current = position;
    StoreListActivity.ensureSearchResult();
    // With highlighted stores, positions above highlightedCount + 1 shift back by two and the rest
    // by one; for 3 highlighted, position 2 gives item 1 and position 6 gives item 4. With none,
    // the position is used as it is.
    if (StoreListActivity.currentStoreList.highlightedCount > 0)
      if (current > StoreListActivity.currentStoreList.highlightedCount + 1)
        current = current - 2;
      else
        current = current - 1;
    Store store = (Store) StoreListActivity.currentStoreList.getItems().get(current);
    // The flag is set before openStore so the activity can tell the store came from the list.
    this.fragment.activity.openedFromList = true;
    this.fragment.activity.openStore(store);
  }
}
