/*
 * Base for items that carry a replaceable icon and an enabled flag, off by default.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public abstract class DrawableItem
{
  public boolean enabled = false;
  public abstract Drawable getIcon();
  public abstract void setIcon(Drawable icon);
}
