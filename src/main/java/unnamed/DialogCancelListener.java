/*
 * Dialog button handler that only cancels its dialog; the fragment it holds is not read here.
 */
package unnamed;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    final StoreDetailFragment fragment;

    DialogCancelListener(StoreDetailFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
