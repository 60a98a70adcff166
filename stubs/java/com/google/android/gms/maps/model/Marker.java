/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Marker: a marker on the
 * plain GoogleMap stand-in. GoogleMap.addMarker makes it and keeps it in its list; at most one
 * marker of a map shows its info window (title and snippet) at a time.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> markers;
    private final Runnable redraw;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private String title;
    private String snippet;
    private boolean infoWindowShown;

    /** Stand-in only: made by GoogleMap.addMarker, which passes its marker list and redraw. */
    public Marker(MarkerOptions options, List<Marker> markers, Runnable redraw) {
        this.markers = markers;
        this.redraw = redraw;
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
        this.snippet = options.snippet;
        markers.add(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        redraw.run();
    }

    /** Stand-in only: the image the map's view draws, null for the default pin. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void showInfoWindow() {
        for (Marker other : markers) {
            other.infoWindowShown = false;
        }
        infoWindowShown = markers.contains(this);
        redraw.run();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        redraw.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        markers.remove(this);
        infoWindowShown = false;
        redraw.run();
    }
}
