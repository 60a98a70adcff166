package de.daldazo.mobile.mfa.service;

import android.util.Log;

import de.daldazo.mobile.mfa.model.Location;
import de.daldazo.mobile.mfa.model.Person;
import de.daldazo.mobile.mfa.model.Ride;
import de.daldazo.mobile.mfa.model.RideItem;
import de.daldazo.mobile.mfa.model.RideType;
import de.daldazo.mobile.mfa.model.Trip;
import de.daldazo.mobile.mfa.model.TripSearch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Client for waypoint endpoints, plus static helpers that turn trips and legs into ordered Ride
 * lists.
 */
public class WaypointService
        extends MfaClient {

    private final static String TAG = WaypointService.class.getSimpleName();
    private static WaypointService instance = null;

    private WaypointService() {
        super();
    }

    public static synchronized WaypointService getInstance() {
        if (instance == null) {
            instance = new WaypointService();
        }
        return instance;
    }

    /**
     * Returns false on any exception as well as on a non-success status, so a network error and a
     * rejected delete look the same.
     */
    public boolean deleteWaypoint(long id) {
        ApiResponse response = null;
        try {
            String url = String.format("waypoint/%d", id);
            response = delete(url, null);
            return response.isSuccess();
        } catch (Exception error) {
            return false;
        }
    }

    /**
     * Moves the waypoints whose sort order is 1 to the front and appends the trip's location as last waypoint.
     */
    public static List buildWaypoints(Trip trip) {
        ArrayList route = new ArrayList();

        ArrayList waypoints = (ArrayList) trip.getWaypoints();
        // Each match is inserted at index 0, so matches come out in reverse input order: sort
        // orders [2,1,3,1] give [1 (fourth), 1 (second), 2, 3].
        for (int i = 0; i < waypoints.size(); i++) {
            if (((Ride) waypoints.get(i)).getSortOrder() == 1) {
                route.add(0, waypoints.get(i));
            } else
                route.add(route.size(), waypoints.get(i));
        }

        Ride dest = new Ride();
        dest.setLocation(trip.getLocation());
        route.add(dest);

        return route;
    }

    /**
     * CARPOOL uses the trip's waypoints; every other type uses the trip leg.
     */
    public static List buildRoute(RideItem rideItem) {
        return rideItem.getType() == RideType.CARPOOL ? buildWaypoints(rideItem.getTrip()) : buildLegWaypoints(rideItem.getTripLeg());
    }

    /**
     * Always two entries, origin then destination, both carrying the leg owner. Only the
     * destination is marked as such.
     */
    public static List buildLegWaypoints(TripSearch leg) {
        List route = new ArrayList();

        Ride org = new Ride();
        org.setLocation(leg.getOrigin());
        org.setPassenger(leg.getOwner());
        route.add(org);

        Ride destination = new Ride();
        destination.setLocation(leg.getDestination());
        destination.setPassenger(leg.getOwner());
        destination.setDestination(true);
        route.add(destination);

        return route;
    }

    /**
     * sortOrder is the value that buildWaypoints and getDriverRole compare with 1.
     * On any parse error a partly filled Ride is returned, never null.
     */
    public static Ride parseWaypoint(JSONObject root) {

        Ride waypoint = null;
        try {
            waypoint = new Ride();
            waypoint.setRideId(root.getLong("id"));
            waypoint.setName(root.getString("name"));
            waypoint.setSortOrder(root.getInt("sortOrder"));

            JSONObject user = root.getJSONObject("user");
            Person person = UserService.parseProfile(user);
            waypoint.setPassenger(person);

            JSONObject address = root.getJSONObject("address");
            Location location = ActiveTripManager.jsonToAddress(address);
            waypoint.setLocation(location);

            if (root.has("driverRole"))
                waypoint.setRoleByName(root.getString("driverRole"));

        } catch (Exception e) {
            Log.d(TAG, "parseWaypoint: json parse failed");
            e.printStackTrace();
        }
        return waypoint;
    }
}
