/*
 * Stand-in for Google Play services' GoogleCloudMessaging, which no package registry here serves.
 * register gives a registration id made once per app install (kept in the app's own preferences)
 * and the same id on every later call.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private final SharedPreferences preferences;

	private GoogleCloudMessaging(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		// A new instance per call; the library keeps one.
		return new GoogleCloudMessaging(context);
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds.length == 0)
			throw new IOException("MISSING_SENDER");
		String registrationId = preferences.getString("registration_id", null);
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString();
			preferences.edit().putString("registration_id", registrationId).commit();
		}
		return registrationId;
	}
}
