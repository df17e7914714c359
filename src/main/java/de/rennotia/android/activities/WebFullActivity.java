/*
 * Shows one web page full screen: the "URL" extra under the "TITLE" extra. The WebView stays
 * hidden behind the progress spinner until WebFullViewClient sees the page finish.
 */
package de.rennotia.android.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.view.MenuItem;

import de.rennotia.android.R;

public class WebFullActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		initLayout(R.layout.web_full, savedInstanceState);

		setTitle(getIntent().getStringExtra("TITLE"));

		WebView webView = (WebView) findViewById(R.id.webFullView);
		webView.setWebViewClient(new WebFullViewClient(this, webView));
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			// Up acts as Back, so it plays BaseActivity's closing transition.
			onBackPressed();
			break;
		}
		return true;
	}
}
