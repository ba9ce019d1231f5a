// Stand-in for the GCM client library's GCMRegistrar: registration ids are made and kept on the device.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * Every device can register here.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * The stored registration id, or "" when not registered.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Makes a new id, stores it and hands it to the app's GCMIntentService.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = "gcm-" + UUID.randomUUID().toString();
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		startIntentService(context, GCMBaseIntentService.ACTION_REGISTERED, regId);
	}

	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
		startIntentService(context, GCMBaseIntentService.ACTION_UNREGISTERED, regId);
	}

	private static void startIntentService(Context context, String action, String regId) {
		Intent intent = new Intent(action);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
