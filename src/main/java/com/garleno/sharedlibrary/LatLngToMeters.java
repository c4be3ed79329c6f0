package com.garleno.sharedlibrary;

import com.garleno.sharedlibrary.geometry2d.Point;
import com.garleno.sharedlibrary.maps.LatLng;

import java.util.ArrayList;

// This class performs a linear transformation between latitude/longitude coordinates, and local Cartesian coordinates in meters.
// It only provides a reasonable approximation for a limited region of interest specified in the center.
// THIS IS NOT ACCURATE AT HIGH LATITUDES!!!
public class LatLngToMeters { // This must be initialized with a center latitude and longitude

    double centerLatitude;
    double centerLongitude;

    /**
     * Meters per degree of latitude and of longitude at the center. Only updateCenter sets them,
     * so every conversion uses the center's scale, even for points far to the north or south of
     * it.
     */
    private double latLength;
    private double longLength;

    // Terms for lat
    private static double latBase = 111132.92;
    private static double latCos2Coefficient = -559.82;
    private static double latCos4Coefficient = 1.175;
    private static double latCos6Coefficient = -0.0023;

    // Terms for long
    private static double longBase = 111412.84;
    private static double longCos3Coefficient = -93.5;
    private static double longCos5Coefficient = 0.118;

    public LatLngToMeters(double latitude, double longitude) {
        updateCenter(latitude, longitude); // Center the x,y coordinate plot here
    }

    public LatLngToMeters(LatLng latLng) {
        updateCenter(latLng.latitude, latLng.longitude); // Center the x,y coordinate plot here
    }

    public void updateCenter(double latitude, double longitude) { // Recompute the center latitude and longitude
        centerLatitude = latitude;
        centerLongitude = longitude;

        // Degrees to radians. For example, 60 degrees gives about 1.0472.
        double latRadians = Math.PI*latitude/180.0;

        // These methods obviously involve trig and so are sketchy.
        latLength = latBase + (latCos2Coefficient*Math.cos(2*latRadians) + latCos4Coefficient*Math.cos(4*latRadians) + latCos6Coefficient*Math.cos(6*latRadians));
        // At the equator all cosines are 1, giving 110574.27 m per degree of latitude and
        // 111319.46 m per degree of longitude. Near ±90 longLength falls toward zero.
        longLength = longBase*Math.cos(latRadians) + longCos3Coefficient*Math.cos(3*latRadians) + longCos5Coefficient*Math.cos(5*latRadians);
    }

    public double x(double longitude) {
        return (longitude - centerLongitude)*longLength;
    }

    public double x(LatLng latLong) {
        return x(latLong.longitude);
    }

    public double y(double latitude) {
        return (latitude - centerLatitude)*latLength;
    }

    public double y(LatLng latLong) {
        return y(latLong.latitude);
    }

    public Point xy(LatLng latLng) {
        return new Point(x(latLng), y(latLng));
    }

    public Point xy(double latitude, double longitude) {
        return new Point(x(longitude), y(latitude));
    }

    public double latitude(double y) {
        return y/latLength + centerLatitude;
    }

    public double longitude(double x) {
        // Divides by longLength, which is close to zero near the poles, so results there are
        // unusable.
        return x/longLength + centerLongitude;
    }

    public LatLng latLng(double x, double y) {
        return new LatLng(latitude(y), longitude(x));
    }

    public LatLng latLng(Point xy) {
        return new LatLng(latitude(xy.y), longitude(xy.x));
    }

    public ArrayList<Point> xy(ArrayList<LatLng> latLngs) { // EFFICIENCY WARNING: THIS IS NOT AN IN-PLACE OPERATION
        // Presized to the input. The output keeps the input's order.
        ArrayList<Point> ret = new ArrayList<Point>(latLngs.size());
        for (int i = 0; i < latLngs.size(); i++)
            ret.add(xy(latLngs.get(i)));
        return ret;
    }

    /**
     * The center offsets cancel, so only coordinate differences matter, but both are scaled at the
     * center latitude and not at the points' own latitudes.
     */
    public double distance(double lat1, double lng1, double lat2, double lng2) {
        double x1 = x(lng1);
        double y1 = y(lat1);
        double x2 = x(lng2);
        double y2 = y(lat2);
        return Math.sqrt((x1 - x2)*(x1 - x2) + (y1 - y2)*(y1 - y2));
    }

}
