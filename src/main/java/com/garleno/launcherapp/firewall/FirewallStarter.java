/*
 * Asks for VPN consent and starts the firewall service once consent is given. VpnService.prepare
 * returns null when consent already exists, and then the result handler is called directly with
 * RESULT_OK. Otherwise the system consent dialog's result comes back through the activity's
 * onActivityResult.
 */
package com.garleno.launcherapp.firewall;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;

public class FirewallStarter {
    private static final int REQUEST_VPN_CODE = 17117;

    public static void askUserForVpnPermission(Activity activity) {
        Intent intent = VpnService.prepare(activity);
        if (intent != null) {
            activity.startActivityForResult(intent, REQUEST_VPN_CODE);
        } else {
            onActivityResult(activity, REQUEST_VPN_CODE, Activity.RESULT_OK);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode) {
        if (requestCode == REQUEST_VPN_CODE && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(activity, FirewallService.class);
            activity.startService(intent);
        }
    }
}
