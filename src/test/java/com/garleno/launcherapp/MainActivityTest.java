package com.garleno.launcherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.garleno.launcherapp.firewall.FirewallService;
import com.garleno.sharedlibrary.StaticApp;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startSetsUpTheAppAndShowsTheMainScreen() {
        StaticApp app = StaticApp.getInstance();
        assertTrue(app instanceof LauncherApplication);
        assertNotNull(app.waypointsManager);
        assertNotNull(app.chaseModeIndicatorImage);
        assertNotNull(app.aircraftImageManipulator);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fly", ((Button) activity.findViewById(R.id.fly_button)).getText().toString());
        assertEquals("Flight logs", ((Button) activity.findViewById(R.id.flight_logs_button)).getText().toString());
        assertEquals("Download maps", ((Button) activity.findViewById(R.id.download_maps_button)).getText().toString());
        assertEquals("Settings", ((Button) activity.findViewById(R.id.settings_button)).getText().toString());
        assertNotNull((TextView) activity.findViewById(R.id.status));
        // The missing permissions and the VPN permission are asked for; once granted, the firewall starts.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        ShadowActivity.IntentForResult vpnRequest = shadowOf(activity).getNextStartedActivityForResult();
        assertNull(shadowOf(activity).getNextStartedService());
        shadowOf(activity).receiveResult(vpnRequest.intent, Activity.RESULT_OK, null);
        assertEquals(FirewallService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void deniedVpnPermissionLeavesTheFirewallStopped() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult vpnRequest = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(vpnRequest.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
