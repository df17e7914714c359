/*
 * Runs the dashboard's exit and entry animations over the layout's orbiting views, its child views
 * keyed by id, and an optional header view. startTransition records the clicked view and the child
 * view registered under the clicked view's id. It then animates every visible view out; the
 * clicked view zooms toward the center and carries the caller's listener. transitionViews later
 * animates the views back in and clears both references, so another transition can start. Only the
 * two recorded views get the slide or scale animations; all other views just fade.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import de.rennotia.android.R;
import de.rennotia.android.activities.MainDashboardActivity;
import de.rennotia.android.view.MainDashboardLayout;
import de.rennotia.android.view.MainDashboardLayout.LayoutParams;

import java.util.ArrayList;

public final class DashboardTransition {
    /**
     * Non-null while a transition is under way; startTransition starts nothing until
     * transitionViews clears it.
     */
    private View clickedView;
    private View selectedView;
    private View headerView;
    private MainDashboardActivity activity;
    private ArrayList views;
    /**
     * Child views keyed by view id; startTransition looks up the clicked view's id here to find
     * its paired view.
     */
    private SparseArray sparseViews;

    public final void transitionViews(boolean reset) {

        // With reset set, only views whose layout params mark them as center are animated back and
        // the rest are hidden. Otherwise every orbiting view is made visible and animated.
        for (View view : (ArrayList<View>) views) {
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            if (reset) {
                if (params.center) {
                    animateView(view);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
            } else {
                view.setVisibility(View.VISIBLE);
                animateView(view);
            }
        }

        if (headerView != null) {
            if (reset) {
                headerView.setVisibility(View.INVISIBLE);
            } else {
                headerView.setVisibility(View.VISIBLE);
                animateView(headerView);
            }
        }

        // Child views are animated only on a full return, and only those that are already visible.
        if (!reset) {
            for (int i = 0; i < sparseViews.size(); i++) {
                View view = (View) sparseViews.valueAt(i);
                if (view.getVisibility() == View.VISIBLE) {
                    animateView(view);
                }
            }
        }
        // Clearing both lets the next startTransition run, and later animateView calls fall back
        // to the plain fade.
        clickedView = null;
        selectedView = null;
    }

    public final boolean startTransition(View view, Animation.AnimationListener listener) {
        boolean ok = false;
        // A call made while a transition is pending starts nothing and returns false.
        if (clickedView == null) {
            clickedView = view;
            if (sparseViews != null) {
                selectedView = (View) sparseViews.get(view.getId());
            }

            // hide all views including the clicked view
            if (headerView != null && headerView.getVisibility() == View.VISIBLE) {
                animateViewWithListener(headerView, listener);
            }
            for (View v : (ArrayList<View>) views) {
                if (v.getVisibility() == View.VISIBLE) {
                    animateViewWithListener(v, listener);
                }
            }
            for (int i = 0; i < sparseViews.size(); i++) {
                View v = (View) sparseViews.valueAt(i);
                if (v.getVisibility() == View.VISIBLE) {
                    animateViewWithListener(v, listener);
                }
            }
            ok = true;
        }
        return ok;
    }

    private void animateView(View view) {
        // starting animation differs if we're not the clicked view
        if (view == clickedView || view == selectedView) {
            LayoutParams p = null;
            if (view != headerView) {
                p = (LayoutParams) view.getLayoutParams();
            }
            AnimationSet set = new AnimationSet(true);// share interpolator
            set.setInterpolator(new DecelerateInterpolator(1.5f));
            set.setFillAfter(true);

            if (p == null || !p.center) {
                // view slides back from part of the way to the dashboard center
                View parent = (View) view.getParent();
                // The view starts 30 percent of the way from its own position toward the parent's
                // center and slides back. For example, in a parent 480 wide, a view 100 wide at
                // left 40 has an offset of 240 - 40 - 50 = 150, so it starts 45 pixels to the
                // right.
                int toXDelta = (parent.getWidth() / 2 - view.getLeft() - view.getWidth() / 2);
                toXDelta = (int) (toXDelta * 0.3);

                int toYDelta = (parent.getHeight() / 2 - view.getTop() - view.getHeight() / 2);
                toYDelta = (int) (toYDelta * 0.3);

                Animation translate = new TranslateAnimation(Animation.ABSOLUTE, toXDelta,
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, toYDelta, Animation.ABSOLUTE, 0);
                translate.setDuration(1000);
                set.addAnimation(translate);

                AlphaAnimation fadeIn = new AlphaAnimation(0, 1.0f);
                fadeIn.setDuration(1000);
                set.addAnimation(fadeIn);

            } else {
                // center view scales down into place
                ScaleAnimation animation = new ScaleAnimation(1.3f, 1f, 1.3f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(1000);
                set.addAnimation(animation);

                AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
                alpha.setDuration(1000);
                set.addAnimation(alpha);
            }

            view.startAnimation(set);
        } else {
            // non-selected views simply fade in
            Animation anim = AnimationUtils.loadAnimation(activity,
                    R.anim.fade_in);
            anim.setDuration(800);
            view.startAnimation(anim);

        }
    }

    private void animateViewWithListener(View view, Animation.AnimationListener listener) {
        // for the selected/clicked view, we set up a listener. all other views
        // simply fade out
        if (view == clickedView || view == selectedView) {
            // The clicked and selected views move their center onto the parent's center in 200 ms.
            // After that move they scale by parent width over view width and fade out.
            View parent = (View) view.getParent();

            int toXDelta = (parent.getWidth() / 2 - view.getLeft() - view.getWidth() / 2);
            int toYDelta = (parent.getHeight() / 2 - view.getTop() - view.getHeight() / 2);

            AnimationSet set = new AnimationSet(true);
            set.setFillAfter(true);

            Animation translate = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                    toXDelta, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, toYDelta);
            translate.setDuration(200);
            set.addAnimation(translate);

            // The division is done in float, so 480/100 gives 4.8.
            float xScale = (float) parent.getWidth() / view.getWidth();
            // The pivot is in the view's own coordinates and equals the parent's center as seen
            // from the view's original position.
            Animation scaleAnimation = new ScaleAnimation(1f, xScale, 1f, xScale,
                    ScaleAnimation.ABSOLUTE, parent.getWidth() / 2 - view.getLeft(),
                    ScaleAnimation.ABSOLUTE, parent.getHeight() / 2 - view.getTop());
            scaleAnimation.setStartOffset(200);
            scaleAnimation.setDuration(200);
            set.addAnimation(scaleAnimation);

            AlphaAnimation fade = new AlphaAnimation(1f, 0f);
            fade.setDuration(150);
            fade.setStartOffset(200);
            set.addAnimation(fade);

            // Only the clicked view carries the listener, so the caller is notified once even when
            // a selected view animates with it.
            if (view == clickedView) {
                set.setAnimationListener(listener);
            }

            view.startAnimation(set);
        } else {
            // Every other visible view fades out over 200 ms and stays transparent because of
            // fill-after.
            AlphaAnimation alphaOut = new AlphaAnimation(1.0f, 0f);
            alphaOut.setDuration(200);
            alphaOut.setFillAfter(true);
            view.startAnimation(alphaOut);
        }
    }

    /**
     * Both collections come from the layout, and both transition methods iterate them directly.
     */
    public DashboardTransition(MainDashboardActivity activity, MainDashboardLayout layout) {
        this.activity = activity;
        views = layout.getOrbitingViews();
        sparseViews = layout.getChildViews();
    }

    /**
     * Hiding the indicator brings the dashboard's views back, as when a screen returns.
     */
    public final void setLoadingIndicator(boolean visible) {
        if (!visible) {
            transitionViews(false);
        }
    }

    /**
     * The header is optional; both transition methods skip it while it is null.
     */
    public final void setHeaderView(View view) {
        headerView = view;
    }

}
