/*
 * Drives the splash screen under Robolectric and checks which screen it leads to. launch() starts
 * the landing screen, checks that nothing opens until two seconds of main-looper time pass, then
 * returns the screen started next. Tests change stored preferences, the network country or the
 * default locale before launching, then check the chosen screen, the applied locale, China mode or
 * the stored language.
 */
package com.velnevex.emoticondiyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.velnevex.emoticondiyandroid.util.PreferenceUtils;
import com.velnevex.emoticondiyandroid.util.Utils;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launch. */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

	/**
	 * The application context shares preferences and resources with the activities the tests
	 * start, so values written through it are the ones those screens read.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// The China flag is static and outlives the test instance, so without this reset the
		// network-country test would carry its result into later tests.
		Utils.isChinaVersion = false;
	}

	/** Launches as the launcher does and returns the screen opened after the splash. */
	private Intent launch() {
		LandingActivity landing = Robolectric.setupActivity(LandingActivity.class);
		// Nothing may start while the splash shows; this null check shows the next screen is
		// started after a delay, not in onCreate.
		assertNull(shadowOf(landing).getNextStartedActivity());
		// Two seconds of main-looper time let the delayed navigation run, and the landing screen
		// must have finished itself by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(landing.isFinishing());
		return shadowOf(landing).getNextStartedActivity();
	}

	@Test
	public void backDuringSplashOpensNothing() {
		// A controller is used so the test can pause, stop and destroy the screen after Back, then
		// let the delay pass and confirm nothing starts late.
		ActivityController<LandingActivity> landing = Robolectric.buildActivity(LandingActivity.class).setup();
		landing.get().onBackPressed();
		landing.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(landing.get()).getNextStartedActivity());
	}

	@Test
	public void firstRunOpensAgreementAfterSplash() {
		assertEquals(AgreementActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void acceptedAgreementOpensMainMenu() {
		// Storing the current agreement version marks the agreement as accepted, so the launch
		// skips it.
		PreferenceUtils.setVersion(context);
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void storedZhHkLanguageIsApplied() {
		PreferenceUtils.setLanguage(context, "zh_HK");
		launch();
		// Both the resources configuration and the JVM default locale must carry the stored
		// language.
		assertEquals(new Locale("zh", "HK"), context.getResources().getConfiguration().locale);
		assertEquals(new Locale("zh", "HK"), Locale.getDefault());
	}

	@Test
	public void networkCountryCnTurnsOnChinaMode() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow telephony service reports the network country as "cn" before the launch reads
		// it.
		shadowOf(tm).setNetworkCountryIso("cn");
		launch();
		assertTrue(Utils.isChinaVersion);
	}

	/** On first launch the language comes from the locale: zh_CN stays, other zh is zh_HK, the rest en. */
	@Test
	public void firstLaunchLanguageFromLocale() {
		String[][] cases = { { "zh", "CN", "zh_CN" }, { "zh", "TW", "zh_HK" }, { "fr", "FR", "en" } };
		for (String[] c : cases) {
			// Clearing the stored language makes each pass a first launch, so the default locale
			// decides; for example, zh_TW must store "zh_HK".
			PreferenceUtils.setLanguage(context, "");
			Locale.setDefault(new Locale(c[0], c[1]));
			launch();
			assertEquals(c[2], PreferenceUtils.getLanguage(context));
		}
	}
}
