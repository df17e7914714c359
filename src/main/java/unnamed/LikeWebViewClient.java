/*
 * Web view client for the store's like widget. When a page asks to open the like dialog or the
 * opt-in plugin, it starts SocialActivity with that url and the widget url under request code 1.
 * StoreDetailFragment's onActivityResult handles that result.
 */
package unnamed;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.rennotia.android.activities.SocialActivity;

final class LikeWebViewClient extends WebViewClient {

    final StoreDetailFragment fragment;
    private final String url;

    LikeWebViewClient(StoreDetailFragment fragment, String url) {
        super();
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://www.facebook.com/connect/uiserver.php?social_plugin=like")
                || url.startsWith("http://m.facebook.com/dialog/plugin.optin?")) {
            Intent i = new Intent(fragment.getActivity(), SocialActivity.class);
            i.putExtra("url", url);
            i.putExtra("likeUrl", this.url);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            fragment.startActivityForResult(i, 1);
        }
        // Returning false lets the web view load only the like button page itself; it does not
        // load any other url, including the dialog urls above.
        return !(url.startsWith("http://www.facebook.com/plugins/like.php")
                || url.startsWith("https://www.facebook.com/plugins/like.php"));
    }
}
