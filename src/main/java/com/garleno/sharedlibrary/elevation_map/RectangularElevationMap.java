package com.garleno.sharedlibrary.elevation_map;

/**
 * Row 0 is the northernmost latitude, and longitudes increase from west to east.
 */
class RectangularElevationMap {
    protected double[] latitudes;
    protected double[] longitudes;
    // storage is always row major, rows along first dimension, columns along the second
    protected double[][] elevations;

    boolean covers(double latitude, double longitude){
        return latitude <= latitudes[0] && latitude >= latitudes[latitudes.length - 1]
                && longitude >= longitudes[0] && longitude <= longitudes[longitudes.length - 1];
    }

    /**
     * The elevation of the sample nearest to the position.
     */
    double getHeight(double latitude, double longitude){
        return elevations[nearestIndex(latitudes, latitude)][nearestIndex(longitudes, longitude)];
    }

    // The samples are evenly spaced, in either direction.
    private static int nearestIndex(double[] samples, double value){
        if (samples.length == 1) {
            return 0;
        }
        double step = (samples[samples.length - 1] - samples[0]) / (samples.length - 1);
        long index = Math.round((value - samples[0]) / step);
        return (int) Math.max(0, Math.min(samples.length - 1, index));
    }
}
