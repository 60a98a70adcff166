/*
 * Accumulates totals for one route: callers add each segment's distance and duration, and store
 * the segment list, first and last waypoint and the waypoint list alongside.
 */
package de.daldazo.mobile.mfa.model;

import java.util.ArrayList;
import java.util.List;

public class RouteSummary {

    /**
     * Handed out live by getSegments, so callers fill it through that reference; there is no
     * setter.
     */
    private List segments = new ArrayList();
    private int totalDistance = 0;
    private int totalDuration = 0;
    private Ride firstWaypoint;
    private Ride lastWaypoint;
    private List waypoints;

    public List getSegments() {
        return segments;
    }

    public void addDistance(int distance) {
        totalDistance += distance;
    }

    public void setFirstWaypoint(Ride firstWaypoint) {
        this.firstWaypoint = firstWaypoint;
    }

    public void setWaypoints(List waypoints) {
        this.waypoints = waypoints;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public void addDuration(int duration) {
        totalDuration += duration;
    }

    public void setLastWaypoint(Ride lastWaypoint) {
        this.lastWaypoint = lastWaypoint;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    /**
     * Divides by 60 and rounds to nearest, e.g. 150 gives 3 and 89 gives 1. A second call divides
     * again, so it belongs after the last addDuration.
     */
    public void roundDuration() {
        totalDuration = Math.round(totalDuration / 60f);
    }

    public Ride getLastWaypoint() {
        return lastWaypoint;
    }

    public List getWaypoints() {
        return waypoints;
    }
}
