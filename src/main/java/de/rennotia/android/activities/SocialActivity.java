/*
 * Hosts the like dialog that a like widget hands over (extra "url"). SocialWebViewClient finishes
 * it with RESULT_OK once a page that closes the dialog has loaded; SocialChromeClient drives the
 * window's progress bars while pages load.
 */
package de.rennotia.android.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.actionbarsherlock.view.MenuItem;

import de.rennotia.android.R;

public class SocialActivity extends BaseActivity {

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		// The progress features must be requested before initLayout sets the content view.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		initLayout(R.layout.social, savedInstanceState);
		setProgressBarIndeterminateVisibility(true);

		WebView webView = (WebView) findViewById(R.id.social_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new SocialWebViewClient(this));
		webView.setWebChromeClient(new SocialChromeClient(this));
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * Up leaves the dialog as Back does, without a result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}
}
