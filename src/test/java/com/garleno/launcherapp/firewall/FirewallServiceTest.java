/*
 * Two firewall tests. The first starts FirewallService with and then without the flying app's
 * stand-down flag file, checking the crash reports and the log. The second sends the boot
 * broadcast and expects the service to start.
 */
package com.garleno.launcherapp.firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.garleno.sharedlibrary.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * Robolectric cannot bring a VPN interface up: on the JVM, VpnService.Builder.addAddress stops the
 * service's thread (it needs Android's own InetAddress), so these tests follow the thread up to
 * that call.
 */
@RunWith(RobolectricTestRunner.class)
public class FirewallServiceTest {
    @Test
    public void serviceThreadBuildsTheVpnUnlessTheFlyingAppAsksItToStandDown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The flag file sits in the flying app's files directory, reached by going two levels up
        // from this app's external files directory.
        File flag = new File(app.getExternalFilesDir(null), "../../com.garleno.flyingapp/files/plsDisableFirewallForFirstTimeRegistration");
        assertTrue(flag.getParentFile().mkdirs() && flag.createNewFile());
        ServiceController<FirewallService> controller = Robolectric.buildService(FirewallService.class).create().startCommand(0, 1);
        // Gives the service thread time to see the flag. An empty crash report then shows it
        // stopped before reaching addAddress.
        Thread.sleep(300);
        assertEquals("", TestSupport.crashReports());
        controller.destroy();
        // Runs the looper until the service logs that it stopped after destroy.
        TestSupport.runUntil(() -> ShadowLog.getLogsForTag("Firewall").stream().anyMatch(log -> log.msg.equals("Firewall stopped")));

        assertTrue(flag.delete());
        // Without the flag, the thread goes on to build the VPN and fails at addAddress. StaticApp
        // records that failure as a crash report that names startVpn.
        Robolectric.buildService(FirewallService.class).create().startCommand(0, 2);
        TestSupport.runUntil(() -> app.getExternalFilesDir(null).list((dir, name) -> name.startsWith("crash_report_")).length > 0);
        assertTrue(TestSupport.crashReports().contains("FirewallService.startVpn"));
    }

    @Test
    public void bootCompletedStartsTheFirewall() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Even zero milliseconds runs the work already queued, which includes delivering the
        // broadcast.
        TestSupport.runFor(0);
        assertEquals(FirewallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
