/*
 * Drives the store list screen: it decides on each start whether to wait for a location fix, reuse
 * an already loaded list, or wait for a load broadcast. The loaded list, the location it was
 * loaded for and the service that loaded it live in static fields, so LocationLookupTask can fill
 * them before this activity exists. Reads and writes of currentStoreList that can race with the
 * loaded broadcast are made under the Analytics class lock. Results reach the first tab's fragment
 * through ListReceiver or onLoadComplete, and all background tasks sit in two static lists so a
 * refresh or a new search can cancel them together.
 */
package de.rennotia.android.activities;

import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

import de.rennotia.android.R;
import de.rennotia.android.services.FeedbackApi;
import de.rennotia.android.services.LocationCallback;
import de.rennotia.android.services.ResultBatch;
import de.rennotia.android.services.SearchStatus;

import unnamed.Analytics;
import unnamed.Store;
import unnamed.StoreListFragment;
import unnamed.StoreListFragment2;
import unnamed.TabSwitchListener;
import unnamed.TabsPagerAdapter;

/**
 * Hosts two tabs: stores near the current location or matching the last
 * search, and the user's favorite stores. Store lists are loaded in the
 * background and handed to the activity via a broadcast or a background task.
 */
public class StoreListActivity extends BaseActivity implements TabSwitchListener {
	
	/**
	 * Null means no list is loaded yet; onStart, loadData and LocationLookupTask assign or
	 * test it under the Analytics class lock so the broadcast path and the direct load don't both
	 * claim it.
	 */
	public static ResultBatch currentStoreList;
	/**
	 * Non-preload tasks; cancelTasks cancels and clears them, and unregisterTask removes one from
	 * this list only.
	 */
	private static final List<AsyncTask> pendingTasks = new ArrayList<AsyncTask>();
	/**
	 * Preload tasks started by showStoreList; they stay here until cancelTasks cancels and clears
	 * them.
	 */
	private static final List<AsyncTask> preloadTasks = new ArrayList<AsyncTask>();
	/**
	 * Its getSearchActive flag decides the first tab's title and icon in onCreate and whether a
	 * missing location stops loading in onStart; startStoreLoad does nothing while it is null.
	 */
	public static FeedbackApi storeService;
	/**
	 * Location of the current list; refresh treats null as nothing to re-fetch and reloads
	 * instead.
	 */
	public static Location lastLocation;
	/**
	 * Stays null until onCreateOptionsMenu runs; setLoadingIndicator copes with that through
	 * refreshIconPending.
	 */
	public Menu menu;
	private ListReceiver listReceiver;
	private Context context;
	private TabsPagerAdapter tabAdapter;
	/**
	 * Set by a search intent; trackSearchEnd reports one SUCCESS or FAIL event and clears it, so
	 * each search is reported once.
	 */
	private boolean searchTracked = false;
	/**
	 * Reset in onStart and read by trackSearchEnd to pick the SUCCESS or FAIL event.
	 */
	public boolean searchResultFound = false;
	/**
	 * Set when animateRefreshIcon starts an animation; while true no second animation is started.
	 */
	boolean animationRunning = false;
	/**
	 * While true, onStart does not switch to GETTING_LOCATION even after requesting updates;
	 * onCreate and openStore clear it.
	 */
	public boolean pendingLocation = false;
	/**
	 * Set by the list clicks before openStore; this one-pane screen always opens StoreActivity.
	 */
	public boolean showDetail = false;
	public boolean openedFromList = false;
	/**
	 * True until the first tab has shown its first list.
	 */
	public boolean initialLoad = true;
	/**
	 * Last request to setLoadingIndicator, replayed by onCreateOptionsMenu when loading started
	 * before the menu existed.
	 */
	private boolean refreshIconPending = false;
	/**
	 * Query for the next load; loadData sends it and then resets it to empty, so later loads
	 * are plain nearby searches.
	 */
	private String searchQuery = "";
	/**
	 * Read from the intent in onCreate and kept current by onTabSelected; onStart selects the
	 * favorites tab while it is true.
	 */
	private boolean startWithFavorites = false;	

	LoadState loadState;
	
	public final LoadState getLoadState() {
		return loadState;
	}
	
	/**
	 * Handed to requestLocationUpdates in onStart and on refresh.
	 */
	public LocationCallback locationListener = new StoreListLocationListener(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		initLayout(R.layout.storelist, savedInstanceState);
		
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        
        ActionBar actionBar = getSupportActionBar();        
        tabAdapter = new TabsPagerAdapter(this, actionBar, viewPager, this);
        
        // The first tab shows search results (pin wall title, location icon) when the shared
        // service has an active search, otherwise the featured title and icon; refresh and new
        // searches later relabel this same tab.
        int titleId, iconId;
        if(storeService != null && storeService.getSearchActive()) {
        	titleId = R.string.storeList_pinWallTabTitle;
        	iconId = R.drawable.ic_action_location;
        } else {
            titleId = R.string.storeList_featuredTabTitle;
            iconId = R.drawable.initialfavorites;
        }
        
        tabAdapter.addTab(getString(titleId), StoreListFragment2.class, null);
	    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.getTabAt(0).setIcon(iconId);
    	
    	tabAdapter.addTab(getString(R.string.storeList_favoritesTabTitle), StoreListFragment.class, null);
    	actionBar.getTabAt(1).setIcon(R.drawable.ic_action_favorite);

    	pendingLocation = false;
    	startWithFavorites = getIntent().getBooleanExtra("StartWithFavorites", false);
	}
	
	/**
	 * Finds the first page by the tag FragmentPagerAdapter gives position 0 of R.id.pager; returns
	 * null before that page is created, so every caller checks for null.
	 */
	final StoreListFragment2 getListFragment() {
		return (StoreListFragment2)getSupportFragmentManager()
    			.findFragmentByTag("android:switcher:" + R.id.pager + ":0");		
	}

        
	@Override
	protected void onStart() {
		super.onStart();
    	// Done in onStart, after the tabs exist, so returning to the activity keeps the favorites
    	// tab selected.
    	if(startWithFavorites) {
    		ActionBar bar = getSupportActionBar();
    		ActionBar.Tab tab = bar.getTabAt(1);
    		tab.select();
    	}
    	
    	searchResultFound = false;
    	searchTracked = false;

    	//No location available and no search active
    	if(!Analytics.getService(this).updateProviderStatus(this) && (storeService == null || !storeService.getSearchActive())) {		            	    
        	lastLocation = null;
        	currentStoreList = null;

        	setLoadingIndicator(false);
        	loadState =  LoadState.ERROR_LOCATION_NOT_AVAILABLE;
    		Analytics.trackEvent(getApplicationContext(),
    				"Location Tracking", "IndexList onStart() Is Loc Av", "FAIL", 1L);
    	} else {
    		Analytics.trackEvent(getApplicationContext(),
    				"Location Tracking", "IndexList onStart() Is Loc Av", "SUCCESS", 1L);
    		
    		// A true result is treated as waiting for a fresh fix and the screen shows
    		// GETTING_LOCATION; a false result falls back to the list already loaded or on its
    		// way.
    		if(Analytics.getService(context).startLocationRequest(locationListener, -1, true)) {
		        if(!pendingLocation) {
		    		setLoadingIndicator(true);
		            loadState =  LoadState.GETTING_LOCATION;		                    
		        }
    		} else {
	    		// The null check and the receiver registration run under the lock
	    		// LocationLookupTask holds while setting the list and sending the broadcast, so a
	    		// list cannot arrive unnoticed between the two.
	    		synchronized (Analytics.class) {
		    		if(currentStoreList != null) {
		    			//Store list is already loaded; otherwise wait for the loaded broadcast.
			    		loadState = LoadState.AVAILABLE;    			
		    		} else {
	                	setLoadingIndicator(true);
	                	loadState =  LoadState.LOADING;
	                	
	                	IntentFilter loadFinishedFilter = new IntentFilter();	                	
	                	loadFinishedFilter.addAction("de.rennotia.android.ACTION_STORE_LIST_LOADED");
	                	listReceiver = new ListReceiver(this);
	                	registerReceiver(listReceiver, loadFinishedFilter);
	            	}
	    		}
    		}
    	}
	}
	
	@Override
	protected void onStop() {
		// Under the lock that loadData holds when it removes the receiver.
		synchronized (Analytics.class) {
			if(listReceiver != null) {
				unregisterReceiver(listReceiver);
				// Nulled so loadData does not unregister the same receiver a second time.
				listReceiver = null;
			}
		}
		
		// Reports an open search before the screen goes away.
		trackSearchEnd();
		super.onStop();
	}
	
	/**
	 * Sends the search result event only if a search is being tracked.
	 */
	private void trackSearchEnd() {
		if(searchTracked) {
			if(searchResultFound)
				Analytics.trackEvent(getApplicationContext(), "Search Tracking",
						"IndexList SelectOne After Search", "SUCCESS", 1L);
			else
				Analytics.trackEvent(getApplicationContext(), "Search Tracking",
						"IndexList SelectOne After Search", "FAIL", 1L);
			
			searchTracked = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
	
		View viewPager = findViewById(R.id.pager);
		// Done after super.onDestroy, while the pager view can still be found in this activity.
		releaseViewTree(viewPager);
	}
	
	@Override
	protected final void onLoadComplete() {
		// Called from ActivityMessageHandler for message 0; does nothing if the first page does
		// not exist yet.
		StoreListFragment2 listFragment = getListFragment();
		if(listFragment != null)
			listFragment.reloadResults();
	}

	//Loads the store list for the last location and search query
	@Override
	protected final void loadData() throws NetworkErrorException {
        // Looks up the fragment before the search so both the progress message and the failure
        // path can use it.
        StoreListFragment2 listFragment = getListFragment();
	
        try {
        	// A fresh service replaces the shared one each time, so later onStart and onCreate
        	// checks see this load's search state.
        	storeService = new FeedbackApi();
        	
            if(listFragment != null) {
            	runOnUiThread(new StoreListMessageRunnable(this, listFragment));
            }
            
            // Blocking call; uses the last location and the pending search query.
            ResultBatch batch = storeService.searchNearby(activity, lastLocation, searchQuery);
            
            synchronized (Analytics.class) {
                // Keeps a list that arrived through the broadcast in the meantime; only when none
                // did is this result stored and the now unneeded receiver removed.
                if(currentStoreList == null) {
                	currentStoreList = batch;
		            if(listReceiver != null) {
		            	activity.unregisterReceiver(listReceiver);
		            	listReceiver = null;
		            }
                }
            }
            
            // Cleared only after a successful search, so a failed search keeps its query.
            searchQuery = "";
        }
        catch(Exception e) {
        	// Any failure updates the fragment on the UI thread and is rethrown as
        	// NetworkErrorException with the original message.
        	runOnUiThread(new StoreListRefreshRunnable(this, listFragment));
            throw new NetworkErrorException(e.getMessage());
        }
        finally {
        	// Runs on both success and failure, so the screen never stays in LOADING after this
        	// call.
        	loadState = LoadState.AVAILABLE;
        }
	}

	@SuppressLint("NewApi")
	public final void showStoreList(ResultBatch batch) {
		// A null batch or a batch with no items starts no task.
		if(batch != null) {
			ArrayList<Store> storeObjects = batch.getItems();
			List<Store> filteredStores = new ArrayList<Store>();
			
			if(storeObjects != null) {
				for(Store store : storeObjects) {
					//Skip the store with id "0" and stores whose details are loaded
					if(!store.storeId.equals("0") && !store.detailsLoaded) {
						filteredStores.add(store);				
					}
				}
						
				//Preload the remaining stores in a background task
				StoreRefreshTask task = new StoreRefreshTask(this, (byte)0);
				// Registered as a preload so a refresh or new search cancels it through
				// cancelTasks.
				registerTask(task, true);
								
				// From API 11 on, execute runs tasks one after another, so the thread pool
				// executor lets the preload run beside other tasks.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							filteredStores.toArray(new Store[filteredStores.size()]));
				} else {
					task.execute(filteredStores.toArray(new Store[filteredStores.size()]));
				}
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO) @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.store_list_actionbar_items, menu);
	    
	    // Kept for setLoadingIndicator and animateRefreshIcon, which both look up the refresh item
	    // in it.
	    this.menu = menu;
	    // Replays a loading state that began before the menu was created.
	    if(refreshIconPending) {
	    	setLoadingIndicator(true);
	    }
	    
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search view is wired only when the search service and the action view both exist.
        if (searchManager != null) {
        	MenuItem searchItem = menu.findItem(R.id.menu_search);

        	SearchView searchView = (SearchView) searchItem.getActionView();
            if (searchView != null) {
            	searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));
            	searchView.setOnCloseListener(new SearchCloseListener(this));
            	searchView.setSearchableInfo(
                	searchManager.getSearchableInfo(getComponentName()));
            }
        }

	    return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.menu_search:
            	// Only below API 8 does the search item call onSearchRequested.
            	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {  
            		onSearchRequested();
                }
                break;
            case R.id.menu_refresh:
            	// A refresh ends the current search, so it is reported now.
            	trackSearchEnd();
            	setLoadingIndicator(true);
            	
                ActionBar actionBar = getSupportActionBar();
                // Resets the first tab to the featured look, undoing what a search set.
                Tab tab = actionBar.getTabAt(0);
            	tab.setText(getString(R.string.storeList_featuredTabTitle));
            	tab.setIcon(R.drawable.initialfavorites);
            	tab.select();
            	
            	StoreListFragment2 listFragment = getListFragment();
            	
    			// Three outcomes: no location (clear and show a message), a new fix requested
    			// (wait for it), or reuse what is loaded.
    			if(!Analytics.getService(context).requestLocation(true)) {
    				lastLocation = null;      
	    			currentStoreList = null;
	    			
	    			cancelTasks();
	    			setLoadingIndicator(false);
	        		
	        		if(listFragment != null)
	        			listFragment.showMessage(getResources().getString(
		        			R.string.store_list_location_trouble), true);
	        		
            	} else {
		        	// The location listener will load the list, so old data and running tasks are
		        	// dropped.
		        	if(Analytics.getService(context).startLocationRequest(locationListener, -1, true)) {
		        		currentStoreList = null;
		        		cancelTasks();
		        		
		        		if(listFragment != null)
		        			listFragment.showEmptyMessage(getString(R.string.storeList_loadLocationMessage), false);
		        	} else if((currentStoreList != null && currentStoreList.status != SearchStatus.ERROR) || lastLocation == null) {
		        		new Handler().postDelayed(new StoreListReloadRunnable(this), 1000);
		        	} else {
		        		//Discard local data and re-fetch the entire list from the server
		        		currentStoreList = null;
		        		// Starts a fresh load after the list was cleared.
		        		startBackgroundTask();
		        	}
            	}
            			        		
            	break;
            default:
                break;
        }
        // Every item, known or not, is reported as handled.
        return true;
    }
    
	@Override 
	protected void onNewIntent(Intent intent) {
		// Stores the new intent so later getIntent calls see the search, not the intent that
		// created the activity.
		setIntent(intent);
	    if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
	    	// Tasks for the previous list are cancelled before the new search starts.
	    	cancelTasks();
	    	searchQuery = intent.getStringExtra(SearchManager.QUERY);
	    	// Reports the previous search, if any, before marking this one as tracked.
	    	trackSearchEnd();
	    	searchTracked = true;
		
	    	StoreListFragment2 listFragment = (StoreListFragment2)getSupportFragmentManager().
	    			findFragmentByTag("android:switcher:" + R.id.pager + ":0");
	    	
	    	if(listFragment != null) {
	    		listFragment.showEmptyMessage(getString(R.string.storeList_searching), false);
	    		// Drops the old results so the searching message is not mixed with stale rows.
	    		listFragment.adapter = null;
	    	}
	    	
            ActionBar actionBar = getSupportActionBar();
            Tab tab = actionBar.getTabAt(0);
            
        	tab.setText(getString(R.string.storeList_pinWallTabTitle));
        	tab.setIcon(R.drawable.ic_action_location);
        	tab.select();
	    	
	    	setLoadingIndicator(true);	    	
	    	loadState = LoadState.LOADING;
	    	// Cleared before the load so loadData stores the new result rather than keeping
	    	// the old one.
	    	currentStoreList = null;
	    	
	    	startBackgroundTask();
	    }
	}
	
	//Plays a one-off animation on the visible refresh button unless one is already running
	void animateRefreshIcon() {
		View refreshView = findViewById(R.id.menu_refresh);
		// Only animates when the refresh item is visible and not already replaced by the spinning
		// view from setLoadingIndicator.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && refreshView != null && menu.findItem(R.id.menu_refresh).isVisible()
				&& menu.findItem(R.id.menu_refresh).getActionView() == null && !animationRunning) {
			animationRunning = true;
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.refresh_hint);
			animation.setAnimationListener(new StoreListAnimationListener(this));
			refreshView.startAnimation(animation);
		}
	}
	
	/**
	 * Shows loading by replacing the refresh item with a spinning ImageView copy of its icon, and
	 * hides it by stopping that animation and removing the view; repeated calls with the same
	 * value do nothing because of the action view checks.
	 */
	public final void setLoadingIndicator(boolean visible) {
		refreshIconPending = visible;
		
		if(menu != null) {
			if(visible) {
				MenuItem refreshItem = menu.findItem(R.id.menu_refresh);	
				if(refreshItem != null && refreshItem.getActionView() == null) {
					ImageView iv = (ImageView)getLayoutInflater().
							inflate(R.layout.refresh_action_view, null);
	
					iv.setImageDrawable(refreshItem.getIcon());	            
					Animation rotation = AnimationUtils.loadAnimation(
							activity.getApplicationContext(), R.anim.rotate_refresh);
			        iv.startAnimation(rotation);
			        
			        refreshItem.setActionView(iv);
				}
			} else {
				MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
				if (refreshItem != null) {
					View actionView = refreshItem.getActionView();
					if(actionView != null) {
						actionView.clearAnimation();
						refreshItem.setActionView(null);
					}
				}
			}
		}
	}	
	
	/**
	 * Synchronized static methods lock on the class, so registering, unregistering and cancelling
	 * never run at the same time.
	 */
	public synchronized static void registerTask(AsyncTask task, boolean preloadTask) {
		if(preloadTask)
			preloadTasks.add(task);				
		else pendingTasks.add(task);
	}
	
	public synchronized static void unregisterTask(AsyncTask task) {
		pendingTasks.remove(task);
	}
	
	/**
	 * cancel(true) may interrupt tasks already running; both lists are emptied afterwards so tasks
	 * are not cancelled twice.
	 */
	public synchronized static void cancelTasks() {
		for(AsyncTask task : pendingTasks) {
			task.cancel(true);
		}
		pendingTasks.clear();

		if(preloadTasks != null) {
			for(AsyncTask task : preloadTasks) {
				Analytics.onStartHook();
				task.cancel(true);
			}
			preloadTasks.clear();
		}		
	}
	
    public final void openStore(Store store) {    	
    	// Called before starting the store screen, as the dashboard listeners also do.
    	Analytics.retain();
    	
    	Intent feedbackIntent = new Intent();				    	
		feedbackIntent.setClass(activity, StoreActivity.class);
		feedbackIntent.putExtra("Store", store);
		
		// Cleared so returning from the store screen can enter GETTING_LOCATION again.
		pendingLocation = false;
		activity.startActivity(feedbackIntent);
    }
    
    /**
     * The one-pane list keeps no selected row, so there is nothing to clear.
     */
    public static void clearSelection() {
    }

    /**
     * Called by the list click before it indexes currentStoreList. The rows are built from that
     * list once it is loaded, and the message view covers them while a new load or a lost location
     * has dropped it, so there is nothing to load here.
     */
    public static void ensureSearchResult() {
    }

    public final void startStoreLoad() {
    	// Nothing is loaded until a service has been set by an earlier load.
    	if(storeService != null) {
    		StoreListLoadTask task = new StoreListLoadTask(storeService, this);
    		task.execute();
    	}    	
    }
    
	/************************************************************************
	* TabSwitchListener implementation
	************************************************************************/
    
	@Override
	public final void onTabSelected(int position) {
		//position == 0 --> Nearby Stores selected
		//position == 1 --> Favorites selected
		switch(position) {			
		// Keeps the selected tab so onStart restores it when the activity is shown again.
		case 0:
			startWithFavorites = false;
			break;
		case 1:
			startWithFavorites = true;
			break;
		}
	}

	/*
	 * Receives the store-list-loaded broadcast that StoreListActivity registers in onStart when no
	 * list exists yet, sets the activity to AVAILABLE and tells the first tab's fragment to load its
	 * results, all while holding the activity's lock.
	 */
	public static class ListReceiver extends BroadcastReceiver {
		
		final StoreListActivity activity;

		public ListReceiver(StoreListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized(activity.activity) {
				((StoreListActivity)activity.activity).loadState = LoadState.AVAILABLE;
				StoreListFragment2 listFragment = activity.getListFragment();
					
				if(listFragment != null)
			        listFragment.loadResults(true);
			}
		}
	}
}
