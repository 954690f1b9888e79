/*
 * Checks the agreement, main menu, tutorial and settings screens under Robolectric. Each test
 * starts a screen, clicks its views and reads the activity started next through next().
 * Preferences set the language or the accepted agreement before a screen starts. goOffline clears
 * the active network so screens fall back to asset pages or a no-network dialog. Static fields for
 * the current function, the tutorial's origin and About's mode are reset after each test, because
 * clicks set them and they outlive the test.
 */
package com.velnevex.emoticondiyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velnevex.emoticondiyandroid.util.PreferenceUtils;
import com.velnevex.emoticondiyandroid.util.Utils;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Agreement, main menu, tutorial and settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Preferences and the locale configuration written through this context are what the started
	 * screens read.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		Utils.currentFunction = null;
		TutorialActivity.isFromSetting = false;
		AboutActivity.isAck = false;
	}

	private static void goOffline(Context context) {
		// With no active network info, the connectivity service reports no network.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns, so repeated calls walk through the
		// started screens in order; null means nothing more was started.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void acceptStoresVersionAndOpensMainMenu() {
		PreferenceUtils.setLanguage(context, "en");
		AgreementActivity agreement = Robolectric.setupActivity(AgreementActivity.class);
		// Online, the terms URL joins the emoticondiy.server system property with the terms path
		// and the stored language "en"; without that property the expected string begins with
		// "null".
		assertEquals(System.getProperty("emoticondiy.server") + "/index.php/emoticonDIY/termsAndCondition/lang/en", shadowOf((WebView) agreement.findViewById(R.id.agree_webview)).getLastLoadedUrl());
		click(agreement, R.id.agreeAcceptBtn);
		// Accepting stores the current version, so the agreement is no longer due.
		assertFalse(PreferenceUtils.isAgreementTime(context));
		assertEquals(MainActivity.class.getName(), next(agreement));
		assertTrue(agreement.isFinishing());
	}

	/** Offline, the agreement, terms and privacy show the pages shipped in the assets. */
	@Test
	public void offlinePagesAreShipped() throws Exception {
		PreferenceUtils.setLanguage(context, "zh_CN");
		goOffline(context);
		// Both local page URLs end with the stored language code followed by ".html".
		String terms = Constants.LOCAL_TERMS_URL + "/zh_CN.html", privacy = Constants.LOCAL_PRIVACY_URL + "/zh_CN.html";
		AgreementActivity agreement = Robolectric.setupActivity(AgreementActivity.class);
		assertEquals(privacy, shadowOf((WebView) agreement.findViewById(R.id.agree_webview2)).getLastLoadedUrl());
		assertEquals(terms, shadowOf((WebView) Robolectric.setupActivity(TermsActivity.class).findViewById(R.id.terms_webview)).getLastLoadedUrl());
		assertEquals(privacy, shadowOf((WebView) Robolectric.setupActivity(PrivacyActivity.class).findViewById(R.id.privacy_webview)).getLastLoadedUrl());
		for (String url : new String[] { terms, privacy }) {
			context.getAssets().open(url.substring("file:///android_asset/".length())).close();
		}
	}

	@Test
	public void raisingAgreementVersionShowsItAgain() {
		PreferenceUtils.setVersion(context);
		assertFalse(PreferenceUtils.isAgreementTime(context));
		String version = Constants.AGREEMENT_VERSION;
		// Appending "1" makes the required version differ from the stored one, and the finally
		// block restores the static constant even if the assertion fails.
		Constants.AGREEMENT_VERSION = version + "1";
		try {
			assertTrue(PreferenceUtils.isAgreementTime(context));
		} finally {
			Constants.AGREEMENT_VERSION = version;
		}
	}

	/** Each function's first visit from the main menu shows its tutorial once. */
	@Test
	public void mainMenuShowsTutorialOnFirstVisit() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		int[] buttons = { R.id.btn_start, R.id.btn_photo_start, R.id.btn_weather };
		String[] targets = { CharacterActivity.class.getName(), CustomCameraActivity.class.getName(), CustomCameraActivity.class.getName() };
		for (int i = 0; i < buttons.length; i++) {
			// The first press opens the tutorial and the second the function itself, so the first
			// visit must be remembered between the two presses.
			click(main, buttons[i]);
			assertEquals(TutorialActivity.class.getName(), next(main));
			assertFalse(TutorialActivity.isFromSetting);
			click(main, buttons[i]);
			assertEquals(targets[i], next(main));
		}
		// The last button pressed was weather, so that function stays current.
		assertEquals(Utils.FUNCTION.FUNCTION_WEATHER, Utils.currentFunction);
		click(main, R.id.btn_setting);
		assertEquals(InfoActivity.class.getName(), next(main));
		// Opening settings finishes the main menu.
		assertTrue(main.isFinishing());
	}

	@Test
	public void weatherOfflineShowsDialog() {
		goOffline(context);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.btn_weather);
		// Offline, the weather button starts nothing and leaves the current function unset; it
		// shows the no-network dialog instead.
		assertNull(next(main));
		assertNull(Utils.currentFunction);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(context.getString(R.string.no_network_content), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Close shows only on the last page; from the main menu it goes on into the function. */
	@Test
	public void tutorialCloseOnLastPageGoesIntoFunction() {
		// The current function decides which screen Close leads to; for emoji that is the
		// character screen.
		Utils.currentFunction = Utils.FUNCTION.FUNCTION_EMOJI;
		TutorialActivity tutorial = Robolectric.setupActivity(TutorialActivity.class);
		View close = tutorial.findViewById(R.id.back_btn);
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
		// Each fake drag by the full pager width to the left moves one page, and Close stays
		// invisible before every move. For example, 4 images take 3 drags, to pages 1, 2 and 3.
		for (int page = 1; page < TutorialActivity.TUTORIAL_IMAGE.length; page++) {
			assertEquals(View.INVISIBLE, close.getVisibility());
			pager.beginFakeDrag();
			pager.fakeDragBy(-pager.getWidth());
			pager.endFakeDrag();
			// Idling lets the pager finish settling on the new page before its current item is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(page, pager.getCurrentItem());
		}
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertTrue(tutorial.isFinishing());
		assertEquals(CharacterActivity.class.getName(), next(tutorial));
	}

	@Test
	public void settingsLanguageButtonStoresHighlightsAndRestartsMainMenu() {
		PreferenceUtils.setLanguage(context, "en");
		InfoActivity info = Robolectric.setupActivity(InfoActivity.class);
		assertEquals("v 1.0", ((TextView) info.findViewById(R.id.version)).getText().toString());
		// The current language's button carries the "_on" drawable. Tapping the TC button stores
		// zh_HK, moves the highlight and applies the zh_HK locale to the resources.
		assertEquals(R.drawable.setting_btn_eng_on, shadowOf(info.findViewById(R.id.setting_eng).getBackground()).getCreatedFromResId());
		click(info, R.id.setting_tc);
		assertEquals("zh_HK", PreferenceUtils.getLanguage(context));
		assertEquals(R.drawable.setting_btn_tc_on, shadowOf(info.findViewById(R.id.setting_tc).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.setting_btn_eng, shadowOf(info.findViewById(R.id.setting_eng).getBackground()).getCreatedFromResId());
		assertEquals(new Locale("zh", "HK"), context.getResources().getConfiguration().locale);
		Intent restart = shadowOf(info).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// CLEAR_TASK makes the restarted main menu replace the screens beneath it.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(info.isFinishing());

		// each switch shows the restarted main menu in the chosen language
		Object[][] switches = { { R.id.setting_sc, "天气" }, { R.id.setting_eng, "Weather" }, { R.id.setting_tc, "天氣" } };
		// Each pass opens settings fresh and switches the language. The earlier restart intent is
		// reused, so only the weather button's label, in the chosen language, shows that the
		// switch took effect.
		for (Object[] to : switches) {
			click(Robolectric.setupActivity(InfoActivity.class), (Integer) to[0]);
			MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
			assertEquals(to[1], ((TextView) main.findViewById(R.id.btn_weather)).getText().toString());
		}
	}

	/** Settings opens a tutorial whose close returns to settings, and About or Acknowledgement; Back brings the main menu. */
	@Test
	public void settingsTutorialAndAboutScreens() {
		InfoActivity info = Robolectric.setupActivity(InfoActivity.class);
		click(info, R.id.setting_tut_weather);
		assertTrue(TutorialActivity.isFromSetting);
		// The tutorial is built from the intent settings sent, so its page count must match the
		// weather tutorial's images.
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		assertEquals(TutorialActivity.TUTORIAL_WEATHER_IMAGE.length, ((ViewPager) tutorial.findViewById(R.id.pager)).getAdapter().getCount());
		tutorial.findViewById(R.id.back_btn).performClick();
		assertTrue(tutorial.isFinishing());
		// Opened from settings, Close only finishes the tutorial and starts nothing.
		assertNull(next(tutorial));

		int[] buttons = { R.id.btn_about_us, R.id.btn_acknowledgement };
		int[] texts = { R.string.about_content, R.string.ack_content };
		for (int i = 0; i < buttons.length; i++) {
			click(info, buttons[i]);
			// Each button's intent builds an About screen, whose text must be the about or
			// acknowledgement string for that button.
			AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
			assertEquals(context.getString(texts[i]), ((TextView) about.findViewById(R.id.about_text)).getText().toString());
		}
		info.onBackPressed();
		// Back from settings starts the main menu.
		assertEquals(MainActivity.class.getName(), next(info));
	}
}
