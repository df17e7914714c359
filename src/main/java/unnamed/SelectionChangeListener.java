package unnamed;

import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import de.rennotia.android.R;
import de.rennotia.android.view.SelectionListener;

/**
 * Rebuilds the form item's selectedOptions from the selection mask on every change; the mask is
 * indexed in step with the item's options list.
 */
final class SelectionChangeListener implements SelectionListener {
  final StoreFormFragment fragment;
  private final FormItem item;

  SelectionChangeListener(StoreFormFragment fragment, FormItem item) {
    this.fragment = fragment;
    this.item = item;
  }

  @Override
  public final void onSelectionChanged(boolean[] selected) {
    // Cleared first so selectedOptions always mirrors the latest mask, with no stale entries left
    // from earlier selections.
    this.item.selectedOptions.clear();
    int withAddon = 0;
    for (int j = 0; j < selected.length; j++) {
      if (selected[j]) {
        Choice choice = this.item.options.get(j);
        this.item.selectedOptions.add(choice);
        // Any selected choice with hasAddon makes the extra view visible.
        if (choice.hasAddon)
          withAddon = 1;
      }
    }
    Handler handler = new Handler();
    InputMethodManager 
    imm = (InputMethodManager) this.fragment.activity.getSystemService("input_method");
    View addonView = this.item.view.findViewById(R.id.multi_included_edittext);
    if (withAddon != 0) {
      addonView.setVisibility(View.VISIBLE);
      addonView.requestFocus();
      // The keyboard is requested 250 ms later so the view has become visible and focused before
      // the input method is asked to show.
      handler.postDelayed(new ShowKeyboardRunnable(this, addonView), 250L);
    } else {
      addonView.setVisibility(View.GONE);
      // Hides the keyboard using the token of the view being hidden.
      imm.hideSoftInputFromWindow(addonView.getWindowToken(), 0);
    }
    StoreFormFragment.applyRules(this.fragment);
    this.fragment.updateSubmitButton();
  }
}
