/*
 * Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap: a plain map without
 * tiles. It keeps its markers, lines, camera and listeners as state and draws them on the view of
 * its fragment (MapSurface), which also turns taps into marker and map clicks. Tests tap through
 * performMarkerClick / performMapClick and find the markers through getMarkers.
 * The camera listener is called on the main thread once the map's view has a size, after each
 * camera move and after it is registered.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** True when the listener handled the tap; otherwise the marker shows its info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            if (surface != null) {
                surface.invalidate();
            }
        }
    };
    private final Runnable cameraChanged = new Runnable() {
        @Override
        public void run() {
            cameraChangePending = false;
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(camera);
            }
        }
    };
    final UiSettings uiSettings = new UiSettings(redraw);
    CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MapSurface.MIN_ZOOM);
    int mapType = MAP_TYPE_NORMAL;
    private MapSurface surface;
    // The first camera counts as a change, reported once the map is shown.
    private boolean cameraChangePending = true;
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;

    GoogleMap() {
    }

    void setSurface(MapSurface surface) {
        this.surface = surface;
    }

    /** The view got its size: a camera change waiting for it is reported now. */
    void onSurfaceSized() {
        if (cameraChangePending) {
            reportCameraChange();
        }
    }

    private void reportCameraChange() {
        cameraChangePending = true;
        if (surface != null && surface.getWidth() > 0 && surface.getHeight() > 0) {
            handler.removeCallbacks(cameraChanged);
            handler.post(cameraChanged);
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
        redraw.run();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, redraw);
        redraw.run();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options, polylines);
        redraw.run();
        return line;
    }

    /** Before the view has a size, the move is worked out for a 320 x 320 dp view. */
    public void moveCamera(CameraUpdate update) {
        // Play services throw IllegalStateException for a bounds update before the map has had its
        // layout; this stub moves the camera anyway.
        boolean sized = surface != null && surface.getWidth() > 0 && surface.getHeight() > 0;
        float density = Resources.getSystem().getDisplayMetrics().density;
        int width = sized ? surface.getWidth() : (int) (320 * density);
        int height = sized ? surface.getHeight() : (int) (320 * density);
        camera = update.apply(width, height, density);
        redraw.run();
        reportCameraChange();
    }

    void zoomBy(float amount) {
        float zoom = Math.max(MapSurface.MIN_ZOOM, Math.min(MapSurface.MAX_ZOOM, camera.zoom + amount));
        moveCamera(CameraUpdateFactory.newLatLngZoom(camera.target, zoom));
    }

    /** Removes all markers and lines. */
    public void clear() {
        markers.clear();
        polylines.clear();
        redraw.run();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
        if (listener != null) {
            reportCameraChange();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** The newest last known fix of the enabled location providers; null without one or without permission. */
    public Location getMyLocation() {
        if (!myLocationEnabled || surface == null) {
            return null;
        }
        // Reads the platform's last known fixes, whereas Play services take the location from the
        // map's own location source.
        LocationManager manager = (LocationManager) surface.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (SecurityException noPermission) {
            return null;
        }
        return best;
    }

    /** A tap on the map away from the markers: it closes the open info window. */
    public void performMapClick(LatLng point) {
        // performMapClick and performMarkerClick have no counterpart in Play services' GoogleMap,
        // where only the user's taps raise clicks.
        for (Marker marker : new ArrayList<>(markers)) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /** A tap on a marker of this map. */
    public void performMarkerClick(Marker marker) {
        // Play services also move the camera to the marker by default; this stub only opens the
        // info window.
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    /** Stand-in only (tests): the markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }
}
