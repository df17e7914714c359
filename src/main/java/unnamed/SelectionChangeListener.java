package unnamed;

import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import de.rennotia.android.view.SelectionListener;

/**
 * Rebuilds the form item's selectedOptions from the selection mask on every change; the mask is
 * indexed in step with the item's options list.
 */
final class SelectionChangeListener implements SelectionListener {
  final StoreFormFragment fragment;
  private final FormItem form;

  SelectionChangeListener(StoreFormFragment paramStoreFormFragment, FormItem paramFormItem) {
    this.fragment = paramStoreFormFragment;
    this.form = paramFormItem;
  }

  @Override
  public final void onSelectionChanged(boolean[] paramArrayOfBoolean) {
    // Cleared first so selectedOptions always mirrors the latest mask, with no stale entries left
    // from earlier selections.
    this.form.selectedOptions.clear();
    int i = 0;
    for (int j = 0; j < paramArrayOfBoolean.length; j++) {
      if (paramArrayOfBoolean[j]) {
        Choice localChoice = (Choice) this.form.options.get(j);
        this.form.selectedOptions.add(localChoice);
        // Any selected choice with hasAddon makes the extra view visible.
        if (localChoice.hasAddon)
          i = 1;
      }
    }
    Handler localHandler = new Handler();
    InputMethodManager 
    localInputMethodManager = (InputMethodManager) this.fragment.activity.getSystemService("input_method");
    View localView = this.form.view.findViewById(2131165336);
    if (i != 0) {
      localView.setVisibility(0);
      localView.requestFocus();
      // The keyboard is requested 250 ms later so the view has become visible and focused before
      // the input method is asked to show.
      localHandler.postDelayed(new ShowKeyboardRunnable(this, localView), 250L);
    } else {
      localView.setVisibility(8);
      // Hides the keyboard using the token of the view being hidden.
      localInputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), 0);
    }
    StoreFormFragment.applyRules(this.fragment);
    this.fragment.updateSubmitButton();
  }
}
