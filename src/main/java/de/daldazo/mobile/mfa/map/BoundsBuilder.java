/*
 * Keeps the running minimum and maximum of latitude and longitude. The first point sets all four
 * values and later points can only widen them. count lets callers choose between framing a box and
 * centring on a single point.
 */
package de.daldazo.mobile.mfa.map;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Collects the points shown on a map and gives the box around them for framing the camera. The
 * route drawings of RouteMapUtils return it, and callers pass it to the next drawing, so that the
 * camera frames all routes drawn so far.
 */
public class BoundsBuilder {
    /**
     * While this is zero, the four bounds are not yet meaningful.
     */
    private int count = 0;
    private double minLat, minLng, maxLat, maxLng;

    /**
     * Adds the coordinates of the address.
     */
    public void addAddress(Address address) {
        add(address.getLatitude(), address.getLongitude());
    }

    void add(double latitude, double longitude) {
        // For example, adding (52, 13) and then (48, 11) gives the minimum (48, 11) and the
        // maximum (52, 13).
        if (count == 0) {
            minLat = maxLat = latitude;
            minLng = maxLng = longitude;
        } else {
            minLat = Math.min(minLat, latitude);
            maxLat = Math.max(maxLat, latitude);
            minLng = Math.min(minLng, longitude);
            maxLng = Math.max(maxLng, longitude);
        }
        count++;
    }

    /**
     * Number of points added so far.
     */
    public int getCount() {
        return count;
    }

    /**
     * With a single point this is that point's latitude.
     */
    public double getMaxLat() {
        return maxLat;
    }

    /**
     * With a single point this is that point's longitude.
     */
    public double getMaxLng() {
        return maxLng;
    }

    /**
     * The box from the south-west to the north-east corner of all points added.
     */
    public LatLngBounds getBounds() {
        // Callers check getCount first, as RouteMapUtils does.
        return new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
    }
}
