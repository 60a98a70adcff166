/*
 * doInBackground casts each stop to Ride, keeps every stop as a waypoint and collects the located
 * ones. When at least two are located, it sends one request through NetworkRequester. Each leg of
 * the answer adds its distance and duration and a straight segment between the matching located
 * stops. The callback, tag and stops must be set before execute; without stops the loop fails.
 */
package de.daldazo.mobile.mfa.map;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.daldazo.mobile.mfa.callback.ResultHandler;
import de.daldazo.mobile.mfa.model.Location;
import de.daldazo.mobile.mfa.model.Ride;
import de.daldazo.mobile.mfa.model.RouteSummary;
import de.daldazo.mobile.mfa.proposal.NetworkRequester;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the directions web service for the route through the stops, in their order, and hands a
 * RouteSummary to the callback under the callback tag on the UI thread. The summary's waypoints
 * are the stops themselves; distance is in metres,
 * duration in minutes, with one segment of points per leg. It is never null: without an answer it
 * has the waypoints only.
 */
public class DirectionsTask extends AsyncTask<Void, Void, RouteSummary> {
    private static final String TAG = DirectionsTask.class.getSimpleName();
    private static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";

    private final Context context;
    private ResultHandler callback;
    private String callbackTag;
    /**
     * A raw list: every element is cast to Ride, so any other type throws a ClassCastException in
     * the background.
     */
    private List stops;

    public DirectionsTask(Context context) {
        this.context = context;
    }

    public void setCallback(ResultHandler callback) {
        this.callback = callback;
    }

    /**
     * The tag passed to onResult; null when not set.
     */
    public void setCallbackTag(String callbackTag) {
        this.callbackTag = callbackTag;
    }

    /**
     * The Rides, in route order.
     */
    public void setStops(List stops) {
        this.stops = stops;
    }

    @Override
    protected RouteSummary doInBackground(Void... params) {
        RouteSummary summary = new RouteSummary();
        List<Ride> waypoints = new ArrayList<>();
        List<Location> located = new ArrayList<>();
        for (Object stop : stops) {
            Ride ride = (Ride) stop;
            waypoints.add(ride);
            // Stops without a location stay in the waypoints but are not routed.
            if (ride.getLocation() != null) {
                located.add(ride.getLocation());
            }
        }
        summary.setWaypoints(waypoints);
        // With no stops, the first and last waypoints stay unset.
        if (!waypoints.isEmpty()) {
            summary.setFirstWaypoint(waypoints.get(0));
            summary.setLastWaypoint(waypoints.get(waypoints.size() - 1));
        }

        // With one located stop or none, no request is made and the summary keeps only its
        // waypoints.
        if (located.size() > 1) {
            String answer = new NetworkRequester().request(buildUrl(located), 1, context);
            try {
                // Only the first route is read. A JSONException or NullPointerException while
                // reading stops the loop, and the legs read before it stay in the summary.
                JSONArray legs = new JSONObject(answer).getJSONArray("routes").getJSONObject(0).getJSONArray("legs");
                // Leg i joins located stops i and i+1, so with 3 located stops at most 2 legs are
                // read, even if the answer holds more.
                for (int i = 0; i < legs.length() && i + 1 < located.size(); i++) {
                    JSONObject leg = legs.getJSONObject(i);
                    // Totals add up over the legs: legs of 1200 and 800 metres give 2000.
                    summary.addDistance(leg.getJSONObject("distance").getInt("value"));
                    summary.addDuration(leg.getJSONObject("duration").getInt("value"));
                    // The segment uses the stop coordinates, not the path points from the answer.
                    summary.getSegments().add(legPoints(located.get(i), located.get(i + 1)));
                }
            } catch (JSONException | NullPointerException e) {
                Log.e(TAG, "No route in the directions answer: " + answer, e);
            }
        }
        // Also runs when no request was made.
        summary.roundDuration();
        return summary;
    }

    @Override
    protected void onPostExecute(RouteSummary summary) {
        // Without a callback the summary is dropped.
        if (callback != null) {
            callback.onResult(callbackTag, summary);
        }
    }

    /**
     * The first location is the origin, the last the destination, and those between are the
     * waypoints, as "lat,lng" each.
     */
    private static String buildUrl(List<Location> located) {
        // For example, stops A, B, C give origin=A&destination=C&waypoints=B; a fourth stop D
        // makes D the destination and gives waypoints=B%7CC.
        StringBuilder url = new StringBuilder(DIRECTIONS_URL);
        url.append("?origin=").append(toParam(located.get(0)));
        url.append("&destination=").append(toParam(located.get(located.size() - 1)));
        if (located.size() > 2) {
            url.append("&waypoints=");
            for (int i = 1; i < located.size() - 1; i++) {
                // "|" separates the waypoints; it is not allowed unescaped in a URI.
                url.append(i > 1 ? "%7C" : "").append(toParam(located.get(i)));
            }
        }
        return url.toString();
    }

    private static String toParam(Location location) {
        // Uses Java's default double text, e.g. 52.5,13.4.
        return location.getLatitude() + "," + location.getLongitude();
    }

    /**
     * The leg's line: the straight line between its two stops.
     */
    private static List<LatLng> legPoints(Location from, Location to) {
        List<LatLng> points = new ArrayList<>();
        points.add(new LatLng(from.getLatitude(), from.getLongitude()));
        points.add(new LatLng(to.getLatitude(), to.getLongitude()));
        return points;
    }
}
