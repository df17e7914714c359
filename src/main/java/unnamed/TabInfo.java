/*
 * Records the fragment class and arguments from which TabsPagerAdapter builds the page for one
 * tab.
 */
package unnamed;

import android.os.Bundle;

public final class TabInfo
{
  public final Class type;
  public final Bundle args;
  final TabsPagerAdapter owner;

  TabInfo(TabsPagerAdapter owner, Class type, Bundle args)
  {
    this.owner = owner;
    this.type = type;
    this.args = args;
  }
}
