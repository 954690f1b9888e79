/*
 * Runs the settings screen: language choice, the three tutorials, the about, terms, privacy and
 * acknowledgement pages, and the app version label. A language tap stores the code in preferences,
 * updates the resource configuration, re-highlights the buttons, then finishes and starts
 * MainActivity in a cleared task so the screens are rebuilt with the new language. The other
 * buttons set static fields (Utils.currentFunction, TutorialActivity.isFromSetting,
 * AboutActivity.isAck) before startActivity, so the values are in place when the next screen
 * starts.
 */
package com.velnevex.emoticondiyandroid;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevex.emoticondiyandroid.util.PreferenceUtils;
import com.velnevex.emoticondiyandroid.util.Utils;

import java.util.Locale;

public class InfoActivity extends BaseActivity {

	/**
	 * setLanguageButton uses all three, so onCreate finds them before its first call.
	 */
	Button bnEng, bnTc, bnSc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		
		ImageButton ibHome = (ImageButton)findViewById(R.id.home_btn);
		ImageButton ibBack = (ImageButton)findViewById(R.id.back_btn);
		ImageView ivRightHome = (ImageView)findViewById(R.id.right_home_btn);
		
		ibBack.setVisibility(View.VISIBLE);
		ibHome.setVisibility(View.GONE);
		ivRightHome.setVisibility(View.GONE);
		
		bnEng = (Button)findViewById(R.id.setting_eng);
		bnTc = (Button)findViewById(R.id.setting_tc);
		bnSc = (Button)findViewById(R.id.setting_sc);
		
		setLanguageButton();
		
		
		TextView version = (TextView)findViewById(R.id.version);
		
		
		// If the package lookup fails, the label keeps the text from the layout and only the stack
		// trace is printed.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version.setText("v " + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
        
        
	}

	/**
	 * The base handler runs first for every click; only the three language cases set locale, so
	 * only they reach the restart block at the end.
	 */
	@Override
	public void buttonOnClickHandler(View v) {
		super.buttonOnClickHandler(v);
		Locale locale = null;
		switch (v.getId()) {
		case R.id.setting_eng:{
			PreferenceUtils.setLanguage(this, "en");
			locale = new Locale("en");
			break;
			
		}
		case R.id.setting_tc:{
			PreferenceUtils.setLanguage(this, "zh_HK");
			locale = new Locale("zh", "HK");
			break;
		}
		case R.id.setting_sc:{
			PreferenceUtils.setLanguage(this, "zh_CN");
			locale = new Locale("zh", "CN");
			break;
		}
		// The three tutorial cases differ only in the function stored in Utils.currentFunction;
		// isFromSetting is set true here and false by the first-time paths in MainActivity.
		case R.id.setting_tut_emo:{
			Utils.currentFunction = Utils.FUNCTION.FUNCTION_EMOJI;
			TutorialActivity.isFromSetting = true;
			Intent intent1 = new Intent(this, TutorialActivity.class);
			startActivity(intent1);
			break;
		}
		case R.id.setting_tut_fortune:{
			Utils.currentFunction = Utils.FUNCTION.FUNCTION_LUCK;
			TutorialActivity.isFromSetting = true;
			Intent i = new Intent(this, TutorialActivity.class);
			startActivity(i);
			break;
		}
		case R.id.setting_tut_weather:{
			Utils.currentFunction = Utils.FUNCTION.FUNCTION_WEATHER;
			TutorialActivity.isFromSetting = true;
			Intent i = new Intent(this, TutorialActivity.class);
			startActivity(i);
			break;
		}
		// About and acknowledgement open the same activity; isAck, false here and true for the
		// acknowledgement button, is the only difference between the two cases.
		case R.id.btn_about_us:{
			AboutActivity.isAck = false;
			Intent intent			= new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.btn_terms_n_conditions:{
			Intent intent			= new Intent(this, TermsActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.btn_privacy_policy:{
			Intent intent			= new Intent(this, PrivacyActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.btn_acknowledgement:{
			AboutActivity.isAck = true;
			Intent intent			= new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		}
		}
		
		// Finishing and starting MainActivity with NEW_TASK and CLEAR_TASK empties the existing
		// task, so no earlier screen remains with text in the old language.
		if (locale != null){
			setLocale(locale);
			setLanguageButton();
			Intent refresh = new Intent(this, MainActivity.class);
			refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			finish();
			startActivity(refresh);
		}
	}
	
	/**
	 * Sets both the default locale and the base context's resource configuration; called from the
	 * click handler on the UI thread, runOnUiThread runs the work at once, so the update is done
	 * before setLanguageButton and the restart.
	 */
	public void setLocale(final Locale locale) {
		runOnUiThread(new Runnable(){
			public void run(){
				Locale.setDefault(locale);
				Configuration config = getBaseContext().getResources().getConfiguration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			}
		});
		
	}
	
	/**
	 * Resets all three buttons to their plain image and then turns on the one matching the stored
	 * code. With no code stored yet, it first saves one from the current configuration: "zh_HK" or
	 * "zh_CN" if the locale string matches exactly, otherwise "en". Example: a zh_TW configuration
	 * stores "en" and lights the English button.
	 */
	public void setLanguageButton() {

		bnEng.setBackgroundResource(R.drawable.setting_btn_eng);
		bnTc.setBackgroundResource(R.drawable.setting_btn_tc);
		bnSc.setBackgroundResource(R.drawable.setting_btn_sc);
		if (PreferenceUtils.getLanguage(this).equals("")){
			Locale current = getBaseContext().getResources().getConfiguration().locale;
			if (current.toString().equals("zh_HK")){
				PreferenceUtils.setLanguage(this, "zh_HK");
			} else if (current.toString().equals("zh_CN"))
				PreferenceUtils.setLanguage(this, "zh_CN");
			else
				PreferenceUtils.setLanguage(this, "en");
		}
		Log.d("PreferenceUtils.getLanguage(this)", "PreferenceUtils.getLanguage(this)" + PreferenceUtils.getLanguage(this));
		if (PreferenceUtils.getLanguage(this).equals("en")){
			bnEng.setBackgroundResource(R.drawable.setting_btn_eng_on);
		} else if (PreferenceUtils.getLanguage(this).equals("zh_HK")){
			bnTc.setBackgroundResource(R.drawable.setting_btn_tc_on);
		} else if (PreferenceUtils.getLanguage(this).equals("zh_CN")){
			bnSc.setBackgroundResource(R.drawable.setting_btn_sc_on);
		}
	}
	
}
