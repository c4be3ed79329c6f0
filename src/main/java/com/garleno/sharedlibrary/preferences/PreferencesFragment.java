/*
 * Builds the settings screen from R.xml.preferences and, when the fragment's arguments set the
 * hide flag, removes the map style entry from that screen.
 */
package com.garleno.sharedlibrary.preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.garleno.sharedlibrary.R;

/**
 * The preferences screen. The argument com.garleno.sharedlibrary.hideMapStylePreference removes the
 * map style preference.
 */
public class PreferencesFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // With no arguments, or with the flag false or absent, every preference from the XML
        // stays.
        Bundle arguments = getArguments();
        if (arguments != null && arguments.getBoolean("com.garleno.sharedlibrary.hideMapStylePreference", false)) {
            getPreferenceScreen().removePreference(findPreference("pref_map_style"));
        }
    }
}
