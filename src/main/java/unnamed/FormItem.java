/*
 * Holds one form input with its options and selections, and shows or hides its view through
 * setHidden, either directly or with a CollapseAnimation.
 */
package unnamed;

import android.view.ViewGroup;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents an item of a form.
 *
 */
public final class FormItem implements Serializable {

  public ArrayList<Choice> options;
  public Choice   selected;
  public String   label;
  public String   value;
  public FormItemType type;
  public boolean  required;
  public int      labelId;
  public String   key;
  public int      id;
  public ArrayList<Choice> 
                  selectedOptions;
  public transient ViewGroup view;              // visible form input element
  private boolean hidden = false;

  /**
   * If "animate" is true, will perform animation, otherwise sets visibility directly.
   */
  public final CollapseAnimation setHidden(boolean isHidden, boolean animate) {
    // With animate set, an animation is built only when the state really changes, so hiding an
    // already hidden item starts nothing and returns null.
    CollapseAnimation animation = null;
    if (animate) {
      if (isHidden && !hidden) {
        animation = new CollapseAnimation(1f, 0f, view);
        animation.markHideOnEnd();
        view.startAnimation(animation);
      }
      else if (!isHidden && hidden) {        
        animation = new CollapseAnimation(0f, 1f, view);
        animation.restoreView();
        view.startAnimation(animation);
        
      }
    }
    else {
      if (isHidden)
        view.setVisibility(ViewGroup.GONE);
      else
        view.setVisibility(ViewGroup.VISIBLE);
    }    
    // The flag is updated on every path, including when no animation ran. view is transient, so
    // this needs a view attached after deserialization.
    hidden = isHidden;
    
    return animation;
  }
  
  public final boolean isHidden() {
    return hidden;
  }  
  
  @Override
  public final boolean equals(Object o) {
   return id == ((FormItem)o).id; 
  }
  
}
