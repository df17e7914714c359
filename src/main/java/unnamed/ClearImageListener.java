package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

final class ClearImageListener implements View.OnClickListener {

    final StoreFormFragment form;

    ClearImageListener(StoreFormFragment form) {
        this.form = form;
    }
    
    /**
     * Clears the stored image and its URI, blanks the preview, and hides this button before
     * refreshing the image state.
     */
    public final void onClick(View v) {
        StoreFormFragment.clearAttachedImage(form);
        form.imageFileUri = null;
        ((ImageView) form.rootView.findViewById(2131165366)).setImageBitmap(null);
        ((Button) v).setVisibility(View.INVISIBLE);
        StoreFormFragment.showPhotoButtons(form);
    }
}
