/*
 * Stand-in for Google Play services' com.google.android.gms.maps.UiSettings: the map's view shows
 * its zoom buttons only while they are enabled.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private final Runnable redraw;
    private boolean zoomControlsEnabled = true;

    UiSettings(Runnable redraw) {
        this.redraw = redraw;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        redraw.run();
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
