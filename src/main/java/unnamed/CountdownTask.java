/*
 * Timer task that posts a CountdownTick to the handler on each firing, so view updates run on the
 * handler's thread and not on the Timer's background thread.
 */
package unnamed;

import android.os.Handler;

import java.util.TimerTask;

final class CountdownTask extends TimerTask
{
  final CountdownController controller;
  private final Handler handler;
  private final TimedCode coupon;

  CountdownTask(CountdownController controller, Handler handler, TimedCode coupon)
  {
    this.controller = controller;
    this.handler = handler;
    this.coupon = coupon;
  }

  public final void run() {
    this.handler.post(new CountdownTick(this, this.coupon));
  }
}
