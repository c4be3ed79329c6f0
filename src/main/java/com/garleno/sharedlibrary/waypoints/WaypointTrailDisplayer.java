/*
 * Keeps a chain of line segments in step with a shared waypoint list: one segment from the UAS
 * location to the first waypoint, then one between each pair of neighbouring waypoints. update
 * reuses existing segments where it can. It drops segments at the front, rewrites the remaining
 * ones in order, and then either creates missing segments or deletes extra ones. drawOnMap and
 * removeDrawing attach and detach every segment. notifyUasLocation moves the start of the first
 * segment.
 */
package com.garleno.sharedlibrary.waypoints;

import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.Map;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

class WaypointTrailDisplayer {
    ArrayList<WaypointInfo> waypointList;
    LinkedList<WaypointConnection>waypointConnections = new LinkedList<>();
    Map currentMap = null;
    LatLng uasLocation = null;

    WaypointTrailDisplayer(ArrayList<WaypointInfo> waypointList) {
        this.waypointList = waypointList;
    }

    void drawOnMap(Map map){
        // Redraws only when a different map is passed. removeDrawing sets currentMap to null, so a
        // later call always redraws.
        if(currentMap != map) {
            currentMap = map;
            for (ListIterator<WaypointConnection> connectionIterator = waypointConnections.listIterator();
                 connectionIterator.hasNext();
                 ) {
                WaypointConnection wpc  = connectionIterator.next();
                wpc.drawOnMap(currentMap);
            }
        }
    }

    void removeDrawing(){
        currentMap = null;
        for (ListIterator<WaypointConnection> connectionIterator = waypointConnections.listIterator();
             connectionIterator.hasNext();
             ) {
            WaypointConnection wpc  = connectionIterator.next();
            wpc.remove();
        }
    }

    void notifyUasLocation(LatLng uasLocation){
        if(!waypointConnections.isEmpty()) {
            // The comparison is by reference. The first segment is moved only when it starts at
            // the exact object stored last time, meaning it begins at the UAS rather than at a
            // waypoint.
            if (waypointConnections.get(0).getA() == this.uasLocation)
                waypointConnections.get(0).setA(uasLocation, currentMap);
        }

        this.uasLocation = uasLocation;
    }

    void update(boolean uasActivated){
        if(!waypointList.isEmpty()) {
            ListIterator<WaypointConnection> connectionIterator = waypointConnections.listIterator();
            while (connectionIterator.hasNext()) {
                WaypointConnection wpc = connectionIterator.next();

                // Discards leading segments until one ends at the first waypoint's position
                // object, compared by reference.
                if (wpc.getB() == waypointList.get(0).position) {
                    // Steps back so the next loop reads this segment again and rebuilds it from
                    // the UAS location.
                    connectionIterator.previous();
                    break;
                } else {
                    wpc.remove();
                    connectionIterator.remove();
                }
            }

            int waypointIndex = 0;

            // The first segment takes uasActivated. Each later segment takes the activated flag of
            // the waypoint it leaves and the executing flag of the waypoint it reaches. For
            // example, waypoints [W0, W1] give UAS→W0 and W0→W1.
            LatLng previousLocation = uasLocation;
            boolean previousWaypointActivated = uasActivated;
            while(connectionIterator.hasNext()) {
                WaypointConnection wpc = connectionIterator.next();
                if (waypointIndex < waypointList.size()) {
                    WaypointInfo waypointInfo = waypointList.get(waypointIndex);
                    wpc.setAandB(previousLocation, waypointInfo.position, currentMap);
                    wpc.setActivated(previousWaypointActivated);
                    wpc.setExecuting(waypointInfo.executing);
                    previousWaypointActivated = waypointInfo.activated;
                    previousLocation = waypointInfo.position;
                    ++waypointIndex;
                } else {
                    wpc.remove();
                    connectionIterator.remove();
                }
            }

            // Adds segments for waypoints past the reused ones, continuing the chain from
            // previousLocation.
            for (; waypointIndex < waypointList.size(); ++waypointIndex) {
                WaypointInfo waypointInfo = waypointList.get(waypointIndex);
                WaypointConnection newConnection = new WaypointConnection(previousLocation, waypointInfo.position, previousWaypointActivated, waypointInfo.executing);
                previousWaypointActivated = waypointInfo.activated;
                newConnection.drawOnMap(currentMap);
                waypointConnections.add(newConnection);
                previousLocation = waypointInfo.position;
            }
        } else {
            // With no waypoints, every segment is erased and the list is emptied.
            ListIterator<WaypointConnection> connectionIterator = waypointConnections.listIterator();
            while (connectionIterator.hasNext()) {
                WaypointConnection wpc = connectionIterator.next();
                wpc.remove();
            }
            waypointConnections.clear();
        }
    }
}
