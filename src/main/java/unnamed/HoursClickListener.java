/*
 * Takes the store from the StoreDetailFragment it was built with; ACTION_DIAL only fills in the
 * number, so the user still places the call.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the dialer with the store's phone number.
 */
final class HoursClickListener implements View.OnClickListener {

    final StoreDetailFragment fragment;

    HoursClickListener(StoreDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + fragment.store.phone)));
    }
}
