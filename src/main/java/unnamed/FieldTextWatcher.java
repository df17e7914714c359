/*
 * Keeps a form item's value in step with its text field: after each edit it copies the field's
 * text into the FormItem held in the field's tag, then has the fragment refresh its submit button.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class FieldTextWatcher implements TextWatcher {
  final StoreFormFragment fragment;
  private EditText editText;

  public FieldTextWatcher(StoreFormFragment fragment, EditText editText) {
    this.fragment = fragment;
    this.editText = editText;
  }

  public final void afterTextChanged(Editable editable) {
    FormItem item = (FormItem) this.editText.getTag();
    // A field with no tag still triggers the button refresh below.
    if (item != null)
      item.value = this.editText.getText().toString();
    this.fragment.updateSubmitButton();
  }

  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  public final void onTextChanged(CharSequence s, int start, int count, int after) {
  }
}
