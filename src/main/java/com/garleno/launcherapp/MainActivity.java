/*
 * Launcher screen. On creation it requests any missing location, storage and network permissions,
 * then asks for VPN consent so the firewall service can start. The Fly button only sets
 * wantsToFly; render() then uses that over several calls, first copying offline map data into the
 * flight app's storage if needed and then launching that app by explicit component name. The other
 * buttons open the shared offline map manager or preferences screens, and onResume re-applies
 * stored preferences.
 */
package com.garleno.launcherapp;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.garleno.launcherapp.firewall.FirewallStarter;
import com.garleno.sharedlibrary.PeriodicRenderingActivity;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.offline_map_management.OfflineMapManagerActivity;
import com.garleno.sharedlibrary.offline_map_management.TransferOfflineMaps;
import com.garleno.sharedlibrary.preferences.Preferences;
import com.garleno.sharedlibrary.preferences.PreferencesActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends PeriodicRenderingActivity {
    LauncherApplication app = (LauncherApplication) StaticApp.getInstance();
    TextView statusView;

    /**
     * Each of these is checked on every creation, and only the ones not yet granted are requested.
     */
    private final String[] REQUIRED_PERMISSION_LIST = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
    };
    private final int REQUEST_PERMISSION_CODE = 12345;
    private List<String> missingPermissions = new ArrayList<>();
    boolean wantsToFly = false;
    boolean setCopyingStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        statusView = (TextView)findViewById(R.id.status);

        // Check for permissions
        missingPermissions.clear();
        for (String eachPermission : REQUIRED_PERMISSION_LIST) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, eachPermission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(eachPermission);
            }
        }
        // Before API 23 (Android 6.0) permissions are granted at install time, so the runtime
        // request is made only from that level up.
        if (!missingPermissions.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request permissions
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), REQUEST_PERMISSION_CODE);
        }

        // Runs on every creation; if consent already exists, the firewall service is started right
        // away without a dialog.
        FirewallStarter.askUserForVpnPermission(this);
    }

    @Override
    protected void render()
    {
        // A transfer takes two calls. The first only shows the transferring message and sets
        // setCopyingStatus; the next does the blocking copy and shows the done message, so the
        // first message is set before the copy runs. A later call with no copy pending launches
        // the app.
        if (wantsToFly)
        {
            if (TransferOfflineMaps.needsToCopy(this,"com.garleno.flyingapp")) {
                if (!setCopyingStatus) {
                    statusView.setText(StaticApp.getStr(R.string.transferring_offline_maps));
                    setCopyingStatus = true;
                } else {
                    TransferOfflineMaps.copyDbToAnotherAppsExternalStorage(this, "com.garleno.flyingapp");

                    statusView.setText(StaticApp.getStr(R.string.done_transferring_offline_maps));
                    setCopyingStatus = false;
                }
            }
            else
            {
                // wantsToFly is cleared before the launch, so a failed start shows the not-found
                // message once instead of retrying on every later call.
                try {
                    wantsToFly = false;
                    Intent intent = new Intent();
                    // The component is explicit, so if that package or activity is absent,
                    // startActivity throws ActivityNotFoundException, which the catch below
                    // handles.
                    intent.setComponent(new ComponentName("com.garleno.flyingapp", "com.garleno.flyingapp.MainActivity"));
                    startActivity(intent);
                } catch (Exception e)
                {
                    statusView.setText(StaticApp.getStr(R.string.flight_app_not_found));
                }
            }
        }
    }

    public void onClickFly(View view) {
        wantsToFly = true;
    }

    public void onClickFlightLogs(View view) {
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        // Forwarded only to the firewall starter, which ignores every request code except its own
        // VPN one.
        FirewallStarter.onActivityResult(this, request, result);
    }

    public void onClickDownloadMaps(View view) {
        TransferOfflineMaps.listAllFiles(this);
        Intent intent = new Intent(this, OfflineMapManagerActivity.class);
        startActivity(intent);
    }

    public void onClickSettings(View view) {
        Intent intent = new Intent(this, PreferencesActivity.class);
        intent.putExtra("com.garleno.sharedlibrary.hideMapStylePreference", true);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Preferences.apply();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }
}
