/*
 * Robolectric tests for Preferences and MapStyleEncoder. Each import test writes a
 * preferences.json with writeJson, then reads the result back through
 * Preferences.getSharedPreferences, or through Preferences.apply and the formatter that StaticApp
 * holds. The static Preferences.packageName is shared by every test and is cleared after each one.
 */
package com.garleno.sharedlibrary.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.SharedPreferences;
import android.preference.PreferenceFragment;

import com.garleno.sharedlibrary.StaticApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    @After
    public void ownTheFileAgain() {
        // packageName is static, so the value set by the other-package test would otherwise carry
        // into later tests and make them read that package's file.
        Preferences.packageName = null;
    }

    private static void writeJson(String relativePath, String json) throws Exception {
        File file = new File(StaticApp.getInstance().getExternalFilesDir(null), relativePath);
        // mkdirs creates any missing folders so nested relative paths work. Files.write then
        // replaces an earlier file, which the import test needs when it writes preferences.json a
        // second time.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
    }

    @Test
    public void preferencesScreenShowsAllThreePreferences() {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(fragment.findPreference("pref_user_location"));
        assertNotNull(fragment.findPreference("pref_units"));
        assertNotNull(fragment.findPreference("pref_map_style"));
    }

    @Test
    public void importSkipsUnknownKeysAndKeepsNothingFromAWrongType() throws Exception {
        // The unknown pref_colour is not stored, while both known keys with matching types are.
        writeJson("preferences.json", "{\"pref_colour\": \"red\", \"pref_units\": \"Nautical\", \"pref_user_location\": false}");
        SharedPreferences preferences = Preferences.getSharedPreferences();
        assertEquals("Nautical", preferences.getString("pref_units", null));
        assertFalse(preferences.getBoolean("pref_user_location", true));
        assertFalse(preferences.contains("pref_colour"));

        // pref_user_location holds a string here. The check below shows that the valid Metric for
        // pref_units was not taken either, so a file with a wrongly typed value changes nothing.
        writeJson("preferences.json", "{\"pref_units\": \"Metric\", \"pref_user_location\": \"yes\"}");
        assertEquals("Nautical", Preferences.getSharedPreferences().getString("pref_units", null));
    }

    @Test
    public void applyImportsAnotherPackagesFileWhenPackageNameIsSet() throws Exception {
        // The two .. steps climb out of this app's files folder and its package folder, so the
        // file lands in the files folder of the sibling package named below.
        writeJson("../../com.garleno.launcherapp.other/files/preferences.json",
                "{\"pref_user_location\": false, \"pref_units\": \"Nautical\", \"pref_map_style\": \"mapbox_dark\"}");
        Preferences.packageName = "com.garleno.launcherapp.other";
        Preferences.apply();
        StaticApp app = StaticApp.getInstance();
        // Importing Nautical units makes StaticApp's unitFormatter the very same object as
        // nauticalFormatter.
        assertSame(app.nauticalFormatter, app.unitFormatter);
        assertEquals("mapbox_dark", Preferences.getSharedPreferences().getString("pref_map_style", null));
        // Reading another package's file creates no preferences.json in this app's own files
        // folder.
        assertFalse(new File(app.getExternalFilesDir(null), "preferences.json").exists());
    }

    @Test
    public void mapStyleEncoderConvertsBetweenTheThreeForms() {
        // A style has three forms: the encoded name kept in preferences, the localized display
        // name and the Mapbox style URL. A name with no entry gives null, or the supplied default
        // in the two-argument forms.
        assertEquals("Dark", MapStyleEncoder.getLocalizedName("mapbox_dark"));
        assertEquals("mapbox_outdoors", MapStyleEncoder.getEncodedName("Outdoors"));
        assertEquals("mapbox://styles/mapbox/streets-v10", MapStyleEncoder.getMapboxMapStyle("mapbox_streets"));
        assertNull(MapStyleEncoder.getLocalizedName("mapbox_terrain"));
        assertNull(MapStyleEncoder.getEncodedName("Terrain"));
        assertEquals("fallback", MapStyleEncoder.getLocalizedName("mapbox_terrain", "fallback"));
        assertEquals("fallback", MapStyleEncoder.getEncodedName("Terrain", "fallback"));
        assertEquals("mapbox://styles/mapbox/satellite-v9", MapStyleEncoder.getMapboxMapStyle("mapbox_terrain", "mapbox://styles/mapbox/satellite-v9"));
    }
}
