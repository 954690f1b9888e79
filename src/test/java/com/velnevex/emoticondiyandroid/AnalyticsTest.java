/*
 * Checks, under Robolectric, how MainActivity's lifecycle and FlurryAgentUtil's logging reach the
 * analytics agent. Online, the activity opens one session with the app's key, and a sticker click
 * logs one event whose single parameter is the file name. Destroying the activity closes the
 * session. Offline, no session or event is recorded. setUp resets the agent's counters and lists
 * and the online and debug flags, because they are static and would otherwise carry over between
 * tests.
 */
package com.velnevex.emoticondiyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.flurry.android.FlurryAgent;
import com.velnevex.emoticondiyandroid.flurry.FlurryAgentUtil;
import com.velnevex.emoticondiyandroid.util.Utils;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** FlurryAgentUtil's sessions and events reach the analytics stand-in only when online. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Before
	public void setUp() {
		// The agent's fields are static, so each test starts from zero sessions and empty event
		// lists; otherwise counts from an earlier test would leak in.
		FlurryAgent.openSessions = 0;
		FlurryAgent.events.clear();
		FlurryAgent.eventParams.clear();
		// Tests start online and in release mode; offlineNothingIsSent removes the network itself
		// and then turns debug on.
		FlurryAgentUtil.isOnline = true;
		Utils.isDebug = false;
	}

	@Test
	public void onlineSessionAndEventsReachTheService() {
		// setup runs create, start and resume, which together must open exactly one session.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1, FlurryAgent.openSessions);
		assertEquals(Constants.FLURRY_API_KEY, FlurryAgent.apiKey);

		FlurryAgentUtil.logStickerClick("s1.png", 0);
		assertEquals("event-sticker-select-2", FlurryAgent.events.get(0));
		assertEquals(Collections.singletonMap("event-sticker-select-2", "s1.png"), FlurryAgent.eventParams.get(0));

		// Walking the lifecycle down to destroy must bring the open-session count back to zero.
		main.pause().stop().destroy();
		assertEquals(0, FlurryAgent.openSessions);
	}

	@Test
	public void offlineNothingIsSent() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is cleared before the activity is built, so the app sees no
		// connection when it would open the session.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainActivity.class).setup();
		FlurryAgentUtil.logGenGif();
		assertEquals(0, FlurryAgent.openSessions);
		assertTrue(FlurryAgent.events.isEmpty());

		// A debug build stays offline whatever it is told.
		Utils.isDebug = true;
		FlurryAgentUtil.setOnline(true);
		assertFalse(FlurryAgentUtil.isOnline());
	}
}
