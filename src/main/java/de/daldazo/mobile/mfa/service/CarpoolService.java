package de.daldazo.mobile.mfa.service;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.AppReference;
import de.daldazo.mobile.mfa.model.Carpool;
import de.daldazo.mobile.mfa.model.Person;
import de.daldazo.mobile.mfa.model.Ride;
import de.daldazo.mobile.mfa.model.RouteSummary;
import de.daldazo.mobile.mfa.model.Trip;
import de.daldazo.mobile.mfa.model.TripSearch;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.server.client.model.image.CachedImage;

/**
 * Class responsible for service calls related to carpool management.
 */
public class CarpoolService extends MfaClient {
    private static final String tag = CarpoolService.class.getSimpleName();

    /**
     * Static, so one pending search is shared by all callers until it is replaced.
     */
    private static RouteSummary pendingSearch;
    private static CarpoolService instance = null;
    /**
     * Carpools keyed by trip id; it is read and written through synchronized methods of the shared
     * instance.
     */
    private Map carpoolCache = new HashMap();

    private CarpoolService() {
    }

    public static void setPendingSearch(RouteSummary search) {
        pendingSearch = search;
    }

    /**
     * The cache holds only the latest loaded list; earlier entries are dropped, not merged.
     */
    private synchronized void replaceCache(List carpools) {
        carpoolCache.clear();
        for (Object carpool : carpools)
            carpoolCache.put(((Trip) carpool).getId(), carpool);
    }

    /**
     * Null and "" both count as missing: orDefault(null, "0") and orDefault("", "0") give "0",
     * orDefault("12", "0") gives "12". Blank strings such as " " are kept.
     */
    private static String orDefault(String value, String defaultValue) {
        String nullToEmpty = nullToEmpty(value);
        if (nullToEmpty.equals("")) {
            return defaultValue;
        } else {
            return value;
        }
    }

    /**
     * An absent or empty data array gives an empty list. A non-object entry throws JSONException
     * out of this method.
     */
    static List parseCarpools(JSONObject jRoot) throws JSONException {
        List carpools = new ArrayList();
        JSONArray jData = getDataArray(jRoot);
        if (jData != null && jData.length() > 0) {
            for (int index = 0; index < jData.length(); index++)
                carpools.add(parseCarpool(jData.getJSONObject(index)));
        }
        return carpools;
    }

    /**
     * Required fields are read with get*, so a missing one stops parsing; the error is only logged
     * and the Trip is still returned with the fields set before that point.
     */
    static Trip parseCarpool(JSONObject jData) {
        int i;
        Trip carpool = null;
        try {
            carpool = new Trip();

            carpool.setId(jData.getLong("id"));
            carpool.setName(jData.getString("name"));
            // The server's isFull is stored inverted as open; a missing flag means open.
            // Both save paths write it back as !isOpen.
            carpool.setOpen(!jData.optBoolean("isFull", false));

            carpool.setDuration(jData.getInt("duration"));
            carpool.setDistance(jData.getInt("distance"));

            JSONObject jCounts = jData.getJSONObject("counts");

            // Counts
            carpool.setMemberCount(jCounts.getInt("memberCount"));
            carpool.setWaitingCount(jCounts.optInt("joinRequestCount"));

            // Schedule
            JSONObject jSchedule = jData.getJSONObject("schedule");
            // The schedule start date is kept as text; saveCarpool and
            // submitCarpoolRequest send it back from getStartDate.
            carpool.setStartDate(ActiveTripManager.getDateString(jSchedule,
                    "repetitionStartsFrom"));
            // weeklyRepetition is kept as frequency and sent back from getFrequency.
            carpool.setFrequency(jSchedule.getInt("weeklyRepetition"));
            carpool.setDays(ActiveTripManager
                    .jsonToDaysMask(jSchedule));

            // image
            JSONObject jImage = jData.optJSONObject("image");
            if (jImage != null) {
                // get image properties
                carpool.setImageId(jImage.optLong("id"));
                carpool.setImageTstamp(jImage.optLong("tstamp"));
            }

            // Destination
            carpool.setLocation(ActiveTripManager.jsonToAddress(jData
                    .getJSONObject("destination")));

            // waypoints
            JSONArray jWaypoints = jData.getJSONArray("waypoints");
            List waypoints = new ArrayList();
            for (i = 0; i < jWaypoints.length(); i++) {
                Ride waypoint = WaypointService.parseWaypoint(jWaypoints
                        .getJSONObject(i));
                waypoints.add(waypoint);
            }
            // Waypoints are ordered by their sort order, so index 0 is
            // the first stop used below for the car owner.
            Collections.sort(waypoints, new WaypointComparator());
            carpool.setWaypoints(waypoints);

            // Outward journey
            carpool.setStartLabel(ActiveTripManager.getTimeString(
                    jData.getJSONObject("outwardJourney"),
                    "desiredDepartureTime"));
            carpool.setEndLabel(ActiveTripManager.getTimeString(
                    jData.getJSONObject("outwardJourney"), "desiredArrivalTime"));

            // Return Trip
            carpool.setReturnJourney(false);
            // An absent or null returnJourney leaves no return journey and returnCarpoolId null; an
            // object sets the return journey and keeps its id in returnCarpoolId, which saveCarpool
            // uses as the return carpool id.
            if (jData.has("returnJourney")) {
                if (jData.isNull("returnJourney")) {
                    carpool.setReturnJourney(false);
                    carpool.setReturnCarpoolId(null);
                } else {
                    JSONObject returnJourney = jData
                            .getJSONObject("returnJourney");
                    if (returnJourney == JSONObject.NULL) {
                        carpool.setReturnJourney(false);
                        carpool.setReturnCarpoolId(null);
                    } else {
                        carpool.setReturnJourney(true);
                        carpool.setReturnCarpoolId(returnJourney.getLong("id"));
                        carpool.setReturnStartLabel(ActiveTripManager.getTimeString(
                                jData.getJSONObject("returnJourney"),
                                "desiredDepartureTime"));
                        carpool.setReturnEndLabel(ActiveTripManager.getTimeString(
                                jData.getJSONObject("returnJourney"),
                                "desiredArrivalTime"));
                    }
                }
            }
            // Return trip is always false after parsing, whatever returnJourney held; the return
            // leg is tracked through hasReturnJourney.
            carpool.setReturnTrip(false);

            // Car
            if (!jData.isNull("car")) {
                // isNull is also true for a missing key, so a carpool without car keeps its car
                // unset.
                carpool.setCar(CarService.getInstance().parseCar(
                        jData.getJSONObject("car")));
                // a car without owner gets the passenger of the first waypoint as owner
                if (carpool.getCar() != null
                        && (carpool.getCar().getUserId() == null || carpool.getCar().getUserId()
                        == 0)
                        && carpool.getWaypoints() != null
                        && carpool.getWaypoints().size() > 0
                        && ((Ride) carpool.getWaypoints().get(0)).getPassenger()
                        != null) {
                    carpool.getCar()
                            .setUserId(
                                    ((Ride) carpool.getWaypoints().get(0)).getPassenger()
                                            .getPersonId());

                }
            }

            carpool.getFullImage();

        } catch (Exception e) {
            Log.d(tag, "getTripsForUser: json parse failed");
            e.printStackTrace();

        }
        return carpool;
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Sends the trip's waypoint ids and order with PUT; the response is not checked.
     */
    public static void uploadWaypoints(Trip trip) throws SessionTimeoutException {
        put(String.format("aggr/carpool/%d/waypoint", trip.getId()), buildWaypointJson(trip));
    }

    private synchronized void cacheCarpool(Trip trip) {
        carpoolCache.put(trip.getId(), trip);
    }

    /**
     * Lazily creates the one shared instance; synchronized so two threads cannot each create one.
     */
    public synchronized static CarpoolService getInstance() {
        if (instance == null) {
            instance = new CarpoolService();
        }
        return instance;
    }

    /**
     * A failure, such as a ride without passenger, is passed on, so nothing is sent.
     */
    private static JSONObject buildWaypointJson(Trip carpool) {
        JSONObject child = new JSONObject();
        try {
            JSONObject object = new JSONObject();
            object.put("id", carpool.getId());
            object.put("distance", carpool.getDistance());
            object.put("duration", carpool.getDuration());
            JSONArray waypointArray = new JSONArray();
            for (Ride ride : (List<Ride>) carpool.getWaypoints()) {
                JSONObject waypoint = new JSONObject();
                waypoint.put("id", ride.getRideId());
                // The sort order is the field WaypointComparator sorts on.
                // A ride without passenger throws here.
                waypoint.put("sortOrder", ride.getSortOrder());
                waypoint.put("userId", ride.getPassenger().getPersonId());
                waypointArray.put(waypoint);
            }
            object.put("waypoints", waypointArray);
            child.put("root", object);
        } catch (Exception e) {
            Log.e(tag, "Can't parse createJsonfor company", e);
            throw new RuntimeException(e);
        }
        return child;
    }

    public static RouteSummary getPendingSearch() {
        return pendingSearch;
    }

    /**
     * Creating Carpool, while getting driver trip
     *
     * @param searchTrip       user searched trip
     * @param matchingTrip     trip got in response
     * @param searchTripDriver if user car is of search trip then true, otherwise false
     */
    public Trip createCarpool(RouteSummary searchTrip, RouteSummary matchingTrip,
                              boolean searchTripDriver) {
        Trip carpool = new Trip();
        // The matching route is used alone or when strictly shorter; e.g. 12 km against 15 km takes
        // the match with selected false, while 15 against 15 takes the search trip with selected =
        // searchTripDriver.
        if (matchingTrip != null
                && (searchTrip == null || matchingTrip.getTotalDistance() < searchTrip.getTotalDistance())) {
            carpool.setWaypoints(matchingTrip.getWaypoints());
            carpool.setDistance(matchingTrip.getTotalDistance());
            carpool.setDuration(matchingTrip.getTotalDuration());
            carpool.selected = false;
        } else if (searchTrip != null)

        {
            carpool.setWaypoints(searchTrip.getWaypoints());
            carpool.setDistance(searchTrip.getTotalDistance());
            carpool.setDuration(searchTrip.getTotalDuration());
            carpool.selected = searchTripDriver;
        } else
        {
            // Null only when the matching route is not used and searchTrip is null.
            carpool = null;
        }
        return carpool;
    }

    public synchronized Trip getCachedCarpool(Long id) {
        return (Trip) carpoolCache.get(id);
    }

    /**
     * Getting Carpool from server
     *
     * @param tripSearchId search id, which had more than total distance of another search
     * @return a list of carpools satisfying search criteria
     */
    public List searchCarpools(long tripSearchId) throws JSONException, SessionTimeoutException {
        JSONObject jRoot = null;
        List carpools = new ArrayList();
        Log.i(tag, "Reading Carpools from server");
        ApiResponse response = get(String.format("aggr/tripsearch/%d/carpool", tripSearchId));
        // A failed request leaves the list empty, and the cache is still replaced, so it ends up
        // empty.
        if (response.isSuccess()) {
            jRoot = response.body;

        }
        if (jRoot != null) {
            carpools = parseCarpools(jRoot);
        }
        replaceCache(carpools);
        return carpools;
    }

    public JSONObject submitCarpoolRequest(
            Carpool request, Trip trip) {
        // The built trip object is returned once posted; any failure returns null.
        JSONObject tripJsonObj = null;
        try {
            tripJsonObj = new JSONObject();
            tripJsonObj.put("requestMessageId", request.getId());

            // selected, as set by createCarpool, chooses the roles: true makes getTripSearchId the
            // driver's search and the outbound leg's trip the passenger's; false swaps them.
            if (trip.selected) {
                tripJsonObj.put("driverTripSearchId", request.getTripSearchId());
                tripJsonObj.put("passengerTripSearchId", request.getOutboundLeg().getTripId());
            } else {
                tripJsonObj.put("driverTripSearchId", request.getOutboundLeg().getTripId());
                tripJsonObj.put("passengerTripSearchId", request.getTripSearchId());
            }

            tripJsonObj.put("name", trip.getName());
            tripJsonObj.put("isFull", !trip.isOpen());
            tripJsonObj.put("distance", trip.getDistance());
            tripJsonObj.put("duration", trip.getDuration());
            // The join cost limit is taken from the outbound leg.
            tripJsonObj.put("maximumAllowedJoinCostMinutes", request.getOutboundLeg().getMaxJoinCostMinutes());

            // schedule
            JSONObject schedule = ActiveTripManager
                    .daysToJson(trip.getDays());
            schedule.put("repetitionStartsFrom",
                    ActiveTripManager.dateStringToJsonArray(trip.getStartDate()));
            schedule.put("weeklyRepetition", trip.getFrequency());
            tripJsonObj.put("schedule", schedule);

            // destination
            tripJsonObj.put("destination",
                    ActiveTripManager.addressToJson(trip.getLocation()));

            // outward journey
            JSONObject outwardJourney = new JSONObject();
            // The same four-zero array is passed to every toTimeArray call here and in saveCarpool.
            JSONArray zeros = new JSONArray();
            zeros.put(0);
            zeros.put(0);
            zeros.put(0);
            zeros.put(0);
            outwardJourney
                    .put("desiredDepartureTime", ActiveTripManager.toTimeArray(
                            trip.getStartLabel(), zeros));
            outwardJourney.put("desiredArrivalTime",
                    ActiveTripManager.toTimeArray(trip.getEndLabel(), zeros));
            tripJsonObj.put("outwardJourney", outwardJourney);

            // return journey
            if (trip.hasReturnJourney()) {
                JSONObject returnJourney = new JSONObject();
                returnJourney.put("desiredDepartureTime", ActiveTripManager
                        .toTimeArray(trip.getReturnStartLabel(), zeros));
                returnJourney.put("desiredArrivalTime", ActiveTripManager
                        .toTimeArray(trip.getReturnEndLabel(), zeros));
                tripJsonObj.put("returnJourney", returnJourney);
            } else {
                // JSONObject.NULL keeps the key with a JSON null; a plain null would drop the key.
                tripJsonObj.put("returnJourney", JSONObject.NULL);
            }

            // image
            if (trip.getThumbnail() != null) {
                // The thumbnail is scaled, PNG-encoded and sent as Base64. PNG ignores the quality
                // 100, and Base64.DEFAULT wraps lines.
                Bitmap resizedBitmap = ImageCache.getInstance().scaleBitmap(trip.getThumbnail());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] b = baos.toByteArray();
                JSONObject jImage = new JSONObject();
                jImage.put("fileData", Base64.encodeToString(b, Base64.DEFAULT));
                jImage.put("mimeType", "image/png");
                tripJsonObj.put("image", jImage);
            }

            // put in root object
            JSONObject root = new JSONObject();
            root.put("root", tripJsonObj);
            post("aggr/carpool", root);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return tripJsonObj;
    }

    public JSONObject buildWaypointsJson(Carpool request,
                                         RouteSummary selectedTrip) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("id", request.getCarpoolId());
            jObject.put("requestMessageId", request.getId());

            jObject.put("distance", selectedTrip.getTotalDistance());
            jObject.put("duration", selectedTrip.getTotalDuration());

            JSONArray jWaypointArray = new JSONArray();
            // The last waypoint is never sent: with 4 waypoints, indices 0 to 2 go out with
            // sortOrder 1 to 3.
            for (int index = 0; index < selectedTrip.getWaypoints().size() - 1; index++) {
                Ride waypoint = (Ride) selectedTrip.getWaypoints().get(index);
                JSONObject jWaypoint = new JSONObject();

                // a waypoint without id is only taken at the start
                if (waypoint.getRideId() == 0) {
                    // A waypoint without id after the first ends the list, so all later waypoints
                    // are dropped as well.
                    if (index > 0) {
                        break;
                    }
                    jWaypoint.put("id", JSONObject.NULL);
                } else {
                    jWaypoint.put("id", waypoint.getRideId());
                }
                jWaypoint.put("sortOrder", index + 1);
                jWaypointArray.put(jWaypoint);
            }
            jObject.put("waypoints", jWaypointArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jObject;
    }

    /**
     * Takes the current user out of a carpool by deleting the user's waypoints
     *
     * @param carpool carpool to leave
     * @return false if a waypoint of the current user is rejected by the waypoint service
     * or the deletion fails, otherwise true
     */
    public boolean leaveCarpool(Trip carpool) {
        // Each waypoint of the current user is deleted through WaypointService; the first refused
        // delete returns false and leaves the rest. No matching waypoints gives true.
        try {
            Person currentUser = UserService.getInstance().ensureProfile();
            Iterator waypoints = carpool.getWaypoints().iterator();
            while (waypoints.hasNext()) {
                Ride waypoint = (Ride) waypoints.next();
                if (waypoint.getPassenger() != null
                        && waypoint.getPassenger().getPersonId().longValue() == currentUser.getPersonId().longValue()
                        && !WaypointService.getInstance().deleteWaypoint(waypoint.getRideId())) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Saving carpool using REST
     *
     * @param trip     the object of carpool to save
     * @param image    image to upload with saved carpool
     * @param previous previous image id
     */
    public boolean saveCarpoolWithImage(Trip trip, Drawable image, Long previous) {

        // Encoding
        CachedImage img = ImageCache.getInstance().encodeDrawable(image);

        // Setting id of image
        if (previous == null || previous == 0L) {
            img.setId(null); // upload as new image
        } else {
            img.setId(previous); // reuse previous image id
        }

        img.setTimestamp(null);

        // Uploading
        long newImageId = ImageCache.getInstance().uploadImage(img);

        // Updating trip
        boolean saved;
        if ((previous == null || previous == 0L) && newImageId > 0L) {
            // new image uploaded, store its id
            trip.setImageId(newImageId);
            saved = saveCarpool(trip);
        } else {
            saved = saveCarpool(trip);
            if (previous != null) // removing previous image
                ImageCache.getInstance().removeImage(previous);
        }
        return saved;
    }

    /**
     * Getting the carpools of a user from server
     *
     * @param userId id of the user
     * @return a list of carpools of the user
     */
    public List loadUserCarpools(long userId) throws JSONException, SessionTimeoutException {
        JSONObject jRoot = null;
        List carpools = new ArrayList();
        Log.i(tag, "Reading Carpools from server");
        ApiResponse response = get(String.format("aggr/user/%d/carpool", userId));
        if (response.isSuccess()) {
            jRoot = response.body;
        }
        if (jRoot != null) {
            carpools = parseCarpools(jRoot);
        }
        replaceCache(carpools);
        return carpools;
    }


    /**
     * Saving carpool using REST
     *
     * @param trip Carpool to save
     */
    public boolean saveCarpool(Trip trip) {
        // With a return journey, the return trip is saved first (POST if returnCarpoolId is null,
        // PUT otherwise) so its id exists before the main trip is PUT pointing to it.
        JSONObject jRoot = new JSONObject();
        boolean result = false;
        try {
            // carpool data
            jRoot.put("id", trip.getId());
            jRoot.put("name", trip.getName());
            jRoot.put("isFull", !trip.isOpen());
            jRoot.put("repetitionStartsFrom", ActiveTripManager.dateStringToJsonArray(trip.getStartDate()));
            JSONArray zeros = new JSONArray();
            zeros.put(0);
            zeros.put(0);
            zeros.put(0);
            zeros.put(0);
            jRoot.put("duration", trip.getDuration());
            jRoot.put("distance", trip.getDistance());
            // schedule
            jRoot.put("weeklyRepetition", trip.getFrequency());
            // Each bit of getDays marks one weekday, Monday on DAY_FLAG_0 through Sunday on
            // DAY_FLAG_6.
            jRoot.put("onMonday", (trip.getDays() & TripSearch.DAY_FLAG_0) != 0);
            jRoot.put("onTuesday", (trip.getDays() & TripSearch.DAY_FLAG_1) != 0);
            jRoot.put("onWednesday",
                    (trip.getDays() & TripSearch.DAY_FLAG_2) != 0);
            jRoot.put("onThursday", (trip.getDays() & TripSearch.DAY_FLAG_3) != 0);
            jRoot.put("onFriday", (trip.getDays() & TripSearch.DAY_FLAG_4) != 0);
            jRoot.put("onSaturday", (trip.getDays() & TripSearch.DAY_FLAG_5) != 0);
            jRoot.put("onSunday", (trip.getDays() & TripSearch.DAY_FLAG_6) != 0);

            // car id
            if (trip.getCar() == null) {
                // Without a car both driver and car go out as JSON null.
                jRoot.put("driverId", JSONObject.NULL);
                jRoot.put("carId", JSONObject.NULL);
            } else {
                jRoot.put("driverId", trip.getCar().getUserId());
                jRoot.put("carId", trip.getCar().getId());
            }

            // image
            jRoot.put("imageId", trip.getImageId());

            // cost
            jRoot.put("maximumAllowedJoinCostMinutes", 30);

            // destination
            jRoot.put("destStreet", orDefault(trip.getLocation().getStreet(),
                    AppReference.getAppContext().getResources().getString(R.string.no_street)));
            jRoot.put("destHouseNo",
                    orDefault(trip.getLocation().getHouseNo(), "0"));
            jRoot.put("destPostcode",
                    orDefault(trip.getLocation().getPostcode(), "00000"));
            jRoot.put("destCity", orDefault(trip.getLocation().getCity(),
                    AppReference.getAppContext().getResources().getString(R.string.no_city)));
            jRoot.put("destState", orDefault(trip.getLocation().getState(),
                    AppReference.getAppContext().getResources().getString(R.string.no_country)));
            jRoot.put("destCountry", orDefault(trip.getLocation().getCountry(),
                    AppReference.getAppContext().getResources().getString(R.string.no_country)));
            jRoot.put("destLongitude", trip.getLocation().getLongitude());
            jRoot.put("destLatitude", trip.getLocation().getLatitude());

            if (trip.hasReturnJourney()) {
                // first save the return trip
                jRoot.put("isReturnTrip", true);
                // The return trip's times come from the return start and end labels.
                jRoot.put("desiredDepartureTime", ActiveTripManager.toTimeArray(trip.getReturnStartLabel(), zeros));
                jRoot.put("desiredArrivalTime", ActiveTripManager.toTimeArray(trip.getReturnEndLabel(), zeros));
                // A return trip never points to a further return trip.
                jRoot.put("returnCarpoolId", JSONObject.NULL);

                // create the return trip if it has no server id (returnCarpoolId), else update it
                if (trip.getReturnCarpoolId() == null) {
                    // new return trip
                    jRoot.put("id", JSONObject.NULL);
                    // build JSON
                    JSONObject _root = new JSONObject();
                    _root.put("root", jRoot);

                    // store the new server id
                    trip.setReturnCarpoolId(post("carpool", _root).createdId);
                } else {
                    // update return trip on server
                    jRoot.put("id", trip.getReturnCarpoolId());
                    // build JSON
                    JSONObject _root = new JSONObject();
                    _root.put("root", jRoot);

                    put(String.format("carpool/%d", trip.getReturnCarpoolId()), _root);
                    jRoot.remove("id");
                }
            }

            // current trip
            jRoot.put("id", trip.getId());
            jRoot.put("isReturnTrip", trip.isReturnTrip());
            jRoot.put("desiredDepartureTime",
                    ActiveTripManager.toTimeArray(trip.getStartLabel(), zeros));
            jRoot.put("desiredArrivalTime",
                    ActiveTripManager.toTimeArray(trip.getEndLabel(), zeros));

            // reference to return trip
            if ((trip.hasReturnJourney() && trip.getReturnCarpoolId() != null)) {
                jRoot.put("returnCarpoolId", trip.getReturnCarpoolId());
            } else {
                jRoot.put("returnCarpoolId", JSONObject.NULL);
            }
            // build JSON
            JSONObject root = new JSONObject();
            root.put("root", jRoot);

            // The cache is updated only after a successful PUT; any exception yields false.
            result = put(String.format("carpool/%d", trip.getId()), root).isSuccess();
            if (result) {
                cacheCarpool(trip);
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Posts to the carpool whose id is carpoolId; any failure, including JSON errors, returns
     * false.
     */
    public boolean sendWaypoints(Carpool request, RouteSummary searchTrip) {

        boolean result = false;
        JSONObject jRoot = new JSONObject();
        try {
            jRoot.put("root", buildWaypointsJson(request, searchTrip));
            result = post(String.format("aggr/carpool/%d/waypoint", request.getCarpoolId()), jRoot).isSuccess();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Replaces the carpool cache with an empty map; nothing else is reset.
     */
    public void clearCache() {
        carpoolCache = new HashMap();
    }
}
