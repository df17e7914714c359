/*
 * Shows the soft keyboard for one view; SelectionChangeListener posts it 250 ms after making its
 * add-on field visible and focused, and SHOW_IMPLICIT marks the request as not user-initiated.
 */
package unnamed;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardRunnable implements Runnable {
  final SelectionChangeListener listener;
  private final View view;

  ShowKeyboardRunnable(SelectionChangeListener listener, View view) {
    this.listener = listener;
    this.view = view;
  }

  public final void run() {
    ((InputMethodManager) this.listener.fragment.getActivity().getSystemService("input_method")).showSoftInput(this.view, InputMethodManager.SHOW_IMPLICIT);
  }
}
