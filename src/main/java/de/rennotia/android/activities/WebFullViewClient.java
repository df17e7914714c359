package de.rennotia.android.activities;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import de.rennotia.android.R;

final class WebFullViewClient extends WebViewClient {

	private final WebView webView;
	final WebFullActivity activity;

	WebFullViewClient(WebFullActivity webFullActivity, WebView webView) {
		activity = webFullActivity;
		this.webView = webView;
	}

	/**
	 * Blendet nach dem Laden der Seite den Lade-Spinner aus und zeigt die
	 * WebView an.
	 * 
	 * @param view Die View, die die Seite anzeigt
	 * @param url Die geladene URL
	 */
	@Override
	public final void onPageFinished(final WebView view, final String url) {
		((ProgressBar) activity.findViewById(R.id.progressSpinner)).setVisibility(View.GONE);
		// The WebView stays hidden until its first page has finished loading.
		webView.setVisibility(android.view.View.VISIBLE);
	}
}
