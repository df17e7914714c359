/*
 * Click handler that removes the form's attached image: it clears the image through the form,
 * drops its uri, blanks the preview, hides the clicked button and shows the photo buttons again.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import de.rennotia.android.R;

final class ClearImageListener implements View.OnClickListener {

    final StoreFormFragment form;

    ClearImageListener(StoreFormFragment form) {
        this.form = form;
    }
    
    public final void onClick(View v) {
        StoreFormFragment.clearAttachedImage(form);
        form.imageFileUri = null;
        ((ImageView) form.rootView.findViewById(R.id.image_preview)).setImageBitmap(null);
        ((Button) v).setVisibility(View.INVISIBLE);
        StoreFormFragment.showPhotoButtons(form);
    }
}
