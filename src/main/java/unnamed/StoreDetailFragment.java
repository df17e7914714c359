/*
 * Builds the detail screen for the store held by its StoreActivity. Each section is filled from
 * one store field and hidden when that field is empty, and a divider is hidden when all the
 * sections it separates are gone. The first divider opens a map search, the website opens in a
 * browser, and the phone section gets its own click handler. A Facebook url loads a like widget in
 * a web view. When the like flow returns OK, a thank-you dialog is shown and the widget is
 * reloaded.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import de.rennotia.android.R;
import de.rennotia.android.activities.StoreActivity;
import de.rennotia.android.services.FacebookLikeUrls;
import de.rennotia.android.services.ImageLoader;

public class StoreDetailFragment extends Fragment {
    private View view;
      
    /**
     * Package-visible so MapLaunchListener and WebsiteClickListener can read the address and
     * website.
     */
    Store store;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.store_detail, null);
        // The hosting activity must be a StoreActivity, since the store comes from it.
        store = ((StoreActivity) this.getActivity()).getStore();
        
        View imageContainer = view.findViewById(R.id.detail_image_container);
        // The header image is loaded only in stretched image mode; otherwise its container is
        // hidden.
        if (store.viewMode == ViewMode.STRETCHED_IMAGE_VIEW_MODE) {
            ImageView imageView = (ImageView) imageContainer.findViewById(R.id.detail_image);
            ImageLoader.loadImageAsync(this.getActivity(), imageView, null, store.storeImageUrl, false);
        } else {
            imageContainer.setVisibility(View.GONE);
        }
        
        TextView streetView = (TextView) view.findViewById(R.id.detail_street);
        if (store.street != null && !TextUtils.isEmpty(store.street)) {
            streetView.setText(store.street);
        } else {
            streetView.setVisibility(View.GONE);
        }
        
        TextView cityView = (TextView) view.findViewById(R.id.detail_city);
        if (store.city != null && !TextUtils.isEmpty(store.city)) {
            cityView.setText(store.city);
        } else {
            cityView.setVisibility(View.GONE);
        }
        
        // Divider1 acts as the address tap target. It is hidden when both street and city are
        // gone; otherwise a tap opens a map search.
        if (streetView.getVisibility() != View.VISIBLE && cityView.getVisibility() != View.VISIBLE) {
            view.findViewById(R.id.divider1).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.divider1).setOnClickListener(new MapLaunchListener(this));
        }
         
        TextView specialsView = (TextView) view.findViewById(R.id.detail_reviewer);
        if (!TextUtils.isEmpty(store.specials)) {
            specialsView.setText(store.specials);
        } else {
            specialsView.setVisibility(View.GONE);
        }
        
        View phoneView = view.findViewById(R.id.detail_hours_container);
        if (!TextUtils.isEmpty(store.phone)) {
            phoneView.setOnClickListener(new HoursClickListener(this));
            TextView phoneTextView = (TextView) phoneView.findViewById(R.id.detail_hours);
            phoneTextView.setText(store.phone);            
        } else {
            phoneView.setVisibility(View.GONE);
        }
        
        View websiteView = view.findViewById(R.id.detail_email_container);
        if (!TextUtils.isEmpty(store.website)) {
            // The website is opened as a web link.
            websiteView.setOnClickListener(new WebsiteClickListener(this));
            TextView websiteTextView = (TextView) websiteView.findViewById(R.id.detail_email);
            websiteTextView.setText(store.website);
        } else {
            websiteView.setVisibility(View.GONE);
        }
        
        // Divider2 is hidden only when both the phone and website sections are gone.
        if (phoneView.getVisibility() == View.GONE && websiteView.getVisibility() == View.GONE) {
            view.findViewById(R.id.divider2).setVisibility(View.GONE);
        }
        
        TextView descriptionView = (TextView) view.findViewById(R.id.detail_language);
        if (!TextUtils.isEmpty(store.description)) {
            descriptionView.setText(store.description);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
        
        TextView imageUrlView = (TextView) view.findViewById(R.id.detail_photo);
        if (!TextUtils.isEmpty(store.imageUrl)) {
            final String photoCopyright = getResources().getString(R.string.image_copyright);
            imageUrlView.setText(photoCopyright + store.imageUrl);
        } else {
            imageUrlView.setVisibility(View.GONE);
        }
        
        WebView web = (WebView) view.findViewById(R.id.store_last_web);
        if (!TextUtils.isEmpty(store.facebookUrl)) {                    
            String likeUrl = FacebookLikeUrls.buildLikeUrl(store.facebookUrl);
            // The like widget needs JavaScript and popups, so these settings are enabled only when
            // a Facebook url exists.
            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            web.setBackgroundColor(Color.TRANSPARENT);
            web.loadUrl(likeUrl);
            web.setWebViewClient(new LikeWebViewClient(this, likeUrl));
        } else {
            web.setVisibility(View.GONE);
        }
        
        // Divider3 follows the web view, which is gone only when the store has no Facebook url.
        if (web.getVisibility() == View.GONE) {
            view.findViewById(R.id.divider3).setVisibility(View.GONE);
        }
        
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the code LikeWebViewClient uses to start SocialActivity; only an OK
        // result shows the thanks.
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK) {
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setTitle(getResources().getString(R.string.social_thanks));
            builder.setMessage(getResources().getString(R.string.social_got_like));
            builder.setPositiveButton(R.string.ok, new DialogCancelListener(this));
            builder.show();
            // The widget is loaded again from a url built the same way as in onCreateView.
            WebView webView = (WebView) view.findViewById(R.id.store_last_web);
            final String url = FacebookLikeUrls.buildLikeUrl(store.facebookUrl);
            webView.loadUrl(url);
        }
    }
}
