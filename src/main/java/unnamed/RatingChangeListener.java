package unnamed;

import android.widget.RatingBar;

final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
  final StoreFormFragment fragment;

  RatingChangeListener(StoreFormFragment paramStoreFormFragment) {
    this.fragment = paramStoreFormFragment;
  }

  /**
   * The rating is truncated to a whole number, so 3.5 is stored as "3".
   */
  public final void onRatingChanged(RatingBar paramRatingBar, float paramFloat, boolean paramBoolean) {
    ((FormItem) paramRatingBar.getTag()).value = new StringBuilder(String.valueOf((int) paramFloat)).toString();
    StoreFormFragment.applyRules(this.fragment);
    this.fragment.updateSubmitButton();
  }
}
