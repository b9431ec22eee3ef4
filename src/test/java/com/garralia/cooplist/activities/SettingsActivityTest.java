/*
 * Checks, under Robolectric, that the settings menu item on ListsActivity starts SettingsActivity,
 * and that this activity hosts a SettingsFragment whose notification preference gets its choices
 * from the app's string arrays. It also checks that the static notification lookups read the saved
 * set of picked types, and that they report every type on while no set is saved.
 */
package com.garralia.cooplist.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.garralia.cooplist.R;
import com.garralia.cooplist.StandIn;
import com.garralia.cooplist.fragments.SettingsFragment;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void settingsMenuShowsTheNotificationChoices() throws Exception {
		StandIn standIn = new StandIn();
		ListsActivity lists = Robolectric.buildActivity(ListsActivity.class).setup().get();
		shadowOf(lists).clickMenuItem(R.id.menu_settings);
		// Robolectric records a started activity instead of launching it, so the intent is taken
		// from the shadow and SettingsActivity is built from it by hand below.
		Intent intent = shadowOf(lists).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		// The fragment is looked up in android.R.id.content, the container that holds a fragment
		// placed directly in the activity's window.
		PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
		assertTrue(fragment instanceof SettingsFragment);
		MultiSelectListPreference notifications = (MultiSelectListPreference) fragment.findPreference(SettingsActivity.KEY_NOTIFICATIONS);
		// getEntries, the labels the user sees, must match preferences_notifications_values, and
		// getEntryValues, the strings that are saved, must match preferences_notifications_keys.
		assertArrayEquals(activity.getResources().getTextArray(R.array.preferences_notifications_values), notifications.getEntries());
		assertArrayEquals(activity.getResources().getTextArray(R.array.preferences_notifications_keys), notifications.getEntryValues());
		standIn.stop();
	}

	@Test
	public void lookupsReadThePickedTypesAndAllAreOnWhenNothingIsSaved() {
		// Robolectric gives each test fresh default preferences, so nothing is saved yet and every
		// lookup is expected to give true.
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(SettingsActivity.getNotificationItemNew(app));
		assertTrue(SettingsActivity.getNotificationItemEdit(app));
		assertTrue(SettingsActivity.getNotificationItemDelete(app));
		assertTrue(SettingsActivity.getNotificationListEdit(app));
		assertTrue(SettingsActivity.getNotificationShare(app));

		// A saved set holding only the share key turns the other types off: share stays true while
		// new item and list edit become false. commit writes at once, so the lookups that follow
		// see the set.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet(SettingsActivity.KEY_NOTIFICATIONS,
				Collections.singleton(app.getString(R.string.settings_notifications_key_share))).commit();
		assertTrue(SettingsActivity.getNotificationShare(app));
		assertFalse(SettingsActivity.getNotificationItemNew(app));
		assertFalse(SettingsActivity.getNotificationListEdit(app));
	}
}
