/*
 * Robolectric tests of the launcher's main screen, driven through StaticApp's singleton and
 * through MainActivity's views and started intents. They cover app set-up and the permission and
 * VPN consent flow that ends in starting FirewallService. They also cover the Fly button, which
 * copies a newer offline map database into the flying app's files directory before launching that
 * app, and the message shown when the app is missing. The Download maps and Settings buttons are
 * checked too, the latter for changed preferences being applied and exported to preferences.json
 * on resume.
 */
package com.garleno.launcherapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.garleno.launcherapp.firewall.FirewallService;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.TestSupport;
import com.garleno.sharedlibrary.UserLocator;
import com.garleno.sharedlibrary.offline_map_management.OfflineMapManagerActivity;
import com.garleno.sharedlibrary.preferences.PreferencesActivity;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startSetsUpTheAppAndShowsTheMainScreen() {
        StaticApp app = StaticApp.getInstance();
        // The manifest names LauncherApplication, so the singleton that StaticApp hands out must
        // be of that subclass.
        assertTrue(app instanceof LauncherApplication);
        assertNotNull(StaticApp.getHandler());
        assertNotNull(app.executorService);
        assertNotNull(app.geocoder);
        assertNotNull(app.homePointImage);
        assertNotNull(app.chaseModeIndicatorImage);
        assertNotNull(app.aircraftImageManipulator);
        assertNotNull(app.waypointsManager);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the work posted to the main looper during start-up, so the views hold their final
        // text before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fly", ((Button) activity.findViewById(R.id.fly_button)).getText().toString());
        assertEquals("Flight logs", ((Button) activity.findViewById(R.id.flight_logs_button)).getText().toString());
        assertEquals("Download maps", ((Button) activity.findViewById(R.id.download_maps_button)).getText().toString());
        assertEquals("Settings", ((Button) activity.findViewById(R.id.settings_button)).getText().toString());
        assertNotNull((TextView) activity.findViewById(R.id.status));
        // The missing permissions and the VPN permission are asked for; once granted, the firewall starts.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // The VPN consent arrives as a start-for-result, and no service may have been started
        // until its result comes back.
        ShadowActivity.IntentForResult vpnRequest = shadowOf(activity).getNextStartedActivityForResult();
        assertNull(shadowOf(activity).getNextStartedService());
        // Feeding RESULT_OK back into the activity is what triggers the firewall start checked
        // next.
        shadowOf(activity).receiveResult(vpnRequest.intent, Activity.RESULT_OK, null);
        assertEquals(FirewallService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void deniedVpnPermissionLeavesTheFirewallStopped() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult vpnRequest = shadowOf(activity).getNextStartedActivityForResult();
        // With RESULT_CANCELED, the activity must start no service at all.
        shadowOf(activity).receiveResult(vpnRequest.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void flyCopiesNewerOfflineMapsThenOpensTheFlyingApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Going two levels up from the launcher's external files directory and into the flying
        // app's package gives the copy target. mkdirs returns false if that directory already
        // exists, so this line needs a fresh file system.
        File flyingAppFiles = new File(activity.getExternalFilesDir(null), "../../com.garleno.flyingapp/files");
        assertTrue(flyingAppFiles.mkdirs());
        // A three-byte database in the launcher's internal files directory counts as newer,
        // because no copy exists at the target yet.
        Files.write(new File(activity.getFilesDir(), "mbgl-offline.db").toPath(), new byte[]{1, 2, 3});

        activity.findViewById(R.id.fly_button).performClick();
        // Each 100 ms step moves the work one stage: first the transferring status, then done with
        // the bytes in place, then the flying app's MainActivity starts.
        TestSupport.runFor(100);
        assertEquals(activity.getString(R.string.transferring_offline_maps), activity.statusView.getText().toString());
        TestSupport.runFor(100);
        assertEquals(activity.getString(R.string.done_transferring_offline_maps), activity.statusView.getText().toString());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(flyingAppFiles, "mbgl-offline.db").toPath()));
        TestSupport.runFor(100);
        assertEquals(new ComponentName("com.garleno.flyingapp", "com.garleno.flyingapp.MainActivity"),
                shadowOf(activity).getNextStartedActivity().getComponent());

        // Nothing newer to copy: the flying app opens at once.
        activity.findViewById(R.id.fly_button).performClick();
        // Both copies now match, so a single 100 ms step is enough for the launch.
        TestSupport.runFor(100);
        assertEquals("com.garleno.flyingapp", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void flySaysWhenTheFlightAppIsMissing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With checkActivities(true), starting an activity that no installed package resolves
        // fails, which is how an absent flying app is produced here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.fly_button).performClick();
        TestSupport.runFor(100);
        assertEquals(activity.getString(R.string.flight_app_not_found), activity.statusView.getText().toString());
    }

    @Test
    public void downloadMapsOpensTheOfflineMapManager() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.download_maps_button).performClick();
        assertEquals(OfflineMapManagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsAreAppliedAndExportedOnReturn() throws Exception {
        // The permission is granted before start so that, with the user location preference on,
        // resuming can start UserLocator.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.settings_button).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), settings.getComponent().getClassName());

        // The activity is built from the launcher's own intent so its extras reach the fragment.
        // The map style entry is expected to be gone on this screen.
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, settings).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) preferences.getFragmentManager().findFragmentById(android.R.id.content);
        assertNull(fragment.findPreference("pref_map_style"));
        ((ListPreference) fragment.findPreference("pref_units")).setValue(activity.getString(R.string.imperial));

        // Pausing and resuming runs the launcher's resume path, where the new units are applied
        // and the preferences are written out.
        controller.pause().resume();
        StaticApp app = StaticApp.getInstance();
        assertSame(app.imperialFormatter, app.unitFormatter);
        assertTrue(UserLocator.isRunning());
        JSONObject exported = new JSONObject(new String(Files.readAllBytes(
                new File(activity.getExternalFilesDir(null), "preferences.json").toPath()), "UTF-8"));
        assertEquals("Imperial", exported.getString("pref_units"));
        assertTrue(exported.getBoolean("pref_user_location"));
        // A preference hidden from the screen is still exported, here with its default value.
        assertEquals("mapbox_satellite_streets", exported.getString("pref_map_style"));
        // UserLocator's state is static and outlives this test's application, so it is stopped
        // here.
        UserLocator.stop();
    }
}
