/*
 * Converts trip searches between the app's TripSearch model and the server's JSON, and keeps a
 * process-wide cache of the current user's trips. Static helpers translate dates as [year, month,
 * day] arrays, times as [hour, minute, ...] arrays, weekday bit masks and addresses in both
 * directions, and jsonToTrip combines them into one TripSearch. The singleton from getInstance
 * fills its accepted, pending and all-trip lists through loadTrips. getTrip looks a trip up in
 * those lists, reloads on a miss and remembers the result as the active trip. saveTrip writes a
 * trip back with POST when it is new and PUT otherwise, sending any return journey first as a trip
 * search of its own so its id can be linked.
 */
package de.daldazo.mobile.mfa.service;

import android.util.Log;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.AppReference;
import de.daldazo.mobile.mfa.model.DriverRole;
import de.daldazo.mobile.mfa.model.Location;
import de.daldazo.mobile.mfa.model.TripSearch;
import de.daldazo.mobile.mfa.parser.JsonListLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Network calls go through the inherited get, post, put and delete, and the user id for paths and
 * payloads comes from UserService.getUserId().
 */
public class ActiveTripManager extends MfaClient {

    private static final String logTag = ActiveTripManager.class.getSimpleName();
    /**
     * Target for creating trips: a trip with id 0 is POSTed here, while updates, deletes and
     * creation of a return journey use tripSearchPath.
     */
    private final String tripsUrl = "aggr/tripsearch";
    /**
     * Base of the tripsearch/{id} paths used by PUT and DELETE, and the POST target when a new
     * return journey is created.
     */
    private final String tripSearchPath = "tripsearch";

    /**
     * Filled only by loadTrips during a reload: each parsed trip goes into allTrips and into
     * exactly one of acceptedTrips or pendingTrips. All three are null until initLists runs.
     */
    private ArrayList acceptedTrips;
    private ArrayList pendingTrips;
    private ArrayList allTrips;

    /**
     * Set by getTrip, to null as well when the id is not found, and cleared by finishTrip.
     */
    private TripSearch currentTrip;
    /**
     * Created lazily by the synchronized getInstance.
     */
    private static ActiveTripManager instance = null;

    private ActiveTripManager() {
    }

    /**
     * Reads a [year, month, day] array and formats it day first with dots and no zero padding, so
     * [Y, 7, 9] gives "9.7.Y". The result is "" when the key is missing, is not an array or has
     * fewer than three entries; optInt gives 0 for a non-numeric entry.
     */
    public static String getDateString(JSONObject jsonObject, String name) {
        JSONArray arr = jsonObject.optJSONArray(name);
        String dateStr = "";
        if (arr != null && arr.length() >= 3) {
            try {
                dateStr = arr.optInt(2) + "." + arr.optInt(1) + "." + arr.optInt(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dateStr;
    }

    // Converts "HH:mm" to [hour, minute, 0, 0]; falls back to timeArray when the string cannot be parsed
    public static JSONArray toTimeArray(String timeStr, JSONArray timeArray) {
        // Only the first two colon parts are read, so "7:30" gives [7, 30, 0, 0]. "7" or "7:xx"
        // throws inside the try and leaves the caller's fallback as the result, and a null string
        // returns the fallback unchanged.
        JSONArray jsonArray = new JSONArray();
        if (timeStr != null) {
            try {
                String[] tmp = timeStr.split(":");
                jsonArray.put(Integer.parseInt(tmp[0]));
                jsonArray.put(Integer.parseInt(tmp[1]));
                jsonArray.put(0);
                jsonArray.put(0);
                timeArray = jsonArray;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return timeArray;
    }

    /**
     * Calendar months start at 0, hence the +1. The [year, month, day] layout is the one getDate
     * and getDateString read back, and the fields come from the default time zone of
     * Calendar.getInstance().
     */
    public static JSONArray dateToJsonArray(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        JSONArray dateArray = new JSONArray();
        dateArray.put(cal.get(Calendar.YEAR));
        dateArray.put(cal.get(Calendar.MONTH) + 1);
        dateArray.put(cal.get(Calendar.DAY_OF_MONTH));

        return dateArray;
    }

    /**
     * Rebuilds the date through a "day/month/year" string. When the array is absent, too short or
     * unparsable, the current time from new Date() is returned instead of null. SimpleDateFormat
     * is lenient by default, so a month of 13 rolls into the next year.
     */
    public static Date getDate(JSONObject jsonObject, String name) {
        JSONArray arr = jsonObject.optJSONArray(name);
        Date date = new Date();
        if (arr != null && arr.length() >= 3) {
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(arr.optInt(2) + "/" + arr.optInt(1) + "/" + arr.optInt(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return date;
    }

    /**
     * Reverses getDateString: "9.7.Y" is split on the escaped dot into day, month and year and
     * stored as [Y, 7, 9]. When a part is missing or not a number, a new empty array is returned,
     * so a half-filled array is never handed out.
     */
    public static JSONArray dateStringToJsonArray(String date) {
        JSONArray dateArray = null;
        String[] dateArr = date.split("\\.");
        try {
            dateArray = new JSONArray();
            dateArray.put(Integer.parseInt(dateArr[2]));
            dateArray.put(Integer.parseInt(dateArr[1]));
            dateArray.put(Integer.parseInt(dateArr[0]));
        } catch (Exception e) {
            dateArray = new JSONArray();
        }

        return dateArray;
    }

    /**
     * Empty or null text fields get placeholders: the localized no_street and no_city strings, "0"
     * for the house number and "00000" for the postcode, with state and country both using the
     * no_country string. Coordinates are written as given.
     */
    public static JSONObject addressToJson(Location address) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("longitude", address.getLongitude());
            jsonObject.put("latitude", address.getLatitude());
            jsonObject.put("street", valueOrDefault(address.getStreet(), AppReference.getAppContext().getResources().getString(R.string.no_street)));
            jsonObject.put("houseNo", valueOrDefault(address.getHouseNo(), "0"));
            jsonObject.put("postcode", valueOrDefault(address.getPostcode(), "00000"));
            jsonObject.put("city", valueOrDefault(address.getCity(), AppReference.getAppContext().getResources().getString(R.string.no_city)));
            jsonObject.put("state", valueOrDefault(address.getState(), AppReference.getAppContext().getResources().getString(R.string.no_country)));
            jsonObject.put("country", valueOrDefault(address.getCountry(), AppReference.getAppContext().getResources().getString(R.string.no_country)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Each of the seven TripSearch.DAY_FLAG_n bits becomes one boolean key, from flag 0 for Monday
     * to flag 6 for Sunday; jsonToDaysMask turns the keys back into the mask.
     */
    public static JSONObject daysToJson(int days) {
        JSONObject daysJson = new JSONObject();

        try {
            daysJson.put("onMonday", (days & TripSearch.DAY_FLAG_0) != 0);
            daysJson.put("onTuesday", (days & TripSearch.DAY_FLAG_1) != 0);
            daysJson.put("onWednesday", (days & TripSearch.DAY_FLAG_2) != 0);
            daysJson.put("onThursday", (days & TripSearch.DAY_FLAG_3) != 0);
            daysJson.put("onFriday", (days & TripSearch.DAY_FLAG_4) != 0);
            daysJson.put("onSaturday", (days & TripSearch.DAY_FLAG_5) != 0);
            daysJson.put("onSunday", (days & TripSearch.DAY_FLAG_6) != 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return daysJson;
    }

    /**
     * ORs in the flag of each weekday key whose value is true. getBoolean throws on a missing or
     * non-boolean key, and the catch keeps what was built so far: if onWednesday is absent, only
     * the Monday and Tuesday flags can appear in the result.
     */
    public static int jsonToDaysMask(JSONObject daysObj) {
        int days = 0;
        try {
            days |= daysObj.getBoolean("onMonday") ? TripSearch.DAY_FLAG_0 : 0;
            days |= daysObj.getBoolean("onTuesday") ? TripSearch.DAY_FLAG_1 : 0;
            days |= daysObj.getBoolean("onWednesday") ? TripSearch.DAY_FLAG_2 : 0;
            days |= daysObj.getBoolean("onThursday") ? TripSearch.DAY_FLAG_3 : 0;
            days |= daysObj.getBoolean("onFriday") ? TripSearch.DAY_FLAG_4 : 0;
            days |= daysObj.getBoolean("onSaturday") ? TripSearch.DAY_FLAG_5 : 0;
            days |= daysObj.getBoolean("onSunday") ? TripSearch.DAY_FLAG_6 : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return days;
    }

    /**
     * Zero-pads hour and minute, so [8, 5, 0, 0] gives "08:05". A missing array, or one with fewer
     * than two entries, yields "00:00".
     */
    public static String getTimeString(JSONObject jsonObject, String name) {
        JSONArray arr = jsonObject.optJSONArray(name);
        String dateStr = "00:00";
        if (arr != null && arr.length() >= 2) {
            try {
                dateStr = String.format("%02d:%02d", arr.optInt(0), arr.optInt(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dateStr;
    }

    /**
     * Lets valueOrDefault and jsonToAddress treat null the same as an empty string.
     */
    private static String emptyIfNull(String str) {
        return (str == null ? "" : str);
    }

    /**
     * latitude, longitude, street, houseNo, city, state and country are required, because
     * getDouble and getString throw when a key is absent, while postcode is optional. A failure is
     * only printed, so the Location comes back holding whatever the setters wrote before the
     * missing key.
     */
    public static Location jsonToAddress(JSONObject jsonObject) {
        Location address = new Location();
        try {
            address.setLatitude(jsonObject.getDouble("latitude"));
            address.setLongitude(jsonObject.getDouble("longitude"));
            address.setStreet(emptyIfNull(jsonObject.getString("street")));
            address.setHouseNo(emptyIfNull(jsonObject.getString("houseNo")));
            address.setPostcode(jsonObject.has("postcode") ? jsonObject.getString("postcode") : "");
            address.setCity(emptyIfNull(jsonObject.getString("city")));
            address.setState(emptyIfNull(jsonObject.getString("state")));
            address.setCountry(emptyIfNull(jsonObject.getString("country")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return address;
    }

    /**
     * id, driverRole, name, schedule, startLocation, endLocation and outwardJourney are required:
     * a missing one, or any other exception, makes the method return null rather than a partial
     * trip. counts, user, isActive and returnJourney are optional.
     */
    public static TripSearch jsonToTrip(JSONObject jsonTrip) {
        TripSearch trip = null;
        try {
            trip = new TripSearch();

            trip.setTripId(jsonTrip.getLong("id"));
            trip.setRole(DriverRole.parse(jsonTrip.getString("driverRole")));
            trip.setName(jsonTrip.getString("name"));
            trip.setActive(jsonTrip.optBoolean("isActive"));

            // Without a counts object none of the three counts is set here. loadTrips sorts trips
            // by the carpool count.
            JSONObject jsonCounts = jsonTrip.optJSONObject("counts");
            if (jsonCounts != null) {
                trip.setMatchCount(jsonCounts.getInt("matchesCount"));
                trip.setCarpoolRequestCount(jsonCounts.getInt("createCarpoolRequestCount"));
                trip.setCarpoolCount(jsonCounts.getInt("carpoolCount"));
            }

            JSONObject user = jsonTrip.optJSONObject("user");
            if (user != null) {
                // The parsed owner profile takes the trip's role, replacing the role the profile
                // was parsed with.
                trip.setOwner(UserService.parseProfile(user));
                trip.getOwner().setRole(trip.getRole());
            } else {
                // Without an embedded user, the trip is attributed to the current user from
                // UserService.getInstance().
                trip.setOwner(UserService.getInstance().ensureProfile());
            }

            // A non-null car object supplies its nested id, and a car key holding null leaves the
            // car id unset. Without any car key a flat carId is required, and if it is missing too
            // the whole parse fails.
            if (jsonTrip.has("car")) {
                if (!jsonTrip.isNull("car")) {
                    trip.setCarId(jsonTrip.getJSONObject("car").getLong("id"));
                }
            } else {
                trip.setCarId(jsonTrip.getLong("carId"));
            }

            // isNull is also true for a key that is missing, so both an absent and a null value
            // give 0 minutes.
            if (jsonTrip.isNull("maximumAllowedJoinCostMinutes"))
                trip.setMaxJoinCostMinutes(0);
            else
                trip.setMaxJoinCostMinutes(jsonTrip.getInt("maximumAllowedJoinCostMinutes"));

            // The departure comes from getDate, so a malformed repetitionStartsFrom silently
            // becomes the current time. The weekday flags are read from this same schedule object.
            JSONObject jsonSchedule = jsonTrip.getJSONObject("schedule");
            trip.setDeparture(getDate(jsonSchedule, "repetitionStartsFrom"));
            trip.setFrequency(jsonSchedule.getInt("weeklyRepetition"));
            trip.setDaysMask(jsonToDaysMask(jsonSchedule));

            trip.setEndpoints(jsonToAddress(jsonTrip.getJSONObject("startLocation")), jsonToAddress(jsonTrip.getJSONObject("endLocation")));

            // Start and end times both come from outwardJourney and are formatted by getTimeString
            // as "HH:mm".
            trip.setStartTime(getTimeString(jsonTrip.getJSONObject("outwardJourney"), "desiredDepartureTime"));
            trip.setEndTime(getTimeString(jsonTrip.getJSONObject("outwardJourney"), "desiredArrivalTime"));

            JSONObject jsonReturnJourney = jsonTrip.optJSONObject("returnJourney");

            // get throws when returnJourney has no desiredDepartureTime, and the outer catch then
            // returns null for the whole trip. A return journey counts only when it has a non-null
            // id; with a null id, or with no returnJourney object, all return fields are cleared.
            // Every path sets returnTrip to false.
            if (jsonReturnJourney != null && jsonReturnJourney.get("desiredDepartureTime") != null) {
                if (jsonReturnJourney.isNull("id")) {
                    trip.setReturnTrip(false);
                    trip.setReturnJourney(false);
                    trip.setReturnTripSearchId(null);
                    trip.setReturnStartTime(null);
                    trip.setReturnEndTime(null);
                } else {
                    trip.setReturnTrip(false);
                    trip.setReturnJourney(true);
                    trip.setReturnTripSearchId(Integer.valueOf(jsonReturnJourney.getInt("id")));
                    trip.setReturnStartTime(getTimeString(jsonReturnJourney, "desiredDepartureTime"));
                    trip.setReturnEndTime(getTimeString(jsonReturnJourney, "desiredArrivalTime"));
                }
            } else {
                trip.setReturnTrip(false);
                trip.setReturnJourney(false);
                trip.setReturnTripSearchId(null);
                trip.setReturnStartTime(null);
                trip.setReturnEndTime(null);
            }
        } catch (Exception e) {
            Log.d(logTag, "getTripsForUser: json parse failed");
            e.printStackTrace();
            return null;
        }

        return trip;
    }

    /**
     * Both null and "" select the default; any other string, whitespace included, is kept as it
     * is.
     */
    private static String valueOrDefault(String value, String defaultValue) {
        String res;
        if (!emptyIfNull(value).equals("")) {
            res = value;
        } else {
            res = defaultValue;
        }

        return res;
    }

    /**
     * Synchronized, so two threads making the first call at once still share one instance.
     */
    public static synchronized ActiveTripManager getInstance() {
        if (instance == null) {
            instance = new ActiveTripManager();
        }

        return instance;
    }

    /**
     * Looks in the cache first and reloads from the server only on a miss, then searches again.
     * The result becomes the active trip even when it is null because the id is still unknown.
     */
    public TripSearch getTrip(long id) throws SessionTimeoutException {
        TripSearch trip = findTrip(id);
        if (trip == null) {
            loadTrips(true);
            trip = findTrip(id);
        }
        this.currentTrip = trip;
        return trip;
    }

    /**
     * Linear scan of allTrips that compares ids; returns null when no trip matches or no lists
     * exist yet.
     */
    public TripSearch findTrip(long id) {
        if (allTrips != null) {
            for (Iterator iterator = allTrips.iterator(); iterator.hasNext(); ) {
                TripSearch t = (TripSearch) iterator.next();
                if (t.getTripId() == id) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Fetches the current user's trips and parses each one with jsonToTrip.
     */
    public void loadTrips(boolean isReload) throws SessionTimeoutException {
        List trips = null;

        // A reload replaces all three lists before any trip is added, so repeated loads do not
        // duplicate trips.
        if (isReload)
            initLists();

        // Requests aggr/user/{userId}/tripsearch. A null response or body leaves trips null, and
        // nothing is added.
        ApiResponse resp = get("aggr/user/" + UserService.getUserId() + "/tripsearch");
        if (resp != null && resp.body != null) {
            JsonListLoader loader = new JsonListLoader();
            // The parsed elements are cast to JSONObject one by one in the loop below.
            trips = loader.parseList(resp.body.toString());
        }

        if (trips != null) {
            for (Iterator iterator = trips.iterator(); iterator.hasNext(); ) {
                JSONObject jsonTrip = (JSONObject) iterator.next();
                try {
                    TripSearch trip = jsonToTrip(jsonTrip);
                    // A trip is stored only when parsing succeeded and this is a reload. A
                    // malformed entry, for which jsonToTrip returns null, is skipped, and the
                    // remaining entries still load.
                    if ((trip != null) && isReload) {
                        // Without a carpool it goes to the pending list; any carpool counts as accepted.
                        if (trip.getCarpoolCount() == 0) {
                            pendingTrips.add(trip);
                        } else {
                            acceptedTrips.add(trip);
                        }
                        allTrips.add(trip);
                    }
                } catch (Exception e) {
                    Log.d(logTag, "getTripsForUser: json parse failed");
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * This is the nested layout: schedule and locations are sub-objects, unlike the flat fields
     * saveTrip(TripSearch) sends. isActive is always true, and the join cost is fixed at 30 minutes.
     * Null when it cannot be built.
     */
    private JSONObject tripToJson(TripSearch trip) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", UserService.getUserId());
            DriverRole role = trip.getRole();
            // Role mapping: driver to MUST_DRIVE, both to CAN_DRIVE, and passenger, null or any
            // other role to PASSENGER. saveTrip(TripSearch) uses the same mapping.
            String roleStr = (role == DriverRole.ROLE_DRIVER ? "MUST_DRIVE" :
                    role == DriverRole.ROLE_PASSENGER ? "PASSENGER" :
                            role == DriverRole.ROLE_BOTH ? "CAN_DRIVE" : "PASSENGER");
            jsonObject.put("driverRole", roleStr);
            jsonObject.put("name", trip.getName() != null ? trip.getName() : "");
            jsonObject.put("isActive", true);
            jsonObject.put("maximumAllowedJoinCostMinutes", 30);

            // A passenger sends an explicit JSON null carId; any other role sends the trip's car
            // id.
            if (role == DriverRole.ROLE_PASSENGER) {
                jsonObject.put("carId", JSONObject.NULL);
            } else {
                jsonObject.put("carId", trip.getCarId());
            }

            // The schedule object starts as the seven weekday booleans from daysToJson and then
            // gets the start date and the weekly repetition.
            JSONObject scheduler = daysToJson(trip.getDays());
            scheduler.put("repetitionStartsFrom", dateToJsonArray(trip.getDeparture()));
            scheduler.put("weeklyRepetition", trip.getFrequency());
            jsonObject.put("schedule", scheduler);

            jsonObject.put("startLocation", addressToJson(trip.getStartLocation()));
            jsonObject.put("endLocation", addressToJson(trip.getEndLocation()));

            JSONObject jsonOutward = new JSONObject();
            // [0, 0, 0, 0] is the fallback for any time string that toTimeArray cannot parse.
            JSONArray tmpArray = new JSONArray();
            tmpArray.put(0);
            tmpArray.put(0);
            tmpArray.put(0);
            tmpArray.put(0);
            jsonOutward.put("desiredDepartureTime", toTimeArray(trip.getStartTime(), tmpArray));
            jsonOutward.put("desiredArrivalTime", toTimeArray(trip.getEndTime(), tmpArray));
            jsonObject.put("outwardJourney", jsonOutward);

            // Without a return journey the key is sent as JSON null rather than left out.
            if (trip.hasReturnJourney()) {
                JSONObject jsonReturn = new JSONObject();
                jsonReturn.put("desiredDepartureTime", toTimeArray(trip.getReturnStartTime(), tmpArray));
                jsonReturn.put("desiredArrivalTime", toTimeArray(trip.getReturnEndTime(), tmpArray));
                jsonObject.put("returnJourney", jsonReturn);
            } else {
                jsonObject.put("returnJourney", JSONObject.NULL);
            }

        } catch (Exception e) {
            Log.d(logTag, "saveTripForUser: create JSON object fails");
            // A payload that cannot be built gives null, which saveTrip(long, TripSearch, boolean)
            // turns into false before sending anything.
            return null;
        }

        return jsonObject;
    }

    /**
     * One jsonObject serves up to two requests. When there is a return journey, the object is
     * first filled with the return times and sent as a trip search of its own; its times, return
     * flag and link are then overwritten for the outward trip. The result reflects only the final
     * request. SessionTimeoutException goes to throwSessionTimeout, and any other exception gives
     * false.
     */
    public synchronized boolean saveTrip(TripSearch trip) throws SessionTimeoutException {
        JSONObject root = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        boolean isSuccess = true;
        Long returnTripSearchId = null;

        try {
            jsonObject.put("userId", UserService.getUserId());

            DriverRole role = trip.getRole();

            String roleStr = (role == DriverRole.ROLE_DRIVER ? "MUST_DRIVE" :
                    role == DriverRole.ROLE_PASSENGER ? "PASSENGER" :
                            role == DriverRole.ROLE_BOTH ? "CAN_DRIVE" : "PASSENGER");

            jsonObject.put("driverRole", roleStr);
            jsonObject.put("name", trip.getName() != null ? trip.getName() : "");
            jsonObject.put("isActive", trip.isActive());
            jsonObject.put("maximumAllowedJoinCostMinutes", 30);
            if (role == DriverRole.ROLE_PASSENGER) {
                jsonObject.put("carId", JSONObject.NULL);
            } else {
                jsonObject.put("carId", trip.getCarId());
            }
            jsonObject.put("repetitionStartsFrom", dateToJsonArray(trip.getDeparture()));
            jsonObject.put("weeklyRepetition", trip.getFrequency());
            jsonObject.put("onMonday", (trip.getDays() & TripSearch.DAY_FLAG_0) != 0);
            jsonObject.put("onTuesday", (trip.getDays() & TripSearch.DAY_FLAG_1) != 0);
            jsonObject.put("onWednesday", (trip.getDays() & TripSearch.DAY_FLAG_2) != 0);
            jsonObject.put("onThursday", (trip.getDays() & TripSearch.DAY_FLAG_3) != 0);
            jsonObject.put("onFriday", (trip.getDays() & TripSearch.DAY_FLAG_4) != 0);
            jsonObject.put("onSaturday", (trip.getDays() & TripSearch.DAY_FLAG_5) != 0);
            jsonObject.put("onSunday", (trip.getDays() & TripSearch.DAY_FLAG_6) != 0);
            // Start and end address text get the same placeholders as in addressToJson: localized
            // strings for street, city, state and country, "0" for the house number and "00000"
            // for the postcode.
            jsonObject.put("startStreet", valueOrDefault(trip.getStartLocation().getStreet(), AppReference.getAppContext().getResources().getString(R.string.no_street)));
            jsonObject.put("startHouseNo", valueOrDefault(trip.getStartLocation().getHouseNo(), "0"));
            jsonObject.put("startPostcode", valueOrDefault(trip.getStartLocation().getPostcode(), "00000"));
            jsonObject.put("startCity", valueOrDefault(trip.getStartLocation().getCity(), AppReference.getAppContext().getResources().getString(R.string.no_city)));
            jsonObject.put("startState", valueOrDefault(trip.getStartLocation().getState(), AppReference.getAppContext().getResources().getString(R.string.no_country)));
            jsonObject.put("startCountry", valueOrDefault(trip.getStartLocation().getCountry(), AppReference.getAppContext().getResources().getString(R.string.no_country)));
            jsonObject.put("startLongitude", trip.getStartLocation().getLongitude());
            jsonObject.put("startLatitude", trip.getStartLocation().getLatitude());

            jsonObject.put("endStreet", valueOrDefault(trip.getEndLocation().getStreet(), AppReference.getAppContext().getResources().getString(R.string.no_street)));
            jsonObject.put("endHouseNo", valueOrDefault(trip.getEndLocation().getHouseNo(), "0"));
            jsonObject.put("endPostcode", valueOrDefault(trip.getEndLocation().getPostcode(), "00000"));
            jsonObject.put("endCity", valueOrDefault(trip.getEndLocation().getCity(), AppReference.getAppContext().getResources().getString(R.string.no_city)));
            jsonObject.put("endState", valueOrDefault(trip.getEndLocation().getState(), AppReference.getAppContext().getResources().getString(R.string.no_country)));
            jsonObject.put("endCountry", valueOrDefault(trip.getEndLocation().getCountry(), AppReference.getAppContext().getResources().getString(R.string.no_country)));
            jsonObject.put("endLongitude", trip.getEndLocation().getLongitude());
            jsonObject.put("endLatitude", trip.getEndLocation().getLatitude());
            JSONArray tmpArray = new JSONArray();
            tmpArray.put(0);
            tmpArray.put(0);
            tmpArray.put(0);
            tmpArray.put(0);

            // The return journey is stored as a trip search of its own before the outward one
            if (trip.hasReturnJourney()) {
                jsonObject.put("desiredDepartureTime", toTimeArray(trip.getReturnStartTime(), tmpArray));
                jsonObject.put("desiredArrivalTime", toTimeArray(trip.getReturnEndTime(), tmpArray));
                jsonObject.put("isReturnTrip", true);
                // The return search itself never points to another return search.
                jsonObject.put("returnTripSearchId", JSONObject.NULL);
                if (trip.getReturnTripSearchId() == null) {
                    root.put("root", jsonObject);
                    // For a new return search, its id is taken from the response's created id
                    // and linked below as returnTripSearchId.
                    ApiResponse r = post(tripSearchPath, root);
                    returnTripSearchId = r.createdId;
                } else {
                    // An existing return search is updated in place under its own id. The id is
                    // then removed so that the outward request does not carry it.
                    jsonObject.put("id", trip.getReturnTripSearchId());
                    root.put("root", jsonObject);
                    put(tripSearchPath + '/' + trip.getReturnTripSearchId(), root);
                    jsonObject.remove("id");
                }

            }
            // From here the object describes the outward trip, and its times replace the return
            // times written above.
            jsonObject.put("desiredDepartureTime", toTimeArray(trip.getStartTime(), tmpArray));
            jsonObject.put("desiredArrivalTime", toTimeArray(trip.getEndTime(), tmpArray));
            jsonObject.put("isReturnTrip", trip.isReturnTrip());

            // Only a positive trip id goes into the body; a new trip with id 0 sends none.
            if (trip.getTripId() > 0) {
                jsonObject.put("id", trip.getTripId());
            }

            // The link is chosen in order: the already known return id, else the id just created
            // above, else JSON null. A createdId of 42, for example, is sent as returnTripSearchId
            // 42 after being narrowed to int.
            if (trip.hasReturnJourney()) {
                if (trip.getReturnTripSearchId() == null) {
                    if (returnTripSearchId == null) {
                        jsonObject.put("returnTripSearchId", JSONObject.NULL);
                    } else {
                        jsonObject.put("returnTripSearchId", returnTripSearchId.intValue());
                    }
                } else {
                    jsonObject.put("returnTripSearchId", trip.getReturnTripSearchId());
                }
            } else {
                jsonObject.put("returnTripSearchId", JSONObject.NULL);
            }
            root.put("root", jsonObject);

            // Id 0 marks a new trip, which is POSTed to aggr/tripsearch; any other id is PUT to
            // tripsearch/{id}.
            ApiResponse r = (trip.getTripId() == 0 ?
                    post(tripsUrl, root) :
                    put(tripSearchPath + '/' + trip.getTripId(), root));
            isSuccess = r.isSuccess();
        } catch (SessionTimeoutException e) {
            // The timeout is passed to the inherited throwSessionTimeout instead of being rethrown
            // directly.
            throwSessionTimeout();
        } catch (Exception e) {
            Log.d(logTag, "saveTripForUser: create JSON object fails");
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Sends the nested tripToJson payload and uses the same create-or-update rule as
     * saveTrip(TripSearch).
     */
    public synchronized boolean saveTrip(long tripId, TripSearch trip, boolean isReturn)
            throws SessionTimeoutException {
        boolean isSuccess = false;
        JSONObject root = new JSONObject();
        // When tripToJson returns null the call ends with false before any request is made.
        JSONObject jtrip = tripToJson(trip);
        if (jtrip == null)
            return false;
        try {
            if (trip.getTripId() > 0) {
                jtrip.put("id", trip.getTripId());
            }
            root.put("root", jtrip);
            ApiResponse r = (trip.getTripId() == 0 ?
                    post(tripsUrl, root) :
                    put(tripSearchPath + '/' + trip.getTripId(), root)
            );
            isSuccess = r.isSuccess();
        } catch (SessionTimeoutException e) {
            throwSessionTimeout();
            isSuccess = true;
        } catch (Exception e) {
            Log.d(logTag, "saveTripForUser: create JSON object fails");
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Returns the live list, not a copy. It is null before the first initLists, and a reload
     * replaces it rather than clearing it.
     */
    public synchronized ArrayList getTrips(boolean isAccepted) {
        return (isAccepted ? acceptedTrips : pendingTrips);
    }

    /**
     * Sends a DELETE to tripsearch/{id} with no body; the cached lists are left as they are.
     */
    public boolean deleteTrip(TripSearch trip) throws SessionTimeoutException {
        ApiResponse resp = delete(tripSearchPath + '/' + trip.getTripId(), null);
        return resp.isSuccess();
    }

    /**
     * New lists are created, so references handed out earlier by getTrips keep their old contents.
     */
    public void initLists() {
        acceptedTrips = new ArrayList();
        pendingTrips = new ArrayList();
        allTrips = new ArrayList();
    }

    /**
     * The trip last chosen by getTrip, or null before any lookup and after finishTrip.
     */
    public TripSearch getActiveTrip() {
        return currentTrip;
    }

    /**
     * Ends the active trip and empties the lists, so that the next getTrip loads fresh counts.
     */
    public void finishTrip() {
        currentTrip = null;
        initLists();
    }

    /**
     * The requests of a trip search belong to no carpool yet, so their carpool id is 0.
     */
    public long getCarpoolId() {
        return 0L;
    }
}
