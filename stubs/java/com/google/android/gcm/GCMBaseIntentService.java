// Stand-in for the GCM client library's GCMBaseIntentService: dispatches the Intents it is started with.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	static final String ACTION_REGISTERED = "com.google.android.gcm.REGISTERED";
	static final String ACTION_UNREGISTERED = "com.google.android.gcm.UNREGISTERED";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	/**
	 * Runs on the service's worker thread. A registration or unregistration Intent from
	 * GCMRegistrar goes to onRegistered or onUnregistered; any other Intent is a message (extras
	 * such as "msg" and "badge") and goes to onMessage.
	 */
	@Override
	public final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if (ACTION_REGISTERED.equals(action)) {
			onRegistered(this, intent.getStringExtra(EXTRA_REGISTRATION_ID));
		} else if (ACTION_UNREGISTERED.equals(action)) {
			onUnregistered(this, intent.getStringExtra(EXTRA_REGISTRATION_ID));
		} else {
			onMessage(this, intent);
		}
	}
}
