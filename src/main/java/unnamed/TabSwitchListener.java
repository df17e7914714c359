package unnamed;

/**
 * Told the position of the tab or pager page that became selected.
 */
public interface TabSwitchListener {
	void onTabSelected(int position);
}
