/*
 * Click handler that opens the date and time screen with the form's declared date, asking the
 * form's activity for a result under request code 102.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import de.rennotia.android.activities.DateTimeActivity;

final class DateClickListener implements View.OnClickListener {
    final StoreFormFragment form;

    DateClickListener(StoreFormFragment form) {
        this.form = form;
    }
        
    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(form.activity, DateTimeActivity.class);
        intent.putExtra("declaredDate", form.declaredDate);
        form.activity.startActivityForResult(intent, 102);
    }
}
