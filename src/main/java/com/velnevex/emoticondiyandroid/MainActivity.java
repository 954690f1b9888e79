/*
 * Runs the home menu, where each feature button stores its function in Utils.currentFunction and
 * opens either that feature's tutorial, the first time, or the feature screen itself. Each feature
 * keeps its own first-time flag in preferences, cleared as the tutorial is opened. onStart sets
 * the analytics online state and starts a session, which onStop ends.
 */
package com.velnevex.emoticondiyandroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.velnevex.emoticondiyandroid.flurry.FlurryAgentUtil;
import com.velnevex.emoticondiyandroid.util.PreferenceUtils;
import com.velnevex.emoticondiyandroid.util.Utils;

public class MainActivity extends BaseActivity{
	
	/**
	 * Static, so it is reassigned each time onCreate runs and shared by all instances.
	 */
	static SharedPreferences pref;


	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		
		setContentView(R.layout.activity_main);
		
		pref = getSharedPreferences("com.velnevex.emoticondiyandroid", Context.MODE_PRIVATE);

	} 

	@Override
	public void buttonOnClickHandler(View v) {
		super.buttonOnClickHandler(v);
		switch (v.getId()) {
		// The first-time flag is cleared as the tutorial opens, so the next tap goes straight to
		// CharacterActivity even if the tutorial is left early.
		case R.id.btn_start: { // 笑脸
			Utils.currentFunction = Utils.FUNCTION.FUNCTION_EMOJI;
			Intent intent = null;
			if (PreferenceUtils.isFirstTime(this)){
				TutorialActivity.isFromSetting = false;
				intent = new Intent(this, TutorialActivity.class);
				PreferenceUtils.setNotFirstTime(this);
			} else {
				intent = new Intent(this, CharacterActivity.class);
			}
			startActivity(intent);
			break;
		}
		case R.id.btn_weather: {
			
			// Offline, a dialog is shown and currentFunction is left unchanged.
			if (!Utils.isOnline(this)){
				Utils.showDialog(this, Utils.DialogType.DIALOG_IMG_NOT_DL, false);
				break;
			}
				
			Utils.currentFunction = Utils.FUNCTION.FUNCTION_WEATHER;
			Intent intent	= null;
			if (PreferenceUtils.isWeatherFirstTime(this)){
				TutorialActivity.isFromSetting = false;
				intent = new Intent(this, TutorialActivity.class);
				PreferenceUtils.setWeatherNotFirstTime(this);
			} else {
				intent = new Intent(this, CustomCameraActivity.class);
			}
			startActivity(intent);
			break;
		}
		case R.id.btn_gallery: { 
			MyGalleryActivity.isLoadFromWechat = false;
			Intent intent = new Intent(this, MyGalleryActivity.class);
			startActivity(intent);
			break;
		}

		// Same first-time pattern with its own flag; once the tutorial has been shown, the camera
		// screen opens directly.
		case R.id.btn_photo_start: {
			Utils.currentFunction = Utils.FUNCTION.FUNCTION_LUCK;
			Intent i = null;
			if (PreferenceUtils.isLuckFirstTime(this)){
				TutorialActivity.isFromSetting = false;
				i = new Intent(this, TutorialActivity.class);
				PreferenceUtils.setLuckNotFirstTime(this);
			} else {
				i = new Intent(this, CustomCameraActivity.class);
			}
			startActivity(i);
			
			break;
		}
		// The menu finishes itself here; after a language change InfoActivity starts a new
		// MainActivity in a cleared task.
		case R.id.btn_setting: {
			Intent intent = new Intent(this, InfoActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		}
	}
	
	 /**
	  * The online state is set before startSession, so the session begins with it.
	  */
	 @Override
	    protected void onStart() {
	        super.onStart();
	        if (Utils.flurryOnline(this)){
	        	FlurryAgentUtil.setOnline(true);
	        } else {
	        	FlurryAgentUtil.setOnline(false);
	        }
	        FlurryAgentUtil.startSession(this);
	 
	    }
	    
	    /**
	     * Ends the session that onStart began.
	     */
	    @Override
	    protected void onStop() {
	        FlurryAgentUtil.endSession(this);
	        super.onStop();
	    }
	
}
