package de.rennotia.android.activities;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class SocialChromeClient extends WebChromeClient {

	final SocialActivity activity;

	SocialChromeClient(SocialActivity socialActivity) {
		activity = socialActivity;
	}

	/**
	 * Steuert die Anzeige der Ladebalken (über den diversen UI-Elementen).
	 * 
	 * @param view
	 *          auf diese View wird die Seite geladen
	 * @param newProgress
	 *          wie viel wurde schon geladen (0 bis 100)
	 */
	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		// WebView reports 0 to 100, while the activity progress bar runs 0 to 10000, so 50 becomes
		// 5000.
		activity.setProgress(newProgress * 100);
		// Both indicators are hidden only once loading is complete.
		if (newProgress == 100) {
			activity.setProgressBarIndeterminateVisibility(false);
			activity.setProgressBarVisibility(false);
		}
	}
}
