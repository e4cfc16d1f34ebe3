/*
 * Shows the settings screen from the preferences XML and gives the start, pause and control
 * entries summaries drawn from their stored values. All three share one listener that, on any
 * change, opens a fresh copy of this screen and finishes the current one, so the new copy rebuilds
 * its summaries in onCreate. Returning true from the listener accepts the new value.
 */
package com.norsatia.android.flashlight;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

public class Preferences extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		ListPreference preference = (ListPreference) findPreference(getString(R.string.start_pref));
		PreferenceChangeListener changeListener = new PreferenceChangeListener();
		preference.setOnPreferenceChangeListener(changeListener);
		// Yes or no summary, chosen by comparing the stored value with the yes string.
		preference.setSummary(preference.getValue().equals(getString(R.string.yes)) ? R.string.start_yes : R.string.start_no);

		preference = (ListPreference) findPreference(getString(R.string.pause_pref));
		preference.setOnPreferenceChangeListener(changeListener);
		preference.setSummary(preference.getValue().equals(getString(R.string.yes)) ? R.string.pause_yes : R.string.pause_no);

		final ListPreference control = (ListPreference) findPreference(getString(R.string.control_button));		
		control.setOnPreferenceChangeListener(changeListener);
		control.setSummary("Selected control: " + control.getValue());		

	}
	
	@Override
	protected void onResume() {
		Log.v(Constants.TAG, "Preferences.onResume() ");
		super.onResume();
	}



	private final class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			startActivity(new Intent(Preferences.this, Preferences.class));
			// The zoom transition is applied only from API level ECLAIR, where
			// overridePendingTransition exists.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
			finish();
			return true;
		}
	}
}
