/*
 * Handles the message posted when sending feedback finishes. It dismisses the form's progress
 * dialog and takes the response text and coupon from the message's StringPair. For what 0 it opens
 * the result screen at once. For what 11 or 12 it first shows a failure alert, and cancelling that
 * alert leads to the same screen. openFeedback starts the result activity with the response, the
 * store and optional extras, then finishes the form's activity.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import de.rennotia.android.R;
import de.rennotia.android.activities.FeedbackGivenActivity;

final class FeedbackHandler implements Handler.Callback {
    
    final StoreFormFragment fragment;

    FeedbackHandler(StoreFormFragment fragment) {
        this.fragment = fragment;
    }

    public final boolean handleMessage(Message msg) {
        String responseText = null;
        String couponDescription = null;

        // Dismiss errors are swallowed, so a dialog that is already gone or null does not stop the
        // handling.
        try {
            fragment.progressDialog.dismiss();
        } catch (Exception x) {
        }

        // A null obj leaves both strings null, and the response text then takes the default below.
        final StringPair result = (StringPair) msg.obj;
        if (result != null ) {
            responseText = result.responseText;
            couponDescription = result.couponDescription;
        }

        // A missing or empty response text falls back to the default "received" text.
        if (responseText == null || responseText.equals(""))
            responseText = fragment.getResources().getString(R.string.user_feedback_received);

        switch (msg.what) {
            case 0:
                openFeedback(responseText, couponDescription);
                break;

            // Both failure codes show the same alert. Pressing OK cancels the dialog, so either
            // way the result screen opens with the response text but no coupon.
            case 11: 
            case 12:
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
                builder.setMessage(
                        fragment.getString(R.string.report_failed))
                        .setCancelable(true)
                        .setOnCancelListener(new FeedbackCancelListener(this, responseText))
                        .setNegativeButton(fragment.activity.getResources().getString(
                                android.R.string.ok), 
                                new DialogDismissListener(this));
                builder.show();
                break;

            // Any other code only dismisses the progress dialog, and it still returns true like
            // the others.
            default:
                break;
        }
        return true;
    }

    final void openFeedback(String responseText, String couponDescription) {
        Analytics.trackFeedbackSent();
        Intent intent = new Intent();
        intent.setClass(fragment.activity, FeedbackGivenActivity.class);
        intent.putExtra("FeedbackResponseText", responseText);

        if (fragment.storeState != null) {
            intent.putExtra("Store", fragment.storeState);
            // The like url is added only when the store has a Facebook url and the main rating
            // answer is above 3, for example 4 or 5. A rating value that is not a number makes
            // parseInt throw.
            if (fragment.storeState.facebookUrl != null && !TextUtils.isEmpty(fragment.storeState.facebookUrl)) {
                
                FormSection mainSection = StoreFormFragment.getSectionByType(fragment, FormSectionType.MAIN);
                if (mainSection != null) {
                    FormItem mainRating = fragment.findAnswerByKind(mainSection,
                            FormItemType.MAIN_RATING);
                    if (mainRating != null) {
                        if (Integer.parseInt(mainRating.value) > 3) {
                            intent.putExtra("FacebookLikeUrl",
                                    fragment.storeState.facebookUrl);
                        }
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(couponDescription)) {
            intent.putExtra("CouponDescription",
                couponDescription);
        }

        fragment.activity.startActivity(intent);
        // Finishing right after starting the result screen takes the form off the back stack.
        fragment.activity.finish();
    }
}
