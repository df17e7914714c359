/*
 * An image that the user drags to the left; it consumes every touch on itself. A press stores the
 * start x and the drag limit maxOffset, which is the view's width minus its parent's. Moves shift
 * the image with zero-length translations that stay applied after they end. Release either fades
 * the image out and starts the countdown controller, or slides it back.
 */
package de.rennotia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import unnamed.CountdownController;

public class SliderImageView extends ImageView implements View.OnTouchListener {

    int downX;
    int offsetX;
    int screenWidth;
    int maxOffset;
    private CountdownController listener;

    public SliderImageView(Context context) {
        super(context);
        setOnTouchListener(this);
        // Whole display width, used to turn the finger's x into a fade value.
        screenWidth = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    public SliderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        screenWidth = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }
    
    public final void setListener(CountdownController listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float movedX = event.getRawX();
        float offset = movedX - downX;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Eltern-View soll die Touch-Events nicht abfangen
            getParent().requestDisallowInterceptTouchEvent(true);
            downX = (int) event.getRawX();
            offsetX = 0;
            // Negative when the image is narrower than its parent: 100 in 480 gives -380, the
            // furthest leftward shift.
            maxOffset = (getWidth() - ((View)getParent()).getWidth());
        }
        
        if ((event.getAction() == MotionEvent.ACTION_UP)
                || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
            int toXDelta = 0;
            AnimationSet animationSet = new AnimationSet(false);
            long duration = 200;
            
            // Reached only when the finger has moved at least as far left as the limit. The
            // controller starts and the image fades over 400 ms where it stands, since the slide
            // runs from offsetX to offsetX.
            if (offset <= maxOffset) {
                if (listener != null) {
                    listener.start();
                }

                Animation alphaAnimation = new AlphaAnimation(1f, 0f);
                duration = 400;
                alphaAnimation.setDuration(duration);
                animationSet.addAnimation(alphaAnimation);
                toXDelta = offsetX;
                alphaAnimation.setAnimationListener(new SliderFadeOutListener(this, this));
            }
            else if (listener != null) {
                listener.updateFade(0f);
            }

            Animation slideAnimation = new TranslateAnimation(offsetX, toXDelta, 0, 0);
            slideAnimation.setInterpolator(new DecelerateInterpolator());
            slideAnimation.setDuration(duration);
            animationSet.addAnimation(slideAnimation);
            animationSet.setFillAfter(true);
            startAnimation(animationSet);

        } 
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            Animation animation;
            // Between the limit and the start, the image follows the finger; further left it is
            // pinned at maxOffset, and right of the start it is pinned at 0. With a press at 400
            // and a limit of -380, x 300 gives offset -100, and x 0 pins at -380.
            if ((offset >= maxOffset) && (offset <= 0)) {
                offsetX = (int) offset;
                animation = new TranslateAnimation(offsetX, (int) offset, 0, 0);
                if (listener != null) {
                    // The fade grows as the finger nears the left edge: a 480-wide screen and x
                    // 120 give 0.75.
                    float delta = (screenWidth - movedX)/screenWidth;
                    listener.updateFade(delta);
                }
            }
            else if (offset <= maxOffset) {
                offsetX = maxOffset;
                animation = new TranslateAnimation(offsetX, maxOffset, 0, 0);
                if (listener != null) {
                    float delta = (screenWidth - movedX)/screenWidth;
                    listener.updateFade(delta);
                }
            }
            else if (offset >= 0) {
                /* additional swiping right above startpoint not transposed */
                offsetX = 0;
                animation = new TranslateAnimation(offsetX, 0, 0, 0);
            }
            else {
                animation = new TranslateAnimation(offsetX, (int) offset, 0, 0);
            }
            animation.setFillAfter(true);
            animation.setDuration(0);
            startAnimation(animation);
        }
        // Returning true keeps move and up events coming to this view.
        return true;
    }

}
