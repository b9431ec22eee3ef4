/*
 * Hosts the settings fragment as the whole screen and offers static helpers that tell other code
 * whether each kind of notification is switched on. Every helper resolves its key from a string
 * resource and checks it against one string set stored under KEY_NOTIFICATIONS in the default
 * shared preferences. The fragment and these helpers must therefore agree on that key and on the
 * resource strings kept in the set.
 */
package com.garralia.cooplist.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.garralia.cooplist.R;
import com.garralia.cooplist.fragments.SettingsFragment;

import java.util.Set;

public class SettingsActivity extends Activity {
	
	/**
	 * Preference key of the string set that holds the keys of the enabled notification kinds.
	 */
	public static final String KEY_NOTIFICATIONS = "notifications";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}
	
	public static Boolean getNotificationItemNew(Context context) {
		String key = context.getResources().getString(R.string.settings_notifications_key_item_new);
		return getNotificationsContains(context, key);
	}
	
	public static Boolean getNotificationItemEdit(Context context) {
		String key = context.getResources().getString(R.string.settings_notifications_key_item_edit);
		return getNotificationsContains(context, key);
	}
	
	public static Boolean getNotificationItemDelete(Context context) {
		String key = context.getResources().getString(R.string.settings_notifications_key_item_delete);
		return getNotificationsContains(context, key);
	}
	
	public static Boolean getNotificationListEdit(Context context) {
		String key = context.getResources().getString(R.string.settings_notifications_key_list_edit);
		return getNotificationsContains(context, key);
	}
	
	public static Boolean getNotificationShare(Context context) {
		String key = context.getResources().getString(R.string.settings_notifications_key_share);
		return getNotificationsContains(context, key);
	}
	
	private static Set<String> getNotifications(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getStringSet(KEY_NOTIFICATIONS, null);
	}
	
	/**
	 * Returns true when no set has been stored yet, so every kind counts as on until the set is
	 * first saved. After that, a kind is on only if its key is in the set.
	 */
	private static Boolean getNotificationsContains(Context context, String key) {
		Set<String> notifications = getNotifications(context);
		
		return notifications != null? notifications.contains(key) : true;
	}

}
