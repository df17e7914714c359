/*
 * OK-button handler that cancels the dialog, so MultiSpinner's cancel listener refreshes its text
 * and reports the selection.
 */
package de.rennotia.android.view;

import android.content.DialogInterface;

final class DialogCancelListener
  implements DialogInterface.OnClickListener {
final MultiSpinner spinner;

DialogCancelListener(MultiSpinner spinner) {
  this.spinner = spinner;
}

public final void onClick(DialogInterface dialog, int which) {
  dialog.cancel();
  }
}
