package unnamed;

import android.os.Build;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.widget.SearchView;

import de.rennotia.android.activities.StoreListActivity;

final class SearchButtonClickListener implements View.OnClickListener {
  final StoreListFragment2 fragment;
  private final StoreListFragment2 hostFragment;
  private final Button button;

  SearchButtonClickListener(StoreListFragment2 paramStoreListFragment1, StoreListFragment2 paramStoreListFragment2, Button paramButton) {
    this.fragment = paramStoreListFragment1;
    this.hostFragment = paramStoreListFragment2;
    this.button = paramButton;
  }

  /**
   * Clears the active search in both the fragment's service and the shared service before
   * reloading the full list.
   */
  public final void onClick(View paramView) {
    if (this.fragment.service != null)
      this.fragment.service.clearSearchActive();
    if (StoreListActivity.storeService != null) StoreListActivity.storeService.clearSearchActive();
    this.fragment.activity.setLoadingIndicator(false);
    this.hostFragment.loadResults(true);
    // API 8 and above opens the action bar search view; older versions fall back to the activity's
    // search request.
    if (Build.VERSION.SDK_INT >= 8) {
      if (this.fragment.activity.menu != null) {
        SearchView localObject = (SearchView) this.fragment.activity.menu.findItem(2131165404).getActionView();
        if (localObject != null)
          ((SearchView)localObject).setIconified(false);
      }
    }
    else {
      this.fragment.activity.onSearchRequested();
    }

    // Hidden after use but still takes its layout space.
    this.button.setVisibility(4);
  }
}
