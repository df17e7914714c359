package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import de.rennotia.android.activities.LoadState;
import de.rennotia.android.activities.StoreListActivity;
import de.rennotia.android.services.EndlessScrollListener;
import de.rennotia.android.services.FeedbackApi;
import de.rennotia.android.services.SearchStatus;

import java.net.URLDecoder;

/**
 * Store list tab: shows search results with a footer, or status messages for loading, empty and
 * error states.
 */
public class StoreListFragment2 extends SherlockFragment {
  StoreListActivity activity;
  private static int[] statusIndexMap;
  Context context;
  private boolean firstLoad = true;
  private ListView listView;
  protected FeedbackApi service;
  public StoreListAdapter adapter = null;
  private static int[] resultIndexMap;
  private View headerView;
  private View rootView;

  /**
   * Lazily maps load-state ordinals to switch cases 1 to 4; states not listed stay 0 and match no
   * case. Each entry is guarded so a missing enum constant only leaves its slot at 0.
   */
  private static int[] loadActivityStateMap(){
	  int[] localObject = statusIndexMap;
	  if (localObject == null)
	  {
	    localObject = new int[LoadState.values().length];
	    try {
			localObject[LoadState.AVAILABLE.ordinal()] = 3;
		} catch (NoSuchFieldError localNoSuchFieldError5) {
		}
	    try {
			localObject[LoadState.ERROR_LOCATION_NOT_AVAILABLE.ordinal()] = 4;
		} catch (NoSuchFieldError localNoSuchFieldError4) {
		}
	    try {
			localObject[LoadState.GETTING_LOCATION.ordinal()] = 2;
		} catch (NoSuchFieldError localNoSuchFieldError3) {
		}
	    try {
			localObject[LoadState.LOADING.ordinal()] = 1;
		} catch (NoSuchFieldError localNoSuchFieldError2) {
		}
	    statusIndexMap = localObject;
	  }
	return localObject;
  }

  /**
   * Same lazy ordinal map for search status; any status not set here maps to 0 and shows no
   * message.
   */
  private static int[] loadServiceStateMap() {
    int[] arrayOfInt = resultIndexMap;
    if (arrayOfInt == null) {
      arrayOfInt = new int[SearchStatus.values().length];
      try {
    	arrayOfInt[SearchStatus.EMPTY_SEARCH.ordinal()] = 1;
      } catch (NoSuchFieldError localNoSuchFieldError4) {
      }
      try {
    	arrayOfInt[SearchStatus.ERROR.ordinal()] = 4;
      } catch (NoSuchFieldError localNoSuchFieldError3) {
      }
      try {
    	arrayOfInt[SearchStatus.NO_RESULT.ordinal()] = 2;
      } catch (NoSuchFieldError localNoSuchFieldError2) {
      }
      try {
    	arrayOfInt[SearchStatus.OK.ordinal()] = 3;
      } catch (NoSuchFieldError localNoSuchFieldError1) {
      }
      resultIndexMap = arrayOfInt;
    }
    return arrayOfInt;
  }

  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
    this.rootView = paramLayoutInflater.inflate(2130903074, null);
    Button localButton = (Button) this.rootView.findViewById(2131165286);
    localButton.setOnClickListener(new SearchButtonClickListener(this, this, localButton));
    this.listView = (ListView) this.rootView.findViewById(2131165281);
    this.listView.setOnItemClickListener(new StoreItemClickListener2(this));
    return this.rootView;
  }

  public void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    this.activity = ((StoreListActivity) getActivity());
    this.context = this.activity.getApplicationContext();
  }

  public void onResume() {
	  super.onResume();
	  // Case 3 builds the list only when no adapter exists yet; case 4 refreshes without
	  // rebuilding.
	  switch (loadActivityStateMap()[this.activity.getLoadState().ordinal()]) {
	    case 1:
	    	showEmptyMessage(getResources().getString(2131230826), false);
	    	break;
	    case 2:
	    	showEmptyMessage(getResources().getString(2131230825), false);
	    	break;
	    case 3:
	    	loadResults(this.adapter == null);
	    	break;
	    case 4:
	    	loadResults(false);
	    }
  }

  public final void loadResults(boolean paramBoolean) {
    // Results are only handled once a location is known or a search is active (a search needs no
    // location); otherwise the location message is shown.
    if ((StoreListActivity.lastLocation != null) || ((StoreListActivity.storeService != null) && (StoreListActivity.storeService.getSearchActive()))) {
      if ((StoreListActivity.currentStoreList != null) && (StoreListActivity.currentStoreList.getItems() != null)) {
        if (paramBoolean) {
          // The footer is added just once per fragment; firstLoad is cleared only after it has
          // been added, so a failure retries on the next full load.
          if (this.firstLoad)
            try {
              String str = StoreListActivity.currentStoreList.title;
              View localObject1 = this.activity.getLayoutInflater().inflate(2130903073, null);
              WebView localObject2 = (WebView) localObject1.findViewById(2131165279);
              ((WebView) localObject2).getSettings().setDefaultFontSize(11);
              // Footer HTML arrives URL-encoded and is decoded as UTF-8; with no HTML the web view
              // is hidden.
              if (str != null) {
                ((WebView) localObject2).loadDataWithBaseURL(null, URLDecoder.decode(str, "UTF-8"), "text/html", "utf-8", null);
                ((WebView) localObject2).setBackgroundColor(0);
              } else {
                ((WebView) localObject2).setVisibility(8);
              }
              this.headerView = localObject1;
              this.listView.addFooterView(this.headerView, null, false);
              this.firstLoad = false;
            } catch (Exception localException) {
              localException.printStackTrace();
            }
          // The loading row stays visible until the last page has arrived.
          setLoadingVisible(!StoreListActivity.currentStoreList.finished);
          Object localObject1 = AnimationUtils.loadAnimation(this.activity.getApplicationContext(), 2130968580);
          Object localObject2 = new LayoutAnimationController((Animation) localObject1, 0.1F);
          this.listView.setLayoutAnimation((LayoutAnimationController) localObject2);
          EndlessScrollListener scrollListener = new EndlessScrollListener(this.activity);
          this.listView.setOnScrollListener(scrollListener);
          this.adapter = new StoreListAdapter(this.activity, StoreListActivity.currentStoreList.getItems(), StoreListActivity.currentStoreList.highlightedCount);
          this.listView.setAdapter(this.adapter);
          this.activity.setLoadingIndicator(false);
        }
        // An empty list shows a message only for the empty-search and no-result statuses; other
        // statuses show nothing here.
        if (StoreListActivity.currentStoreList.getItems().size() == 0) {
          switch (loadServiceStateMap()[StoreListActivity.currentStoreList.status.ordinal()]) {
            case 1:
              showMessage(getResources().getString(2131230818), true);
              Analytics.trackEvent(this.activity.getApplicationContext(), "Search Tracking", "IndexList Search Empty", StoreListActivity.currentStoreList.searchName, Long.valueOf(1L));
              break;
            case 2:
              showMessage(getResources().getString(2131230812), true);
          }
        } else {
        	View localObject1 = this.rootView.findViewById(2131165282);
        	if (localObject1 != null)
        		((View)localObject1).setVisibility(8);
        }
        // Success is tracked only for a non-empty query that returned stores.
        if ((StoreListActivity.currentStoreList.searchName != null) && (!StoreListActivity.currentStoreList.searchName.equals("")) && (StoreListActivity.currentStoreList.getItems().size() > 0))
          Analytics.trackEvent(this.activity.getApplicationContext(), "Search Tracking", "IndexList Search SUCCESS", StoreListActivity.currentStoreList.searchName, Long.valueOf(1L));
        if (this.activity.initialLoad)
          this.activity.initialLoad = false;
        Analytics.trackEvent(this.activity.getApplicationContext(), "StoreList", "ListLoaded", "", null);
        this.activity.showStoreList(StoreListActivity.currentStoreList);
      } else if (this.activity.getLoadState() != LoadState.LOADING){
    	  this.activity.setLoadingIndicator(false);
    	  showMessage(getResources().getString(2131230759), false);
      }
    } else {
      this.activity.setLoadingIndicator(false);
      showMessage(getResources().getString(2131230813), true);
    }
  }

  public final void showMessage(CharSequence paramCharSequence, boolean paramBoolean) {
    View localObject = this.rootView.findViewById(2131165282);
    if (localObject != null)
      ((View)localObject).setVisibility(0);

    localObject = this.rootView.findViewById(2131165284);
    if (localObject != null)
      ((View)localObject).setVisibility(8);

    localObject = this.rootView.findViewById(2131165285);
    if (localObject != null)
      ((TextView) localObject).setText(paramCharSequence);

    localObject = this.rootView.findViewById(2131165286);
    if (localObject != null)
      if (paramBoolean)
        ((View)localObject).setVisibility(0);
      else
        ((View)localObject).setVisibility(8);
  }

  /**
   * Unlike showMessage, this also clears the adapter and shows the view that showMessage hides.
   */
  public final void showEmptyMessage(CharSequence paramCharSequence, boolean paramBoolean) {
    if (this.adapter != null) {
      this.adapter.clear();
      this.adapter.notifyDataSetChanged();
    }

    View localObject = this.rootView.findViewById(2131165282);
    if (localObject != null)
      ((View)localObject).setVisibility(0);

    localObject = this.rootView.findViewById(2131165286);
    if (localObject != null)
      if (paramBoolean)
        ((View)localObject).setVisibility(0);
      else
        ((View)localObject).setVisibility(8);

    localObject = this.rootView.findViewById(2131165284);
    if (localObject != null)
      ((View)localObject).setVisibility(0);

    localObject = (TextView) this.rootView.findViewById(2131165285);
    if (localObject != null) {
      ((TextView) localObject).setText(paramCharSequence);
      ((TextView) localObject).setVisibility(0);
    }
  }

  /**
   * Toggles the loading view and its alternate view so exactly one is visible.
   */
  public final void setLoadingVisible(boolean paramBoolean) {
    View localObject = this.rootView.findViewById(2131165275);
    if (localObject != null)
      ((View)localObject).setVisibility(paramBoolean ? 0 : 8);

    localObject = this.rootView.findViewById(2131165277);
    if (localObject != null)
      ((View)localObject).setVisibility(paramBoolean ? 8 : 0);
  }

  /**
   * Notifies the store adapter itself, which the list wraps only when its footer was added.
   */
  public final void refreshList() {
    if (this.listView != null)
      this.adapter.notifyDataSetChanged();
  }

  public final void reloadResults() {
    loadResults(true);
  }
}
