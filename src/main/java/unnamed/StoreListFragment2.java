/*
 * Fragment that shows the activity's shared current store list in a ListView, with an HTML footer,
 * endless scrolling and status messages. onResume maps the activity's load state to either a
 * loading message or a call to loadResults. loadResults reads the static list held on
 * StoreListActivity, rebuilds the adapter on full loads and chooses an empty-result message from
 * the list's search status. Two lazily built int tables turn enum ordinals into fixed case numbers
 * for the switches. The message and footer helpers toggle views by id in the inflated root and
 * skip any that are absent.
 */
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

import de.rennotia.android.R;
import de.rennotia.android.activities.LoadState;
import de.rennotia.android.activities.StoreListActivity;
import de.rennotia.android.services.EndlessScrollListener;
import de.rennotia.android.services.FeedbackApi;
import de.rennotia.android.services.SearchStatus;

import java.net.URLDecoder;

public class StoreListFragment2 extends SherlockFragment {
  StoreListActivity activity;
  /**
   * Cached table from LoadState ordinal to a switch case; states given no entry stay 0 and match
   * no case in onResume.
   */
  private static int[] statusIndexMap;
  Context context;
  /**
   * True until the footer has been added, so later full loads never add a second one; it stays
   * true if building the footer throws, letting the next full load try again.
   */
  private boolean firstLoad = true;
  private ListView listView;
  protected FeedbackApi service;
  /**
   * Null until the first full load; onResume uses this to decide whether the AVAILABLE state needs
   * a full load.
   */
  public StoreListAdapter adapter = null;
  /**
   * Cached table from SearchStatus ordinal to a switch case, built by loadServiceStateMap.
   */
  private static int[] resultIndexMap;
  private View footerView;
  private View rootView;

  /**
   * Builds the table on first use and caches it in the static field; each entry sits in its own
   * NoSuchFieldError catch, so a constant that cannot be resolved leaves its slot at 0 without
   * stopping the rest.
   */
  private static int[] loadActivityStateMap(){
	  int[] map = statusIndexMap;
	  if (map == null)
	  {
	    map = new int[LoadState.values().length];
	    try {
			map[LoadState.AVAILABLE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	    try {
			map[LoadState.ERROR_LOCATION_NOT_AVAILABLE.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
	    try {
			map[LoadState.GETTING_LOCATION.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
	    try {
			map[LoadState.LOADING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
	    statusIndexMap = map;
	  }
	return map;
  }

  /**
   * Same caching scheme; loadResults acts only on cases 1 and 2, so an empty list with status OK
   * or ERROR shows no message.
   */
  private static int[] loadServiceStateMap() {
    int[] map = resultIndexMap;
    if (map == null) {
      map = new int[SearchStatus.values().length];
      try {
    	map[SearchStatus.EMPTY_SEARCH.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
    	map[SearchStatus.ERROR.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      try {
    	map[SearchStatus.NO_RESULT.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
    	map[SearchStatus.OK.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      resultIndexMap = map;
    }
    return map;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with no parent so the fragment manager attaches the view itself.
    this.rootView = inflater.inflate(R.layout.store_list_fragment, null);
    Button searchButton = (Button) this.rootView.findViewById(R.id.list_search_button);
    searchButton.setOnClickListener(new SearchButtonClickListener(this, this, searchButton));
    this.listView = (ListView) this.rootView.findViewById(R.id.store_list);
    this.listView.setOnItemClickListener(new StoreItemClickListener2(this));
    return this.rootView;
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The host must be a StoreListActivity, or this cast throws.
    this.activity = ((StoreListActivity) getActivity());
    this.context = this.activity.getApplicationContext();
  }

  public void onResume() {
	  super.onResume();
	  // LOADING and GETTING_LOCATION show a message with a spinner; AVAILABLE does a full load
	  // only when no adapter exists yet; a location error refreshes messages without rebuilding
	  // the list.
	  switch (loadActivityStateMap()[this.activity.getLoadState().ordinal()]) {
	    case 1:
	    	showEmptyMessage(getResources().getString(R.string.storeList_loading), false);
	    	break;
	    case 2:
	    	showEmptyMessage(getResources().getString(R.string.storeList_gettingLocation), false);
	    	break;
	    case 3:
	    	loadResults(this.adapter == null);
	    	break;
	    case 4:
	    	loadResults(false);
	    }
  }

  /**
   * A full load rebuilds the footer state, animation, scroll listener and adapter; a partial load
   * only refreshes messages, analytics and the activity's list display.
   */
  public final void loadResults(boolean fullLoad) {
    // Results are only handled once a location is known or a search is active (a search needs no
    // location); otherwise the location message is shown.
    if ((StoreListActivity.lastLocation != null) || ((StoreListActivity.storeService != null) && (StoreListActivity.storeService.getSearchActive()))) {
      // With no list yet, the load-failed message is shown unless a load is still running.
      if ((StoreListActivity.currentStoreList != null) && (StoreListActivity.currentStoreList.getItems() != null)) {
        if (fullLoad) {
          if (this.firstLoad)
            try {
              String footerHtml = StoreListActivity.currentStoreList.title;
              View footer = this.activity.getLayoutInflater().inflate(R.layout.store_list_footer, null);
              WebView footerWeb = (WebView) footer.findViewById(R.id.footer_web);
              footerWeb.getSettings().setDefaultFontSize(11);
              if (footerHtml != null) {
                // The title holds URL-encoded HTML, decoded as UTF-8; if any step throws, the
                // catch below leaves firstLoad true and no footer is added.
                footerWeb.loadDataWithBaseURL(null, URLDecoder.decode(footerHtml, "UTF-8"), "text/html", "utf-8", null);
                // A colour value of 0 is fully transparent, letting the list background show
                // behind the footer.
                footerWeb.setBackgroundColor(0);
              } else {
                footerWeb.setVisibility(View.GONE);
              }
              this.footerView = footer;
              // Passing false for isSelectable keeps the footer from taking item clicks.
              this.listView.addFooterView(this.footerView, null, false);
              this.firstLoad = false;
            } catch (Exception e) {
              e.printStackTrace();
            }
          // The footer shows its spinner while more pages remain, and its end marker once the list
          // is finished.
          setLoadingVisible(!StoreListActivity.currentStoreList.finished);
          Animation animation = AnimationUtils.loadAnimation(this.activity.getApplicationContext(), R.anim.list_row_in);
          // The 0.1 delay starts each row's entry animation a tenth of the animation's duration
          // after the previous row's.
          LayoutAnimationController layoutAnimation = new LayoutAnimationController(animation, 0.1F);
          this.listView.setLayoutAnimation(layoutAnimation);
          EndlessScrollListener scrollListener = new EndlessScrollListener(this.activity);
          this.listView.setOnScrollListener(scrollListener);
          // The adapter gets highlightedCount so it can lay out the highlighted stores that
          // StoreItemClickListener2 offsets positions for.
          this.adapter = new StoreListAdapter(this.activity, StoreListActivity.currentStoreList.getItems(), StoreListActivity.currentStoreList.highlightedCount);
          this.listView.setAdapter(this.adapter);
          this.activity.setLoadingIndicator(false);
        }
        // An empty result picks its message from the list's search status through the cached
        // table.
        if (StoreListActivity.currentStoreList.getItems().size() == 0) {
          switch (loadServiceStateMap()[StoreListActivity.currentStoreList.status.ordinal()]) {
            case 1:
              showMessage(getResources().getString(R.string.storeList_emptySearch), true);
              Analytics.trackEvent(this.activity.getApplicationContext(), "Search Tracking", "IndexList Search Empty", StoreListActivity.currentStoreList.searchName, Long.valueOf(1L));
              break;
            case 2:
              showMessage(getResources().getString(R.string.storeList_noResult), true);
          }
        } else {
        	// A non-empty result hides any message left from an earlier state.
        	View messageView = this.rootView.findViewById(R.id.list_message);
        	if (messageView != null)
        		messageView.setVisibility(View.GONE);
        }
        // Success is logged only for a named search that returned at least one store.
        if ((StoreListActivity.currentStoreList.searchName != null) && (!StoreListActivity.currentStoreList.searchName.equals("")) && (StoreListActivity.currentStoreList.getItems().size() > 0))
          Analytics.trackEvent(this.activity.getApplicationContext(), "Search Tracking", "IndexList Search SUCCESS", StoreListActivity.currentStoreList.searchName, Long.valueOf(1L));
        if (this.activity.initialLoad)
          this.activity.initialLoad = false;
        Analytics.trackEvent(this.activity.getApplicationContext(), "StoreList", "ListLoaded", "", null);
        this.activity.showStoreList(StoreListActivity.currentStoreList);
      } else if (this.activity.getLoadState() != LoadState.LOADING){
    	  this.activity.setLoadingIndicator(false);
    	  showMessage(getResources().getString(R.string.storeList_loadFailed), false);
      }
    } else {
      // Without a location or an active search there is nothing to list, so the message is shown
      // with the search button visible.
      this.activity.setLoadingIndicator(false);
      showMessage(getResources().getString(R.string.storeList_noLocation), true);
    }
  }

  /**
   * Shows a static message with its spinner hidden; unlike showEmptyMessage it leaves the
   * adapter's rows in place.
   */
  public final void showMessage(CharSequence message, boolean showButton) {
    View view = this.rootView.findViewById(R.id.list_message);
    if (view != null)
      view.setVisibility(View.VISIBLE);

    view = this.rootView.findViewById(R.id.list_message_progress);
    if (view != null)
      view.setVisibility(View.GONE);

    view = this.rootView.findViewById(R.id.list_message_text);
    if (view != null)
      ((TextView) view).setText(message);

    view = this.rootView.findViewById(R.id.list_search_button);
    if (view != null)
      if (showButton)
        view.setVisibility(View.VISIBLE);
      else
        view.setVisibility(View.GONE);
  }

  /**
   * Empties the adapter and shows the message with its spinner, used while a load or location
   * lookup is in progress.
   */
  public final void showEmptyMessage(CharSequence message, boolean showButton) {
    if (this.adapter != null) {
      this.adapter.clear();
      this.adapter.notifyDataSetChanged();
    }

    View view = this.rootView.findViewById(R.id.list_message);
    if (view != null)
      view.setVisibility(View.VISIBLE);

    view = this.rootView.findViewById(R.id.list_search_button);
    if (view != null)
      if (showButton)
        view.setVisibility(View.VISIBLE);
      else
        view.setVisibility(View.GONE);

    view = this.rootView.findViewById(R.id.list_message_progress);
    if (view != null)
      view.setVisibility(View.VISIBLE);

    view = this.rootView.findViewById(R.id.list_message_text);
    if (view != null) {
      ((TextView) view).setText(message);
      ((TextView) view).setVisibility(View.VISIBLE);
    }
  }

  /**
   * Shows exactly one of the footer's spinner and end marker.
   */
  public final void setLoadingVisible(boolean loading) {
    View view = this.rootView.findViewById(R.id.footer_loading);
    if (view != null)
      view.setVisibility(loading ? View.VISIBLE : View.GONE);

    view = this.rootView.findViewById(R.id.footer_end);
    if (view != null)
      view.setVisibility(loading ? View.GONE : View.VISIBLE);
  }

  /**
   * Notifies the store adapter itself, which the list wraps only when its footer was added.
   */
  public final void refreshList() {
    if (this.listView != null)
      this.adapter.notifyDataSetChanged();
  }

  /**
   * Always a full load, so the adapter is rebuilt from the current shared list.
   */
  public final void reloadResults() {
    loadResults(true);
  }
}
