/*
 * One countdown step on the handler's thread: while the controller is active it shows the
 * remaining time in green, and it then either counts the code down by one second or cancels the
 * timer once zero is reached.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;

final class CountdownTick
  implements Runnable
{
  final CountdownTask task;
  private final TimedCode coupon;

  CountdownTick(CountdownTask task, TimedCode coupon)
  {
    this.task = task;
    this.coupon = coupon;
  }

  public final void run() {
    if (this.task.controller.active) {
      this.task.controller.view.codeText.setText(this.coupon.formatCodeTime());
      this.task.controller.view.codeText.setTextColor(Color.argb(255, 16, 140, 0));
      // At zero the text turns red and the indicator hides; while paused this styling is skipped.
      if (this.coupon.durationSeconds <= 0) {
        this.task.controller.view.codeText.setTextColor(Color.argb(255, 160, 14, 0));
        this.task.controller.view.countdownIndicator.setVisibility(View.INVISIBLE);
      }
    }
    // This runs even while paused, so the code still runs out of seconds on schedule.
    if (this.coupon.durationSeconds <= 0)
      this.task.controller.timer.cancel();
    else
      this.coupon.durationSeconds -= 1;
  }
}
