package de.rennotia.android.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the slider once its fade-out has ended, so the slid coupon stays uncovered.
 */
final class SliderFadeOutListener implements Animation.AnimationListener {

    final SliderImageView slider;
    private final View view;

    SliderFadeOutListener(SliderImageView slider, View view) {
        this.slider = slider;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.INVISIBLE);
    }
}
