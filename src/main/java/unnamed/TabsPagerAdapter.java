/*
 * Keeps action bar tabs and ViewPager pages in step. addTab appends an action bar tab and its
 * TabInfo together, and getItem builds each page's fragment from that TabInfo. A page swipe
 * selects the matching tab and a tab tap moves the pager, with both paths notifying the optional
 * TabSwitchListener. The constructor attaches this object to the pager as both its adapter and its
 * page change listener.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

public class TabsPagerAdapter extends FragmentPagerAdapter
  implements ViewPager.OnPageChangeListener, ActionBar.TabListener {
	protected final ActionBar actionBar;
	protected final Context context;

	/**
	 * Indexed in step with the action bar's tabs; getCount reads the tab count, so tabs should be
	 * added only through addTab or getItem may index past this list.
	 */
	protected final ArrayList tabs = new ArrayList();
	protected final ViewPager viewPager;
	protected TabSwitchListener pageListener;

	public TabsPagerAdapter(SherlockFragmentActivity activity, ActionBar actionBar, ViewPager viewPager, TabSwitchListener pageListener) {
		super(activity.getSupportFragmentManager());
		this.context = activity;
		this.actionBar = actionBar;
		this.viewPager = viewPager;
		this.viewPager.setAdapter(this);
		this.viewPager.setOnPageChangeListener(this);
		this.pageListener = pageListener;
	}

	public Fragment getItem(int position) {
		TabInfo tabInfo = (TabInfo)this.tabs.get(position);
		// Creates a fresh fragment by class name with the tab's arguments; FragmentPagerAdapter
		// calls this only for a position that has no fragment yet.
		return Fragment.instantiate(this.context, tabInfo.type.getName(), tabInfo.args);
	}

	public final void addTab(String title, Class type, Bundle args) {
		ActionBar.Tab tab = this.actionBar.newTab();
		tab.setText(title);
		tab.setTabListener(this);
		this.actionBar.addTab(tab);
		this.tabs.add(new TabInfo(this, type, args));
		// Lets the pager pick up the new page count.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.actionBar.getTabCount();
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		// Selecting the tab keeps the action bar in step with swipes.
		this.actionBar.getTabAt(position).select();
		if (this.pageListener != null) {
			this.pageListener.onTabSelected(position);
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
	}

	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
		// A tab tap moves the pager to the page at the same position.
		this.viewPager.setCurrentItem(tab.getPosition());
		if (this.pageListener != null) {
			this.pageListener.onTabSelected(tab.getPosition());
		}
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
	}
}
