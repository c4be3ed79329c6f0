package com.garleno.sharedlibrary.elevation_map;

import java.util.ArrayList;

public class ElevationMap {
    ArrayList<RectangularElevationMap> elevationMaps;
    /**
     * Returns the height from the first partial map that covers the position, or 0.0 where none
     * does.
     */
    public double getHeight(double latitude, double longitude){
        for (RectangularElevationMap map : elevationMaps) {
            if (map.covers(latitude, longitude)) {
                return map.getHeight(latitude, longitude);
            }
        }
        return 0.0;
    }
}
