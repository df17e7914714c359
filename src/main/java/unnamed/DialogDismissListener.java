/*
 * Dialog button handler that cancels its dialog, which runs the dialog's cancel listener if one is
 * set; the handler field is not read.
 */
package unnamed;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {

    final FeedbackHandler handler;

    DialogDismissListener(FeedbackHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
