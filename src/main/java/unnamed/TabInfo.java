package unnamed;

import android.os.Bundle;

/**
 * Fragment class and arguments for one tab page.
 */
public final class TabInfo
{
  public final Class type;
  public final Bundle args;
  final TabsPagerAdapter owner;

  TabInfo(TabsPagerAdapter paramTabsPagerAdapter, Class paramClass, Bundle paramBundle)
  {
    this.owner = paramTabsPagerAdapter;
    this.type = paramClass;
    this.args = paramBundle;
  }
}
