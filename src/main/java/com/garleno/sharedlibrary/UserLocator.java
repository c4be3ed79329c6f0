/*
 * Keeps the device's latest location in a static field, fed by the fused location provider while
 * running. start builds the client, callback and request once on first use, seeds the location
 * from the last known fix, then registers for updates; stop unregisters but keeps the stored
 * location. The running flag guards against double registration and also gates
 * hasRelevantUserLocation.
 */
package com.garleno.sharedlibrary;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

public class UserLocator {
    private static FusedLocationProviderClient fusedLocationProviderClient;
    private static LocationCallback locationCallback;
    private static LocationRequest locationRequest;

    public static Location userLocation;

    private static boolean running = false;

    public UserLocator() {

    }

    public static void start() {
        // Only coarse permission gates starting; fine permission only raises the requested
        // accuracy further down.
        int appLocationPermission = ContextCompat.checkSelfPermission(StaticApp.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        try { // Catches a SecurityException even though the permission is checked first
            if (appLocationPermission == PackageManager.PERMISSION_GRANTED) {
                // First start only; later starts after stop reuse this client, callback and
                // request.
                if (fusedLocationProviderClient == null) {
                    fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(StaticApp.getContext());
                    // Fills userLocation right away instead of waiting for the first update; the
                    // result may be null when no fix is known.
                    fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            userLocation = location;
                        }

                    });
                    locationCallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            // A batch can hold several fixes; the loop leaves the last one stored.
                            for (Location location : locationResult.getLocations()) {
                                userLocation = location;
                            }
                        }
                    };
                    locationRequest = new LocationRequest();
                    // Asks for a fix about every 1000 ms and accepts them as often as every 500
                    // ms.
                    locationRequest.setInterval(1000);
                    locationRequest.setFastestInterval(500);
                    if (ContextCompat.checkSelfPermission(StaticApp.getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    } else {
                        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                    }
                }
                // Prevents registering the same callback twice when start is called repeatedly.
                if (!running) {
                    fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null /* looper */);
                    running = true;
                }
            }
        } catch (SecurityException e) {

        }
    }

    public static void stop() {
        if (fusedLocationProviderClient != null && running) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
            // userLocation is left as it was, but hasRelevantUserLocation reports false until
            // started again.
            running = false;
        }
    }

    public static boolean hasRelevantUserLocation() { // Returns whether the user location is non-null AND recent
        // Fix age is now minus the fix's time in milliseconds: a fix 30 s old gives 30000 < 60000,
        // true; one 90 s old gives false.
        return (running && userLocation != null && System.currentTimeMillis() - userLocation.getTime() < 60000);
    }

    public static boolean isRunning() { return running; }
}
