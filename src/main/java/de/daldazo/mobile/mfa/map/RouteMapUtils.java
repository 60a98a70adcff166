/*
 * drawRoute and drawArrivalRoute share draw. It adds one polyline per route segment and one marker
 * per located stop, then moves the camera over every point in the given BoundsBuilder plus the new
 * ones. Callers keep the returned builder and pass it back, so each drawing widens the frame.
 * findStop maps a tapped marker back to its stop by position, which works because the markers sit
 * on the stop coordinates.
 */
package de.daldazo.mobile.mfa.map;

import android.content.Context;
import android.location.Address;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.RoleDrawables;
import de.daldazo.mobile.mfa.model.Ride;
import de.daldazo.mobile.mfa.model.RouteSummary;
import de.daldazo.mobile.mfa.trips.MapAddressPicker;

import java.util.List;

/**
 * Address text and route drawing for the map screens.
 */
public class RouteMapUtils {
    /** Padding in pixels around the framed routes and addresses. */
    public static final int BOUNDS_PADDING = 80;

    /**
     * Text for an address field: the same text as the address picker shows for it.
     */
    public static String formatAddress(Address address) {
        return MapAddressPicker.formatAddress(address);
    }

    /**
     * The first stop of the route whose location is exactly at the marker, or null.
     */
    public static Ride findStop(RouteSummary route, Marker marker) {
        // A null route has no stops to match.
        if (route == null) {
            return null;
        }
        for (Object item : route.getWaypoints()) {
            Ride stop = (Ride) item;
            // Stops without a location are skipped, because they never get a marker.
            if (stop.getLocation() != null && stop.getLocation().isAt(marker)) {
                return stop;
            }
        }
        return null;
    }

    /**
     * Draws the main route with a marker per stop and frames the camera around everything in
     * overlay plus this route. Returns the overlay (a new one when null) for the next drawing.
     */
    public static BoundsBuilder drawRoute(Context context, GoogleMap map, RouteSummary route, BoundsBuilder overlay) {
        return draw(context, map, route, overlay, false);
    }

    /**
     * Like drawRoute for the user's own route: another line colour and the highlighted markers.
     */
    public static BoundsBuilder drawArrivalRoute(Context context, GoogleMap map, RouteSummary route, BoundsBuilder overlay) {
        return draw(context, map, route, overlay, true);
    }

    private static BoundsBuilder draw(Context context, GoogleMap map, RouteSummary route, BoundsBuilder overlay, boolean highlighted) {
        // Nothing is drawn and the overlay comes back unchanged, which can be null.
        if (map == null || route == null) {
            return overlay;
        }
        // A given overlay is changed in place, so the caller's builder grows as well.
        BoundsBuilder bounds = overlay == null ? new BoundsBuilder() : overlay;

        int color = context.getResources().getColor(highlighted ? R.color.vwag_petrol_60 : R.color.track_route);
        for (Object segment : route.getSegments()) {
            // Unchecked cast: each segment must be a list of LatLng, as DirectionsTask builds
            // them.
            map.addPolyline(new PolylineOptions().addAll((List<LatLng>) segment).color(color).width(8f));
        }

        for (Object item : route.getWaypoints()) {
            Ride stop = (Ride) item;
            // A skipped stop gets no marker and does not widen the bounds.
            if (stop.getLocation() == null) {
                continue;
            }
            double lat = stop.getLocation().getLatitude();
            double lng = stop.getLocation().getLongitude();
            // The markers sit exactly on the stop's coordinates, which findStop relies on.
            MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng));
            if (stop.getPassenger() != null) {
                options.title(stop.getPassenger().getDisplayName());
                // The icon depends on the passenger's role and on whether this is the highlighted
                // route.
                options.icon(BitmapDescriptorFactory.fromResource(RoleDrawables.getMarkerIcon(stop.getPassenger().getRole(), highlighted)));
            } else {
                // A stop without a passenger is the destination.
                options.title(stop.getLocation().getShortAddress());
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
            }
            map.addMarker(options);
            // Only marker positions enter the bounds; polyline points between the markers do not.
            bounds.add(lat, lng);
        }

        // Two or more points are framed with padding. Exactly one point is centred at zoom 13,
        // because a box of one point has no size. With none, the camera is left alone.
        if (bounds.getCount() > 1) {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.getBounds(), BOUNDS_PADDING));
        } else if (bounds.getCount() == 1) {
            // With one point the maximum equals the minimum, so this is the point itself.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(bounds.getMaxLat(), bounds.getMaxLng()), 13.0f));
        }
        return bounds;
    }
}
