/*
 * Keeps three settings in the default SharedPreferences and mirrors them to a JSON file on
 * external storage: whether to show the user's location, the unit system and the map style code.
 * When packageName is null this app is the writer, and apply() exports its current values. When
 * packageName is set, the file is resolved inside that package's external files directory, and
 * both apply() and getSharedPreferences() import it, overwriting the local values. apply() then
 * acts on the result by starting or stopping UserLocator and choosing the unit formatter on
 * StaticApp.
 */
package com.garleno.sharedlibrary.preferences;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Log;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.UserLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Preferences {
    /**
     * Decides both where the file lives and which way apply() syncs; set it before the first call.
     */
    public static String packageName = null;

    /**
     * Reloads the JSON file before each return, so the three mirrored keys may be overwritten on
     * every call. A missing or unreadable file is only logged, and the stored values stay as they
     * were.
     */
    public static SharedPreferences getSharedPreferences() {
        loadFromExternalStorage();
        return PreferenceManager.getDefaultSharedPreferences(StaticApp.getContext());
    }

    private static void saveToExternalStorage() {
        String filename;
        // getExternalFilesDir returns .../Android/data/<own package>/files, so going up two levels
        // and then into packageName/files reaches the other package's directory.
        if(packageName != null)
            filename = "../../" + packageName + "/files/" + StaticApp.getStr(R.string.preferences_json_filename);
        else
            filename = StaticApp.getStr(R.string.preferences_json_filename);
        File preferencesFile = new File(StaticApp.getInstance().getExternalFilesDir(null), filename);
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        JsonWriter writer = null;
        try {
            fos = new FileOutputStream(preferencesFile);
            osw = new OutputStreamWriter(fos, "UTF-8");
            writer = new JsonWriter(osw);
            writer.setIndent("\t");
            writer.beginObject();

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(StaticApp.getContext());
            // These defaults match the ones in apply(), so settings that were never set are
            // exported as true, metric and the satellite-streets code.
            writer.name("pref_user_location").value(sharedPreferences.getBoolean("pref_user_location", true));
            writer.name("pref_units").value(sharedPreferences.getString("pref_units", StaticApp.getStr(R.string.metric)));
            writer.name("pref_map_style").value(sharedPreferences.getString("pref_map_style", StaticApp.getStr(R.string.mapbox_satellite_streets_encoding)));

            writer.endObject();
        } catch (Exception ex) {
            Log.e("Save Preferences", ex.toString());
        } finally {
            // Whichever stream was opened last is closed first, followed by those beneath it, so
            // the cleanup covers however much of the chain was built before a failure.
            if (writer != null) {
                try {
                    writer.close();
                    osw.close();
                    fos.close();
                } catch (IOException ex) {
                }
            } else if (osw != null) {
                try {
                    osw.close();
                    fos.close();
                } catch (IOException ex) {
                }
            } else if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    private static void loadFromExternalStorage() {
        String filename;
        if(packageName != null)
            filename = "../../" + packageName + "/files/" + StaticApp.getStr(R.string.preferences_json_filename);
        else
            filename = StaticApp.getStr(R.string.preferences_json_filename);
        File preferencesFile = new File(StaticApp.getInstance().getExternalFilesDir(null), filename);
        FileInputStream fis = null;
        InputStreamReader isr = null;
        JsonReader reader = null;
        try {
            fis = new FileInputStream(preferencesFile);
            isr = new InputStreamReader(fis, "UTF-8");
            reader = new JsonReader(isr);
            reader.beginObject();

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(StaticApp.getContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Only the three known keys are copied; the value of any other member is skipped, so
            // extra fields in the file don't break the loop. A value of the wrong JSON type throws
            // and is logged.
            while(reader.hasNext()) {
                String name = reader.nextName();
                if(name.equals("pref_user_location"))
                    editor.putBoolean(name, reader.nextBoolean());
                else if(name.equals("pref_units"))
                    editor.putString(name, reader.nextString());
                else if(name.equals("pref_map_style"))
                    editor.putString(name, reader.nextString());
                else
                    reader.skipValue();
            }
            // This line is reached only after every entry was read, so a parse failure discards
            // all edits from this pass. apply() updates the in-memory preferences at once and
            // writes them to disk in the background.
            editor.apply();

            reader.endObject();
        } catch (Exception ex) {
            Log.e("Load Preferences", ex.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                    isr.close();
                    fis.close();
                } catch (IOException ex) {
                }
            } else if (isr != null) {
                try {
                    isr.close();
                    fis.close();
                } catch (IOException ex) {
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    public static void apply() {
        StaticApp app = StaticApp.getInstance();

        if(packageName == null)
            Preferences.saveToExternalStorage();
        else
            Preferences.loadFromExternalStorage();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(StaticApp.getContext());

        boolean prefDisplayUserLocation = sharedPref.getBoolean("pref_user_location", true);
        if(prefDisplayUserLocation)
            UserLocator.start();
        else
            UserLocator.stop();

        // A units string that matches none of the three resources leaves app.unitFormatter
        // unchanged.
        String prefUnits = sharedPref.getString("pref_units", StaticApp.getStr(R.string.metric));
        if(prefUnits.equals(StaticApp.getStr(R.string.metric))) {
            app.unitFormatter = app.metricFormatter;
        } else if(prefUnits.equals(StaticApp.getStr(R.string.imperial))) {
            app.unitFormatter = app.imperialFormatter;
        } else if(prefUnits.equals(StaticApp.getStr(R.string.nautical))) {
            app.unitFormatter = app.nauticalFormatter;
        }
    }
}
