/*
 * Spinner selection handler for one choice field of the form. It maps the chosen label back to the
 * field's Choice and records it, then shows or hides the field's free-text box and keyboard.
 * Finally it reapplies the form's rules and refreshes the submit button.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Spinner;

import de.rennotia.android.R;

import java.util.ArrayList;

final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

    final StoreFormFragment form;
    private final Spinner spinner;
    private final ArrayList options;
    private final FormItem field;

    ItemSelectedListener(StoreFormFragment form, Spinner spinner, ArrayList options, FormItem field) {
        this.form = form;
        this.spinner = spinner;
        this.options = options;
        this.field = field;
    }

    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // The position is read from the spinner rather than from the callback argument, so options
        // must list labels in the spinner's order.
        final int pos = spinner.getSelectedItemPosition();
        final String selectedText = (String) options.get(pos);
        // Every option whose text equals the label is handled, so with duplicate labels the last
        // match stays selected. If no option matches, selected keeps its old value and the text
        // box is left as it was.
        for (Choice opt : field.options) {
            if (opt.text.equals(selectedText)) {
                field.selected = opt;

                final View othersEditText = field.view.findViewById(R.id.included_edittext);
                final InputMethodManager imm = (InputMethodManager) form.activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // hasAddon means the option asks for free text.
                if (opt.hasAddon) {
                    // option asks for free text => display edit text field
                    othersEditText.setVisibility(View.VISIBLE);
                    othersEditText.requestFocus(); // focus edit text view
                    imm.showSoftInput(othersEditText.findViewById(R.id.included_edittext),
                            InputMethodManager.SHOW_IMPLICIT);
                } else {
                    // otherwise => hide edit text field
                    othersEditText.setVisibility(View.GONE);
                    imm.hideSoftInputFromWindow(othersEditText.getWindowToken(), 0);
                }
            }
        }
        // Rules and submit state are refreshed on every selection, even when no option matched.
        StoreFormFragment.applyRules(form);
        form.updateSubmitButton();
    }
    
    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
