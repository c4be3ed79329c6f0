package com.garleno.sharedlibrary.elevation_map;

import java.util.ArrayList;

public class ElevationMap {
    ArrayList<RectangularElevationMap> elevationMaps;
    /**
     * Returns 0.0 for every position; elevationMaps is not consulted.
     */
    public double getHeight(double latitude, double longitude){
        return 0.0;
    }
}
