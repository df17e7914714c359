/*
 * Intercepts every link in the feedback WebView. A like-plugin URL opens the social screen
 * together with the activity's likeUrl, and the WebView drops all other links.
 */
package de.rennotia.android.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class FeedbackWebViewClient extends WebViewClient {
	final FeedbackGivenActivity activity;

	FeedbackWebViewClient(FeedbackGivenActivity feedbackGivenActivity) {
		this.activity = feedbackGivenActivity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		// Only a prefix match is checked, so any query parameters after the fixed prefix do not
		// matter.
		if (url.startsWith("http://www.facebook.com/connect/uiserver.php?social_plugin=like")) {
			FeedbackGivenActivity.openSocialActivity(activity, url, activity.likeUrl);
		}

		// The WebView itself never loads the URL
		return true;
	}
}
