/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate: a camera move,
 * worked out against the map's view size when GoogleMap.moveCamera applies it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The new camera for a view of width x height pixels. */
    CameraPosition apply(int width, int height, float density) {
        if (bounds == null) {
            return CameraPosition.fromLatLngZoom(target, zoom);
        }
        double west = MapSurface.worldX(bounds.southwest.longitude);
        double east = MapSurface.worldX(bounds.northeast.longitude);
        if (east < west) {
            east += 1.0; // the box crosses the date line
        }
        double north = MapSurface.worldY(bounds.northeast.latitude);
        double south = MapSurface.worldY(bounds.southwest.latitude);
        LatLng centre = new LatLng(MapSurface.latitude((north + south) / 2), MapSurface.longitude((west + east) / 2));
        // The largest zoom at which the box, plus padding on each side, fits into the view.
        double fit = Math.min(Math.max(1, width - 2 * padding) / Math.max(east - west, 1e-12),
                Math.max(1, height - 2 * padding) / Math.max(south - north, 1e-12));
        double z = Math.log(fit / (MapSurface.TILE_DP * density)) / Math.log(2);
        return CameraPosition.fromLatLngZoom(centre, (float) Math.max(MapSurface.MIN_ZOOM, Math.min(MapSurface.MAX_ZOOM, z)));
    }
}
