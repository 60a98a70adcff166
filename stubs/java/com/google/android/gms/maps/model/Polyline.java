/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Polyline: a line on the
 * plain GoogleMap stand-in, kept in the map's list until the map is cleared.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Points, colour and width stay fixed here; the library's Polyline has setters.
 */
public final class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final float width;

    /** Stand-in only: made by GoogleMap.addPolyline, which adds it to its line list. */
    public Polyline(PolylineOptions options, List<Polyline> polylines) {
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.width = options.width;
        polylines.add(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
