package de.rennotia.android.activities;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class SocialWebViewClient extends WebViewClient {

	final SocialActivity activity;

	SocialWebViewClient(SocialActivity socialActivity) {
		activity = socialActivity;
	}

	/**
	 * Nachdem die Seite geladen wurde, überprüft diese Methode, ob das Social
	 * Layer beendet werden soll. Das ist der Fall, wenn eine der Facebook-Seiten
	 * geladen wurde, die das Ende des Dialogs anzeigen.
	 * 
	 * @param view
	 *          die View auf der die Seite geladen wurde
	 * @param url
	 *          die URL der Seite, die geladen wurde
	 */
	@Override
	public final void onPageFinished(WebView view, String url) {
		// Only these URL prefixes end the dialog with RESULT_OK; any other page finishes loading
		// normally.
		if (url
				.startsWith("http://www.facebook.com/connect/connect_to_external_page_widget_loggedin.php")
				|| url
						.startsWith("http://www.facebook.com/connect/connect_to_external_page_reload")
				|| url
						.startsWith("http://www.facebook.com/plugins/close_popup.php?reload=")
				|| url
						.startsWith("https://www.facebook.com/plugins/close_popup")) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} else {
			super.onPageFinished(view, url);
		}
	}
}
