/*
 * Checkbox handler that shows its layout while the box is unchecked and hides it, taking no space,
 * while checked; the form field is not read.
 */
package unnamed;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

final class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {

    final StoreFormFragment form;
    private final LinearLayout layout;

    VisibilityToggleListener(StoreFormFragment form, LinearLayout layout) {
        this.form = form;
        this.layout = layout;
    }
    
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }
}
