/*
 * Collapses the given section when the animation it listens to ends, by calling setCollapsed(true,
 * true) on it. Start and repeat events do nothing.
 */
package unnamed;

import android.view.animation.Animation;

/**
 * Collapses the section once the animation of its last item has ended.
 */
final class SectionAnimationListener implements Animation.AnimationListener {
    final StoreFormFragment fragment;
    private final FormSection section;

    SectionAnimationListener(StoreFormFragment fragment, FormSection section) {
        this.fragment = fragment;
        this.section = section;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        section.setCollapsed(true, true);
    }
}
