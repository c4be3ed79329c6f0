package com.garleno.sharedlibrary.elevation_map;

/**
 * Row 0 is the northernmost latitude, and longitudes increase from west to east.
 */
class RectangularElevationMap {
    protected double[] latitudes;
    protected double[] longitudes;
    // storage is always row major, rows along first dimension, columns along the second
    protected double[][] elevations;

    double getHeight(double latitude, double longitude){

        return 0.0;
    }
}
