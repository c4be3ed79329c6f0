/*
 * Starts the firewall VPN service whenever this receiver gets a broadcast; the intent's action is
 * not checked, so any broadcast routed here has the same effect.
 */
package com.garleno.launcherapp.firewall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startFirewallIntent = new Intent(context, FirewallService.class);
        context.startService(startFirewallIntent);
    }
}
