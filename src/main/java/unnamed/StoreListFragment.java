/*
 * Shows the favourite stores from FavoritesDb in a list and reloads them each time the fragment
 * starts. A long press opens a menu to open or delete a store. Deleting removes the store from the
 * database and from items, then notifies the adapter.
 */
package unnamed;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockListFragment;

import de.rennotia.android.R;
import de.rennotia.android.activities.StoreListActivity;

import java.util.List;

public class StoreListFragment extends SherlockListFragment {
	
	/**
	 * Filled in onStart; the click listener and the context menu both index it by list position.
	 */
	List items;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.favorites_list, null);
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	StoreListActivity activity = (StoreListActivity) this.getActivity();
        // Reading the database on every start keeps the list in step with it each time the
        // fragment becomes visible.
        items = new FavoritesDb(activity).getAll();
        setListAdapter(new StoreListAdapter(this.getActivity(), items, 0));
        getListView().setOnItemClickListener(new StoreItemClickListener(this, activity));
        this.registerForContextMenu(getListView());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        menu.setHeaderTitle(((FavoriteStore) items.get(info.position)).getName());
        // Menu.FIRST opens the store and Menu.FIRST + 1 deletes it; onContextItemSelected matches
        // on these ids.
        menu.add(0, Menu.FIRST, 0, R.string.open_store);
        menu.add(0, Menu.FIRST + 1, 0, R.string.delete_store);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        int whichItem = info.position;
        if (menuItem.getItemId() == Menu.FIRST) {
            Analytics.openStore((Store) items.get(whichItem));
        } else if (menuItem.getItemId() == Menu.FIRST + 1) {
            new FavoritesDb(this.getActivity());
            FavoritesDb.deleteFavorite((Store) items.get(whichItem));
            // The item is removed by position after the database delete, and then the adapter is
            // told to redraw.
            items.remove(whichItem);
            ((StoreListAdapter) this.getListAdapter()).notifyDataSetChanged();
        }       
        // Returns true for every menu item, so each selection counts as handled here.
        return true;
    }
}
