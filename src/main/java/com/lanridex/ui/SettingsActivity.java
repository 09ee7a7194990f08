/*
 * Preference screen built from R.xml.preferences that mirrors three choices into SettingsService.
 * The show-last-map checkbox is mirrored through a click listener, and the map type and region
 * lists through onPreferenceChange.
 */
package com.lanridex.ui;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.lanridex.R;
import com.lanridex.model.SettingsService;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    
    private static final String LOG_TAG = SettingsActivity.class.getSimpleName();
    
    private ListPreference mapTypePref;
    private ListPreference mapIdPref;
    private CheckBoxPreference showLastMapPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setUpLayout();
    }
    
    private void setUpLayout() {
        addPreferencesFromResource(R.xml.preferences);
        
        // The keys passed to findPreference must match those in the XML, or the lookup returns
        // null.
        showLastMapPref = (CheckBoxPreference)findPreference(SettingsService.SHOW_LAST_MAP);
        showLastMapPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // The checkbox has already toggled when this listener runs, so isChecked gives the
                // new state; returning true marks the click as handled.
                SettingsService.saveShowLastMap(showLastMapPref.isChecked());
                return true;
            }
          });
        
        mapTypePref = (ListPreference)findPreference(SettingsService.MAP_TYPE);
        mapTypePref.setOnPreferenceChangeListener(this);
        
        // Although the field is named for a map id, this list is bound to the region key, so its
        // choices are saved through saveRegionId.
        mapIdPref = (ListPreference)findPreference(SettingsService.KEY_ID_USER_REGION_ID);
        mapIdPref.setOnPreferenceChangeListener(this);
    }

	/**
	 * SettingsService stores newValue for the matching key. Returning true lets the list preference
	 * take it too, so it shows and marks the new choice; its own write puts the same value under the
	 * same key.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
	    Log.d(LOG_TAG, "onPreferenceChange(" + preference.getKey() + "," + newValue + ")");
	    // Keys other than these two are still accepted but saved only by the preference itself.
	    if (SettingsService.KEY_ID_USER_REGION_ID.equals(preference.getKey())) {
	        SettingsService.saveRegionId(newValue.toString());
	    } else if (SettingsService.MAP_TYPE.equals(preference.getKey())) {
	        SettingsService.saveMapType(newValue.toString());
        }
		return true;
	}

}
