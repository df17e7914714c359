/*
 * Cancel handler: when its dialog is cancelled, it opens the feedback result screen with the
 * stored response text and no coupon description.
 */
package unnamed;

import android.content.DialogInterface;

final class FeedbackCancelListener implements DialogInterface.OnCancelListener {

    final FeedbackHandler handler;
    private final String message;

    FeedbackCancelListener(FeedbackHandler handler, String message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        handler.openFeedback(message, null);
    }
}
