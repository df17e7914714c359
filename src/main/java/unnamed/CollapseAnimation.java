/*
 * Animates a view collapsing or expanding inside a LinearLayout by moving its bottom margin from a
 * start value to an end value, and asks the parent to lay out again on each frame. Both margins
 * come from the view's height and two scale factors. Each constructor sets the duration, the fill
 * and the target's layout params before the margins are computed. markHideOnEnd makes the final
 * frame hide the view, and restoreView puts the start margin back and shows the view.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public final class CollapseAnimation extends ScaleAnimation {
    private View target;
    private int startMargin;
    private int endMargin;
    private LinearLayout.LayoutParams layoutParams;
    private boolean hideOnEnd = false;
    
    public CollapseAnimation(float fromScale, float toScale, View v) {
        super(1, 1, fromScale, toScale);
        setupTarget(v, 500);
        int height = target.getHeight();
        // A view that has not been laid out yet reports height 0, so it is measured against the
        // parent's exact width and an unspecified height to get its natural height.
        if (height == 0) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                ((ViewGroup) target.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                ((ViewGroup) target.getParent()).getHeight(), View.MeasureSpec.UNSPECIFIED);
            target.measure(widthMeasureSpec, heightMeasureSpec);
            height = target.getMeasuredHeight();
        }
        computeMargins(height, fromScale, toScale);

    }

    public CollapseAnimation(View v, int height) {
        super(1, 1, 1, 0);
        setupTarget(v, 1000);
        computeMargins(height, 1, 0);
    }
    
    private void setupTarget(View v, int duration) {
        this.setDuration(duration);
        this.setFillAfter(true);
        this.setFillBefore(true);
        target = v;
        layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();        
    }
    
    private void computeMargins(int height, float fromScale, float toScale) {
        if (layoutParams != null) {
            // Margins are negative offsets from the full height. With height 200, fromScale 1 and
            // toScale 0, startMargin is 0 and endMargin is -200, so the bottom edge is pulled up
            // until the view takes no space. Without layout params both margins stay 0.
            startMargin = (int) (fromScale * height) + 0 - height;
            endMargin = (int) (toScale * height) + 0 - height;            
        }        
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Before the end, each frame interpolates linearly between the two margins. With the
        // numbers above, time 0.5 gives a bottom margin of -100.
        if (interpolatedTime < 1.0f) {
            int bottomMargin = startMargin
                    + (int) ((endMargin - startMargin) * interpolatedTime);
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                    layoutParams.rightMargin, bottomMargin);
            target.getParent().requestLayout();
        } else if (hideOnEnd) {
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                    layoutParams.rightMargin, startMargin);
            target.setVisibility(View.GONE);
        }
    }
    
    public final void markHideOnEnd() {
        hideOnEnd = true;
    }
    
    public final void restoreView() {
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                layoutParams.rightMargin, startMargin);
        target.getParent().requestLayout();
        (target).setVisibility(View.VISIBLE);
    }

}
