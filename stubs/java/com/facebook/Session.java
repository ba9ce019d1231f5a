// Stand-in for the Facebook SDK's Session: opens at once with an access token made on the device.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session sActiveSession;

	// The device's one Facebook account: kept for the process, so signing in again, also after a
	// clear, gives the same account's token.
	private static String sAccessToken;

	private SessionState mState;
	private String mAccessToken;

	private Session(String accessToken) {
		mAccessToken = accessToken;
		mState = SessionState.OPENED;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	/**
	 * No login screen is shown: the session is open on return, and OPENED reaches the callback
	 * on the main thread.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
		if (sAccessToken == null) {
			sAccessToken = "device-" + UUID.randomUUID().toString();
		}
		final Session session = new Session(sAccessToken);
		sActiveSession = session;

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.call(session, SessionState.OPENED, null);
			}
		});
		return session;
	}

	public final boolean isOpened() {
		return mState == SessionState.OPENED;
	}

	/**
	 * Null once the token has been cleared.
	 */
	public final String getAccessToken() {
		return mAccessToken;
	}

	public final void closeAndClearTokenInformation() {
		mState = SessionState.CLOSED;
		mAccessToken = null;
	}

	/**
	 * No activity is ever started for a session, so no result is ours.
	 */
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
