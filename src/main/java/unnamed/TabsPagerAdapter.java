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

/**
 * Keeps action bar tabs and pager pages in sync; tab order matches the tabs list.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter
  implements ViewPager.OnPageChangeListener, ActionBar.TabListener {
	protected final ActionBar actionBar;
	protected final Context context;

	protected final ArrayList tabs = new ArrayList();
	protected final ViewPager viewPager;
	protected TabSwitchListener pageListener;

	public TabsPagerAdapter(SherlockFragmentActivity paramSherlockFragmentActivity, ActionBar paramActionBar, ViewPager paramViewPager, TabSwitchListener paramPageSelectionListener) {
		super(paramSherlockFragmentActivity.getSupportFragmentManager());
		this.context = paramSherlockFragmentActivity;
		this.actionBar = paramActionBar;
		this.viewPager = paramViewPager;
		// Registers itself as both the pager's adapter and its page listener.
		this.viewPager.setAdapter(this);
		this.viewPager.setOnPageChangeListener(this);
		this.pageListener = paramPageSelectionListener;
	}

	public Fragment getItem(int paramInt) {
		TabInfo localTabInfo = (TabInfo)this.tabs.get(paramInt);
		// A new fragment instance is built from the tab's class name and arguments each time the
		// pager asks for one.
		return Fragment.instantiate(this.context, localTabInfo.type.getName(), localTabInfo.args);
	}

	public final void addTab(String title, Class type, Bundle args) {
		ActionBar.Tab localTab = this.actionBar.newTab();
		localTab.setText(title);
		localTab.setTabListener(this);
		this.actionBar.addTab(localTab);
		TabInfo localTabInfo = new TabInfo(this, type, args);
		this.tabs.add(localTabInfo);
		// Tabs must be added through this method so the tab count and tabs list stay equal.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The page count comes from the action bar, so tabs added elsewhere would index past the
		// tabs list.
		return this.actionBar.getTabCount();
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Page swipes select the matching tab, and tab selection moves the pager, so each path
	 * notifies the listener.
	 */
	@Override
	public final void onPageSelected(int paramInt) {
		this.actionBar.getTabAt(paramInt).select();
		if (this.pageListener != null) {
			this.pageListener.onTabSelected(paramInt);
		}
	}

	@Override
	public final void onPageScrollStateChanged(int paramInt) {
	}

	public void onTabReselected(ActionBar.Tab paramTab, FragmentTransaction paramFragmentTransaction) {
	}

	public void onTabSelected(ActionBar.Tab paramTab, FragmentTransaction paramFragmentTransaction) {
		this.viewPager.setCurrentItem(paramTab.getPosition());
		if (this.pageListener != null) {
			this.pageListener.onTabSelected(paramTab.getPosition());
		}
	}

	public void onTabUnselected(ActionBar.Tab paramTab, FragmentTransaction paramFragmentTransaction) {
	}
}
