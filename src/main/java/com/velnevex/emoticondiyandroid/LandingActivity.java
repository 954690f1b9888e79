/*
 * Shows the splash screen and prepares the session before leaving it: it sets the China flag from
 * the network country, resolves and applies the language, and reads the agreement flag. After two
 * seconds a posted task opens either AgreementActivity or MainActivity and finishes the splash;
 * onDestroy removes that task if the splash is gone first.
 */
package com.velnevex.emoticondiyandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.velnevex.emoticondiyandroid.util.PreferenceUtils;
import com.velnevex.emoticondiyandroid.util.Utils;

import java.util.Locale;

public class LandingActivity extends Activity {

	/**
	 * Delay in milliseconds before the splash hands over to the next screen.
	 */
	final int ACTIVITY_DELAY_TIME = 2000;
	
	/**
	 * Read once in onCreate, so the next screen is decided before the delay starts.
	 */
	boolean isAgreementTime = false;

	Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landing);
        handler = new Handler();
        
        Locale locale = null;

        
        // Any network country code containing "cn" sets the China flag, which the Constants
        // getters read to pick their server domain; this code only ever sets it to true.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String ctr = tm.getNetworkCountryIso();
        if (ctr.toLowerCase().contains("cn")) {
            Utils.isChinaVersion = true;
        }
        
        // With no stored language, the default locale decides: a zh locale with country CN stores
        // zh_CN, any other zh locale stores zh_HK, and every other language stores en. Example:
        // zh_TW gives zh_HK here, whereas the fallback in InfoActivity would give en.
        if (PreferenceUtils.getLanguage(this).equals("")){
        	if (Locale.getDefault().getLanguage().equals("zh")){
        		if (Locale.getDefault().getCountry().equals("CN")){
        			PreferenceUtils.setLanguage(this, "zh_CN");
        			locale = new Locale("zh", "CN");
        		} else {
        			PreferenceUtils.setLanguage(this, "zh_HK");
        			locale = new Locale("zh", "HK");
        		}
        	} else {
        		PreferenceUtils.setLanguage(this, "en");
        		locale = new Locale("en");
        	}
        } else {
        	// A stored code other than the three known ones leaves locale null, so the
        	// configuration is left unchanged.
        	if (PreferenceUtils.getLanguage(this).equals("en")){
            	locale = new Locale("en");
            } else if (PreferenceUtils.getLanguage(this).equals("zh_HK")){
            	locale = new Locale("zh", "HK");
            } else if (PreferenceUtils.getLanguage(this).equals("zh_CN")){
            	locale = new Locale("zh", "CN");
            }
        }
        
        // The configuration is applied here, before either next screen is started by the delayed
        // task.
        if (locale != null){
        	Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        if (PreferenceUtils.getLanguage(this).equals("")){
        	if (Locale.getDefault().getLanguage().equals("zh")){
        		if (Locale.getDefault().getCountry().equals("CN")){
        			PreferenceUtils.setLanguage(this, "zh_CN");
        		} else {
        			PreferenceUtils.setLanguage(this, "zh_HK");
        		}
        	} else {
        		PreferenceUtils.setLanguage(this, "en");
        	}
        }
     
		isAgreementTime = PreferenceUtils.isAgreementTime(this);
   
        Log.d("PreferenceUtils.getLanguage(this)", "PreferenceUtils.getLanguage(this)" + PreferenceUtils.getLanguage(this));
		// Runs on the main thread after the delay; finishing the splash afterwards keeps it off
		// the back stack.
		handler.postDelayed(new Runnable(){
			public void run(){
				
				if (isAgreementTime){
					Intent intent = new Intent(LandingActivity.this, AgreementActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(LandingActivity.this, MainActivity.class);
					startActivity(intent);
				}
				
				LandingActivity.this.finish();
			}
		}, ACTIVITY_DELAY_TIME);
		
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * A splash left before its 2 s are up opens nothing.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
