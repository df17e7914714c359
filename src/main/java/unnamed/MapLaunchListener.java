package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class MapLaunchListener implements View.OnClickListener {
    
    final StoreDetailFragment fragment;

    MapLaunchListener(StoreDetailFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View view) {
        // Builds a map search query as city, then street, encoded for the URI.
        String s = "geo:0,0?q=" + Uri.encode(fragment.store.city + ", " + fragment.store.street);
        fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(s)));
    }
}
