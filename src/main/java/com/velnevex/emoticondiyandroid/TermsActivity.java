/*
 * Shows the terms in a web view, from the page AgreementActivity.getPageUrl picks by connection
 * and stored language.
 */
package com.velnevex.emoticondiyandroid;

import android.os.Bundle;
import android.webkit.WebView;

public class TermsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);

		WebView webView = (WebView)findViewById(R.id.terms_webview);
		webView.loadUrl(AgreementActivity.getPageUrl(this, Constants.TERMS_URL, Constants.LOCAL_TERMS_URL));
	}
}
