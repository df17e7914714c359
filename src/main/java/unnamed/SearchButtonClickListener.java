/*
 * Handles the store list's search button: it clears any active search, reloads the full list and
 * opens the search input before hiding itself. On Froyo and later it expands the action bar search
 * view; on older systems it calls the activity's search request instead.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.widget.SearchView;

import de.rennotia.android.R;
import de.rennotia.android.activities.StoreListActivity;

final class SearchButtonClickListener implements View.OnClickListener {
  final StoreListFragment2 fragment;
  /**
   * Receives the reload; the list fragment passes itself as both this and the fragment field.
   */
  private final StoreListFragment2 hostFragment;
  private final Button button;

  SearchButtonClickListener(StoreListFragment2 fragment, StoreListFragment2 hostFragment, Button button) {
    this.fragment = fragment;
    this.hostFragment = hostFragment;
    this.button = button;
  }

  /**
   * Clears the active search in both the fragment's service and the shared service before
   * reloading the full list.
   */
  public final void onClick(View view) {
    if (this.fragment.service != null)
      this.fragment.service.clearSearchActive();
    if (StoreListActivity.storeService != null) StoreListActivity.storeService.clearSearchActive();
    this.fragment.activity.setLoadingIndicator(false);
    this.hostFragment.loadResults(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      if (this.fragment.activity.menu != null) {
        // setIconified(false) expands the search view so it is ready for typing.
        SearchView searchView = (SearchView) this.fragment.activity.menu.findItem(R.id.menu_search).getActionView();
        if (searchView != null)
          searchView.setIconified(false);
      }
    }
    else {
      this.fragment.activity.onSearchRequested();
    }

    // Hidden after use; showMessage shows it again when a message asks for the button.
    this.button.setVisibility(View.INVISIBLE);
  }
}
