/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor: names the
 * image a marker is drawn with (a drawable resource of the app).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Stand-in only: the drawable resource, read by the map's view when it draws the marker. */
    public int getResourceId() {
        return resourceId;
    }
}
