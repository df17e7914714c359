package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Copies edited text into the form item held in the EditText's tag, then re-evaluates the submit
 * button.
 */
final class FieldTextWatcher implements TextWatcher {
  final StoreFormFragment fragment;
  private EditText editText;

  public FieldTextWatcher(StoreFormFragment paramStoreFormFragment, EditText paramEditText) {
    this.fragment = paramStoreFormFragment;
    this.editText = paramEditText;
  }

  public final void afterTextChanged(Editable paramEditable) {
    FormItem localFormItem = (FormItem) this.editText.getTag();
    // Views with no tag are skipped, but the submit button is still updated.
    if (localFormItem != null)
      localFormItem.value = this.editText.getText().toString();
    this.fragment.updateSubmitButton();
  }

  public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
  }

  public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
  }
}
