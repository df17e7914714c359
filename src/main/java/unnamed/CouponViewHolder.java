package unnamed;

import android.view.View;
import android.widget.TextView;

/**
 * The views of a coupon row that the countdown updates.
 */
final class CouponViewHolder {
  TextView codeText;
  View     countdownIndicator;
}
