/*
 * Runs a once-per-second countdown for a timed code shown in a view holder, so setup must be
 * called before start. start marks the code inactive, shows the indicator, schedules a
 * CountdownTask on a new Timer, saves the code in the background and queues it for invalidation.
 * pause and resume only flip the active flag that each tick checks before touching the view, so
 * the countdown itself keeps running while paused.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import de.rennotia.android.activities.CouponActivity;
import de.rennotia.android.activities.CouponSaveTask;

import java.util.Timer;

public final class CountdownController
{
  Timer timer;
  private TimedCode coupon;
  CouponViewHolder view;
  boolean active = true;
  private Context context;

  public CountdownController(Context context)
  {
    this.context = context;
  }

  public final void setup(TimedCode coupon, CouponViewHolder view)
  {
    this.coupon = coupon;
    this.view = view;
  }

  public final void pause()
  {
    this.active = false;
  }

  public final void resume() {
    this.active = true;
  }

  public final void start() {
    this.coupon.active = false;
    this.view.countdownIndicator.setVisibility(View.VISIBLE);
    // The Handler binds to the looper of the thread calling start, so every tick runs on that
    // thread.
    CountdownTask countdownTask = new CountdownTask(this, new Handler(), this.coupon);
    CouponSaveTask saveTask = new CouponSaveTask(this.context, null, null);
    this.timer = new Timer();
    // A delay of 0 runs the first tick at once, then every 1000 ms.
    this.timer.schedule(countdownTask, 0L, 1000L);
    saveTask.execute(this.coupon);
    CouponActivity.queueCouponForInvalidation(this.context, this.coupon);
  }

  public final void updateFade(float fraction)
  {
    // Fades the text over the first 80% of the fraction: 0 gives alpha 255, 0.4 gives
    // (0.4/0.8)*255 = 127, and 0.8 or more gives 0.
    int alpha = (int)(255.0F * Math.max((0.8F - fraction) / 0.8F, 0.0F));
    this.view.codeText.setTextColor(Color.argb(alpha, 0, 0, 0));
  }

}
