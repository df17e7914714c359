/*
 * Holds one form section, its items and its view, and collapses or restores that view through
 * setCollapsed, which joins a fade and a CollapseAnimation in one AnimationSet. The collapsed flag
 * remembers the last requested state, so repeating a request starts no animation.
 */
package unnamed;

import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * data model object for a Feedback Form Section.
 * 
 */
public final class FormSection implements Serializable {

  public FormSectionType sectionType = FormSectionType.DYNAMIC;
  public String          title;
  public ArrayList<FormItem> 
                         items;
  public int             id;
  public transient ViewGroup view;              // visible form section element
  
  private boolean collapsed = false;
  
  /**
   * When animating, the fade runs for 300 ms while the whole set runs for 500 ms. Without
   * animation, the view is hidden whatever isCollapsed is.
   */
  public final void setCollapsed(boolean isCollapsed, boolean animate) {
    if (animate) {
      if (isCollapsed && !collapsed) {
        AnimationSet animation = new AnimationSet(true);
        animation.setDuration(500);

                // start fading out
        AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
        alpha.setDuration(300);
        animation.addAnimation(alpha);
        
        // The collapse starts from the height the view has right now, so the view must already
        // have been laid out.
        int targetHeight = view.getHeight();
        CollapseAnimation collapseAnim = new CollapseAnimation(view, targetHeight);
        collapseAnim.setDuration(500);
        collapseAnim.markHideOnEnd();
        animation.addAnimation(collapseAnim);
        
        view.startAnimation(animation);
      } 
      else if (!isCollapsed && this.collapsed) {
        AnimationSet animation = new AnimationSet(true);
        animation.setDuration(500);
        
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(300);
        animation.addAnimation(anim);
        
        // Restoring uses the fraction-based CollapseAnimation constructor with restoreView, unlike
        // the height-based one used for collapsing.
        CollapseAnimation collapseAnim = new CollapseAnimation(0f, 1f, view);
        collapseAnim.restoreView();
        animation.addAnimation(collapseAnim);
        
        view.startAnimation(animation);        
      }
    }
    else {
      view.setVisibility(ViewGroup.GONE);
    }
    // The flag is set on the unanimated path too, so a later animated expand starts from a
    // collapsed state.
    this.collapsed = isCollapsed;    
  }
}
