// Stand-in for the Flurry analytics SDK's FlurryAgent: sessions and events go to android.util.Log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	/**
	 * apiKey is ignored and nothing leaves the device, unlike Flurry's agent.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "onStartSession: " + context.getClass().getName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession: " + context.getClass().getName());
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "logEvent: " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "logEvent: " + eventId + " " + parameters);
	}
}
