/*
 * Stand-in for the Flurry analytics service: keeps what it is told (sessions open, events logged
 * with their parameters) in static fields a run or test can read.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlurryAgent {
	/** Sessions started and not yet ended. */
	public static int openSessions;
	/** The API key of the last session started. */
	public static String apiKey;
	/** Event names in the order logged, each with its parameters (null when none) at the same index. */
	public static final List<String> events = new ArrayList<String>();
	public static final List<Map<String, String>> eventParams = new ArrayList<Map<String, String>>();

	public static void onStartSession(Context context, String apiKey) {
		FlurryAgent.apiKey = apiKey;
		openSessions++;
	}

	public static void onEndSession(Context context) {
		openSessions--;
	}

	public static void logEvent(String event) {
		logEvent(event, null);
	}

	public static void logEvent(String event, Map<String, String> params) {
		events.add(event);
		eventParams.add(params);
	}
}
