/*
 * VPN service that captures the traffic of one allowed package in a local interface, whose packets
 * are read and dropped. onStartCommand starts one worker thread, which every 100 ms checks a flag
 * file in that package's external files directory. While the file is absent the thread opens the
 * interface through startVpn, and once the file appears it closes it with stopVpn. mInterface, in
 * and out are shared between those methods and the thread. onDestroy interrupts the thread, which
 * then closes the interface.
 */
package com.garleno.launcherapp.firewall;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.garleno.launcherapp.MainActivity;
import com.garleno.launcherapp.R;
import com.garleno.sharedlibrary.ExternalFlags;
import com.garleno.sharedlibrary.StaticApp;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class FirewallService extends VpnService {
    /**
     * One builder is kept for the service's lifetime and reused by each startVpn call.
     */
    VpnService.Builder builder = new Builder();
    private Thread mThread;
    private ParcelFileDescriptor mInterface;

    private FileInputStream in;
    private FileOutputStream out;

    private boolean runThread = true;
    @Override
    public @Nullable IBinder onBind(Intent intent)
    {
        return null;
    }

    private Notification getNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "foreground");
        builder.setSmallIcon(R.drawable.wings).setContentIntent(pendingIntent)
               .setOngoing(true).setAutoCancel(false)
               .setContentTitle(getString(R.string.app_name)).setContentText(StaticApp.getStr(R.string.firewall_active))
               .setCategory(NotificationCompat.CATEGORY_STATUS);

        return builder.build();
    }

    private void startVpn() {
        // Has no effect while an interface is open, so the worker loop can call it repeatedly.
        if (mInterface == null) {
            try {
                Intent intent = VpnService.prepare(this);

                mInterface = builder.setSession("DA Firewall Service")
                                    .addAddress("192.168.0.0", 24)
                                    .addRoute("0.0.0.0", 0)
                                    .addRoute("::", 0)
                                    .addAllowedApplication("com.garleno.flyingapp")
                                    .establish();
                // establish returns null when the app is not prepared for VPN use. In that case no
                // notification or streams are set up, and the else branch closes any streams still
                // open.
                if (mInterface != null) {
                    // Promotes the service to the foreground with notification id 1 while the
                    // interface is open; stopVpn removes the notification again.
                    startForeground(1, getNotification());
                    in = new FileInputStream(mInterface.getFileDescriptor());
                    out = new FileOutputStream(mInterface.getFileDescriptor());
                    Log.d("Firewall", "Firewall started");
                } else  {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
            } catch (Exception e) {
                Log.e("Firewall", e.getLocalizedMessage());
            }
        }
    }

    private void stopVpn() {
        // Each resource is closed in its own try, so a failure on one still lets the others be
        // closed and nulled. Nulling mInterface lets the worker loop call startVpn again later.
        if (mInterface != null) {
            try {
                mInterface.close();
            } catch (Exception e) {
                Log.e("Firewall", "Exception when closing interface: " + e.getLocalizedMessage());
            }
            mInterface = null;
            stopForeground(true);
        }
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                Log.e("Firewall", "Exception when closing input stream: " + e.getLocalizedMessage());
            }
            in = null;
        }
        if (out != null) {
            try {
                out.close();
            } catch (Exception e) {
                Log.e("Firewall", "Exception when closing output stream: " + e.getLocalizedMessage());
            }
            out = null;
        }
        Log.d("Firewall", "Firewall stopped");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        //Start a new session by creating a new thread.
        if (mThread == null) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // One buffer is reused for every read; each read takes at most 32767 bytes.
                    ByteBuffer packet = ByteBuffer.allocate(32767);
                    while (runThread) {
                        if (mInterface == null) {
                            // The path climbs two levels out of this app's external files
                            // directory and into the other package's files directory. The file's
                            // existence alone decides whether the interface should be on or off.
                            if (!ExternalFlags.check("../../com.garleno.flyingapp/files/plsDisableFirewallForFirstTimeRegistration")) {
                                startVpn();
                            }
                        } else if (ExternalFlags.check("../../com.garleno.flyingapp/files/plsDisableFirewallForFirstTimeRegistration")) {
                            stopVpn();
                        }
                        // Drains the interface, reading into the buffer until read returns 0 or
                        // less. The packets are never written anywhere, so traffic from the
                        // allowed package is dropped.
                        if (in != null) {
                            try {
                                int numBytes;
                                do {
                                    numBytes = in.read(packet.array());
                                } while (numBytes > 0);
                            } catch (IOException e) {
                                Log.e("Firewall", "Exception while reading packet: " + e.getLocalizedMessage());
                            }
                        }

                        try {
                            // An interrupt from onDestroy makes sleep throw, immediately if it
                            // arrived earlier in the loop. That ends the loop and closes the
                            // interface.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            runThread = false;
                            stopVpn();
                        }
                    }
                }
            });

            mThread.start();
        }
        // START_STICKY asks the system to recreate the service after it is killed; the new
        // instance then starts a fresh thread.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mThread != null) {
            mThread.interrupt();
        }
        super.onDestroy();
    }
}
