/*
 * On a send press, logs an analytics event tagged with the current store id, then has the fragment
 * submit the feedback.
 */
package unnamed;

import android.view.View;

final class SendButtonClickListener implements View.OnClickListener {
  final StoreFormFragment fragment;

  SendButtonClickListener(StoreFormFragment fragment) {
    this.fragment = fragment;
  }

  public final void onClick(View view) {
    Analytics.trackEvent(this.fragment.getActivity().getApplicationContext(), "StoreForm", "SendButtonPressed", new StringBuilder(String.valueOf(this.fragment.storeState.storeId)).toString(), null);
    this.fragment.submitFeedback();
  }
}
