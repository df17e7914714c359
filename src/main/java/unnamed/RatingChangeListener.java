/*
 * Writes a rating bar's value into its tagged FormItem as a whole-number string (3.5 becomes "3"),
 * then reapplies the fragment's rules and refreshes the submit button.
 */
package unnamed;

import android.widget.RatingBar;

final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
  final StoreFormFragment fragment;

  RatingChangeListener(StoreFormFragment fragment) {
    this.fragment = fragment;
  }

  public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
    ((FormItem) ratingBar.getTag()).value = new StringBuilder(String.valueOf((int) rating)).toString();
    StoreFormFragment.applyRules(this.fragment);
    this.fragment.updateSubmitButton();
  }
}
