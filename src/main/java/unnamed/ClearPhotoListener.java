package unnamed;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * The gallery button: picks an image. The result comes back under request code 101.
 */
final class ClearPhotoListener implements View.OnClickListener {
    final StoreFormFragment form;

    ClearPhotoListener(StoreFormFragment form) {
        this.form = form;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        form.activity.startActivityForResult(intent, 101);
    }
}
