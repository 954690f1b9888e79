package com.velnevex.emoticondiyandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.velnevex.emoticondiyandroid.util.PreferenceUtils;
import com.velnevex.emoticondiyandroid.util.Utils;

/**
 * Shows the terms and the privacy policy; accepting stores the agreement version and opens the
 * main screen. Back leaves without accepting, so the agreement shows again on the next launch.
 */
public class AgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agree);

		WebView wvTerms = (WebView)findViewById(R.id.agree_webview);
		WebView wvPrivacy = (WebView)findViewById(R.id.agree_webview2);
		wvTerms.loadUrl(getPageUrl(this, Constants.TERMS_URL, Constants.LOCAL_TERMS_URL));
		wvPrivacy.loadUrl(getPageUrl(this, Constants.PRIVACY_URL, Constants.LOCAL_PRIVACY_URL));
	}

	public void buttonOnClickHandler(View v) {
		switch (v.getId()) {
		case R.id.agreeAcceptBtn: {
			// The version is stored before the main screen opens, so accepting counts even if the
			// app is left right away.
			PreferenceUtils.setVersion(this);
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			// Finishing keeps the agreement out of the back stack, so back from the main screen
			// does not return here.
			finish();
			break;
		}
		}
	}

	/**
	 * The server page in the stored language when online, otherwise the page of that language
	 * shipped under assets/html.
	 */
	public static String getPageUrl(Context context, String url, String localUrl) {
		String lang = PreferenceUtils.getLanguage(context);
		// Online, the language is appended straight to url, so url must end where the language
		// belongs; offline, "en" gives localUrl + "/en.html".
		return Utils.isOnline(context) ? url + lang : localUrl + "/" + lang + ".html";
	}
}
