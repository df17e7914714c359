package unnamed;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Runs on the timer thread and only posts a tick to the handler, so UI work stays on the handler's
 * thread.
 */
final class CountdownTask extends TimerTask
{
  final CountdownController controller;
  private final Handler handler;
  private final TimedCode coupon;

  CountdownTask(CountdownController paramCountdownController, Handler paramHandler, TimedCode paramTimedCode)
  {
    this.controller = paramCountdownController;
    this.handler = paramHandler;
    this.coupon = paramTimedCode;
  }

  public final void run() {
    this.handler.post(new CountdownTick(this, this.coupon));
  }
}
