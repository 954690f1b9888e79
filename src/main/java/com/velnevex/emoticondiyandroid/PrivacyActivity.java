/*
 * Shows the privacy policy in a web view, from the page AgreementActivity.getPageUrl picks by
 * connection and stored language.
 */
package com.velnevex.emoticondiyandroid;

import android.os.Bundle;
import android.webkit.WebView;

public class PrivacyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);

		WebView webView = (WebView)findViewById(R.id.privacy_webview);
		webView.loadUrl(AgreementActivity.getPageUrl(this, Constants.PRIVACY_URL, Constants.LOCAL_PRIVACY_URL));
	}
}
