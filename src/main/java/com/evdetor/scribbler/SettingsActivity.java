/*
 * PreferenceActivity inflates the preference XML into its list and writes each change to the
 * default shared preferences itself, so onCreate only loads the resource and turns on Up.
 */
package com.evdetor.scribbler;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The cut-out settings (R.xml.pref), stored in the default shared preferences. */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref);
		// Up goes back to MainActivity, the parent the manifest names.
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
