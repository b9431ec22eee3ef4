package com.garralia.cooplist.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.garralia.cooplist.R;

/**
 * Shows the notification settings; the preferences are stored in the default shared preferences,
 * where SettingsActivity reads them.
 */
public class SettingsFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keys declared in R.xml.settings are the names under which the values are stored and
		// read.
		addPreferencesFromResource(R.xml.settings);
	}
}
