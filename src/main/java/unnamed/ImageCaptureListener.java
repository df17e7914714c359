/*
 * Click handler that starts the camera app and gives it a photo uri from PhotoUtils to write into.
 * It stores that uri on the form so the result for request code 100 can find the picture. When no
 * uri is available it shows a toast and starts nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import de.rennotia.android.R;
import de.rennotia.android.services.PhotoUtils;

final class ImageCaptureListener implements View.OnClickListener {
    final StoreFormFragment form;
    private final Activity activity;

    ImageCaptureListener(StoreFormFragment form, Activity activity) {
        this.form = form;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        form.imageFileUri = PhotoUtils.getPhotoUri(activity);
        if (form.imageFileUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, form.imageFileUri);
            form.activity.startActivityForResult(intent, 100);
        } else {
            Toast.makeText(form.activity, R.string.no_capture, Toast.LENGTH_SHORT).show();
        }
    }
}
