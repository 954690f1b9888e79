package com.velnevex.emoticondiyandroid;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of every screen with buttons: each button's android:onClick reaches buttonOnClickHandler,
 * where the shared top bar (back_btn, home_btn, right_home_btn) is handled before the screen's
 * own cases.
 */
public class BaseActivity extends FragmentActivity {

	public void buttonOnClickHandler(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.home_btn:
		case R.id.right_home_btn: {
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP closes the screens above an existing main screen instead of stacking a
			// second one on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		}
		}
	}

	/**
	 * A screen left alone in its task, such as settings after the main menu finished itself,
	 * goes back to the main menu instead of closing the app.
	 */
	@Override
	public void onBackPressed() {
		// MainActivity is left out, so back on the main menu still closes the app.
		if (isTaskRoot() && !(this instanceof MainActivity)) {
			startActivity(new Intent(this, MainActivity.class));
		}
		super.onBackPressed();
	}
}
