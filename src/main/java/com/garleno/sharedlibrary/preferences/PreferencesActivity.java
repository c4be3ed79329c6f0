/*
 * Hosts a PreferencesFragment in place of the activity's whole content view, passing the launching
 * intent's extras to it as arguments.
 */
package com.garleno.sharedlibrary.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PreferencesActivity extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferencesFragment pf = new PreferencesFragment();
        pf.setArguments(getIntent().getExtras());
        getFragmentManager().beginTransaction().replace(android.R.id.content, pf).commit();
    }
}
