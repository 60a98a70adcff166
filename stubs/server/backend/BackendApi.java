/*
 * Stand-in for the app's REST API (https://mobile-services.example/jctmfaapp/mfa/api/v09/), part
 * of the backend stand-in that BackendStub serves: profiles, cars, images, trip searches, request
 * messages, proposals (matches) and carpools, kept in memory and seeded from stubs/users.
 */
package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bodies come and go as {"root": ...}, lists as root.data. A create answers 201 with the path of
 * the new object (its id last), which BackendStub turns into the Location header. Proposals are
 * worked out on each call: the active trip searches of other users and the open carpools without
 * the user that share a weekday and end within NEAR_METRES of the trip search's end.
 */
class BackendApi {

    private static final double NEAR_METRES = 2000;
    private static final String[] DAYS = {"onMonday", "onTuesday", "onWednesday", "onThursday", "onFriday", "onSaturday", "onSunday"};
    private static final String[] ADDRESS_KEYS = {"street", "houseNo", "postcode", "city", "state", "country"};
    private static final String[] ROLES = {"MUST_DRIVE", "CAN_DRIVE", "PASSENGER"};

    /**
     * An answer with a 4xx or 5xx status; the message goes out as root.error[0].message.
     */
    static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class Reply {
        final int status;
        final String location;
        final JSONObject body;

        Reply(int status, String location, JSONObject root) throws JSONException {
            this.status = status;
            this.location = location;
            this.body = new JSONObject().put("root", root);
        }
    }

    private static class User {
        long id;
        String username, password, firstName, lastName, email, phoneNumber, gender;
        String notificationFrequency = "NEVER";
        JSONArray birthDate;
        long imageId;
        boolean agbAccepted = true, dataPrivacyAccepted = true;
        String agbAcceptedTstamp, dataPrivacyAcceptedTstamp;
    }

    private static class Car {
        long id, userId;
        String description;
        int freeSeats;
        boolean isDefault;
    }

    private static class Image {
        long id, tstamp;
        String mimeType, fileData;
    }

    private static class TripSearch {
        final long id, userId;
        String driverRole, name;
        boolean active, returnTrip;
        Integer maxJoinCost;
        Long carId, returnId;
        JSONObject schedule, start, end;
        JSONArray departure, arrival;

        TripSearch(long id, long userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    private static class Message {
        long id, userId;
        String type, status, text;
        Long tripSearchId, carpoolId, fromTripSearchId;
    }

    private static class Waypoint {
        long id, userId;
        Long tripSearchId;
        int sortOrder;
        JSONObject address;
    }

    private static class Carpool {
        final long id, createdBy;
        long imageId;
        String name;
        boolean full;
        int distance, duration;
        Long carId, returnId;
        JSONObject schedule, destination;
        JSONArray departure, arrival;
        List<Waypoint> waypoints = new ArrayList<>();

        Carpool(long id, long createdBy) {
            this.id = id;
            this.createdBy = createdBy;
        }
    }

    private long nextId = 1000;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, Car> cars = new LinkedHashMap<>();
    private final Map<Long, Image> images = new LinkedHashMap<>();
    private final Map<Long, TripSearch> tripSearches = new LinkedHashMap<>();
    private final Map<Long, Message> messages = new LinkedHashMap<>();
    private final Map<Long, Carpool> carpools = new LinkedHashMap<>();

    /**
     * Reads the users file: per line id;username;password;firstName;lastName;email;phoneNumber;
     * gender;birthDate (yyyy-mm-dd);carId;carDescription;freeSeats, with # comments.
     */
    BackendApi(File usersFile) throws Exception {
        String now = String.format("%tFT%<tT", Calendar.getInstance());
        for (String line : Files.readAllLines(usersFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] field = line.split(";", -1);
            User user = new User();
            user.id = Long.parseLong(field[0].trim());
            user.username = field[1];
            user.password = field[2];
            user.firstName = field[3];
            user.lastName = field[4];
            user.email = field[5];
            user.phoneNumber = field[6];
            user.gender = field[7];
            user.birthDate = new JSONArray();
            for (String part : field[8].split("-")) {
                user.birthDate.put(Integer.parseInt(part));
            }
            user.agbAcceptedTstamp = now;
            user.dataPrivacyAcceptedTstamp = now;
            users.put(user.id, user);

            Car car = new Car();
            car.id = Long.parseLong(field[9].trim());
            car.userId = user.id;
            car.description = field[10];
            car.freeSeats = Integer.parseInt(field[11].trim());
            car.isDefault = true;
            cars.put(car.id, car);
        }
    }

    synchronized Long authenticate(String username, String password) {
        for (User user : users.values()) {
            if (user.username.equals(username) && user.password.equals(password)) {
                return user.id;
            }
        }
        return null;
    }

    /**
     * Serves one call of the signed-in user me; path is relative to api/v09/ and root is the
     * request body's root object (POST and PUT only).
     */
    synchronized Reply call(long me, String method, String path, JSONObject root) throws JSONException {
        // numeric segments become {} and are collected in order
        List<Long> ids = new ArrayList<>();
        StringBuilder pattern = new StringBuilder(method).append(' ');
        for (String segment : path.split("/")) {
            if (segment.matches("-?\\d+")) {
                ids.add(Long.parseLong(segment));
                segment = "{}";
            }
            pattern.append(pattern.charAt(pattern.length() - 1) == ' ' ? "" : "/").append(segment);
        }
        long id = ids.isEmpty() ? 0 : ids.get(0);

        switch (pattern.toString()) {
            case "GET aggr/user":
                return ok(renderUser(find(users, me, "user")));
            case "GET user/{}":
                return ok(renderUser(find(users, id, "user")));
            case "PUT user/{}":
                requireSelf(me, id);
                return updateUser(find(users, id, "user"), root);
            case "GET user/{}/car":
                JSONArray userCars = new JSONArray();
                for (Car car : carsOf(find(users, id, "user").id)) {
                    userCars.put(renderCar(car));
                }
                return list(userCars);
            case "POST car":
                return saveCar(me, new Car(), root);
            case "PUT car/{}":
                return saveCar(me, find(cars, id, "car"), root);
            case "DELETE car/{}":
                requireSelf(me, find(cars, id, "car").userId);
                cars.remove(id);
                return ok(new JSONObject().put("id", id));
            case "POST image":
                return saveImage(new Image(), root);
            case "PUT image/{}":
                return saveImage(find(images, id, "image"), root);
            case "GET image/{}":
                Image image = find(images, id, "image");
                return ok(new JSONObject().put("id", image.id).put("mimeType", image.mimeType)
                        .put("fileData", image.fileData).put("tstamp", image.tstamp));
            case "POST message":
                return sendMessage(me, root);
            case "PUT message/{}":
                return updateMessage(me, find(messages, id, "message"), root);
            case "GET aggr/tripsearch/{}/message":
                return list(openMessages("CREATE_CARPOOL", find(tripSearches, id, "trip search").id, null));
            case "GET aggr/carpool/{}/message":
                return list(openMessages("JOIN_CARPOOL", null, find(carpools, id, "carpool").id));
            case "GET aggr/tripsearch/{}/match":
                return list(renderMatches(find(tripSearches, id, "trip search")));
            case "GET aggr/tripsearch/{}/carpool":
            case "GET aggr/user/{}/carpool":
                boolean byTripSearch = path.startsWith("aggr/tripsearch");
                JSONArray found = new JSONArray();
                for (Carpool carpool : carpools.values()) {
                    for (Waypoint waypoint : carpool.waypoints) {
                        if (byTripSearch ? Long.valueOf(id).equals(waypoint.tripSearchId) : waypoint.userId == id) {
                            found.put(renderCarpool(carpool));
                            break;
                        }
                    }
                }
                return list(found);
            case "POST aggr/carpool":
                return createCarpool(me, root);
            case "POST carpool":
                Carpool carpool = new Carpool(nextId++, me);
                applyFlatCarpool(carpool, root);
                carpools.put(carpool.id, carpool);
                return created("carpool", carpool.id);
            case "PUT carpool/{}":
                Carpool edited = find(carpools, id, "carpool");
                Carpool outward = edited;
                for (Carpool other : carpools.values()) {
                    // the members of the outward carpool may edit its return carpool
                    outward = Long.valueOf(id).equals(other.returnId) ? other : outward;
                }
                requireMember(me, outward);
                applyFlatCarpool(edited, root);
                return ok(new JSONObject().put("id", id));
            case "PUT aggr/carpool/{}/waypoint":
                return reorderWaypoints(me, find(carpools, id, "carpool"), root);
            case "POST aggr/carpool/{}/waypoint":
                return acceptJoin(me, find(carpools, id, "carpool"), root);
            case "DELETE waypoint/{}":
                return leave(me, id);
            case "GET aggr/user/{}/tripsearch":
                JSONArray own = new JSONArray();
                for (TripSearch tripSearch : tripSearches.values()) {
                    // return trips are reached through their outward trip's returnJourney
                    if (tripSearch.userId == id && !tripSearch.returnTrip) {
                        own.put(renderTripSearch(tripSearch));
                    }
                }
                return list(own);
            case "POST aggr/tripsearch":
                return createTripSearch(me, root);
            case "POST tripsearch":
                TripSearch tripSearch = new TripSearch(nextId++, me);
                applyFlatTripSearch(tripSearch, root);
                tripSearches.put(tripSearch.id, tripSearch);
                return created("tripsearch", tripSearch.id);
            case "PUT tripsearch/{}":
                TripSearch changed = find(tripSearches, id, "trip search");
                requireSelf(me, changed.userId);
                applyFlatTripSearch(changed, root);
                return ok(new JSONObject().put("id", id));
            case "DELETE tripsearch/{}":
                return deleteTripSearch(me, find(tripSearches, id, "trip search"));
            default:
                throw new Failure(404, "no resource " + method + " " + path);
        }
    }

    // profiles, cars and images

    private Reply updateUser(User user, JSONObject root) throws JSONException {
        user.firstName = text(root, "firstName", user.firstName);
        user.lastName = text(root, "lastName", user.lastName);
        user.email = text(root, "email", user.email);
        user.phoneNumber = text(root, "phoneNumber", user.phoneNumber);
        if (!root.isNull("gender")) {
            user.gender = oneOf(root.getString("gender"), "MALE", "FEMALE", "NONE");
        }
        user.notificationFrequency = text(root, "notificationFrequency", user.notificationFrequency);
        if (root.optJSONArray("birthDate") != null) {
            user.birthDate = root.getJSONArray("birthDate");
        }
        // the app leaves imageId out when the user has no image
        user.imageId = root.optLong("imageId");
        user.agbAccepted = root.optBoolean("agbAccepted", user.agbAccepted);
        user.agbAcceptedTstamp = text(root, "agbAcceptedTstamp", user.agbAcceptedTstamp);
        user.dataPrivacyAccepted = root.optBoolean("dataPrivacyAccepted", user.dataPrivacyAccepted);
        user.dataPrivacyAcceptedTstamp = text(root, "dataPrivacyAcceptedTstamp", user.dataPrivacyAcceptedTstamp);
        return ok(new JSONObject().put("id", user.id));
    }

    private Reply saveCar(long me, Car car, JSONObject root) throws JSONException {
        boolean isNew = car.id == 0;
        requireSelf(me, isNew ? root.optLong("userId") : car.userId);
        car.userId = me;
        car.description = text(root, "description", "");
        car.freeSeats = root.optInt("freeSeats");
        car.isDefault = root.optBoolean("isDefault");
        if (car.isDefault) {
            for (Car other : carsOf(me)) {
                other.isDefault = false;
            }
        }
        if (isNew) {
            car.id = nextId++;
            cars.put(car.id, car);
            return created("car", car.id);
        }
        return ok(new JSONObject().put("id", car.id));
    }

    private Reply saveImage(Image image, JSONObject root) throws JSONException {
        image.mimeType = text(root, "mimeType", "image/png");
        image.fileData = text(root, "fileData", "");
        // a changed image gets a new tstamp, so that cached copies are not used any more
        image.tstamp = Math.max(System.currentTimeMillis(), image.tstamp + 1);
        if (image.id == 0) {
            image.id = nextId++;
            images.put(image.id, image);
            return created("image", image.id);
        }
        return ok(new JSONObject().put("id", image.id));
    }

    // trip searches

    private Reply createTripSearch(long me, JSONObject root) throws JSONException {
        TripSearch tripSearch = new TripSearch(nextId++, me);
        applyCommon(tripSearch, root);
        tripSearch.schedule = schedule(root.getJSONObject("schedule"));
        tripSearch.start = location(root.getJSONObject("startLocation"), "");
        tripSearch.end = location(root.getJSONObject("endLocation"), "");
        tripSearch.departure = time(root.optJSONObject("outwardJourney"), "desiredDepartureTime");
        tripSearch.arrival = time(root.optJSONObject("outwardJourney"), "desiredArrivalTime");
        tripSearches.put(tripSearch.id, tripSearch);

        // the return journey becomes a trip search of its own, from the end back to the start
        JSONObject back = root.optJSONObject("returnJourney");
        if (back != null) {
            TripSearch returnTrip = new TripSearch(nextId++, me);
            returnTrip.driverRole = tripSearch.driverRole;
            returnTrip.name = tripSearch.name;
            returnTrip.active = tripSearch.active;
            returnTrip.returnTrip = true;
            returnTrip.maxJoinCost = tripSearch.maxJoinCost;
            returnTrip.carId = tripSearch.carId;
            returnTrip.schedule = tripSearch.schedule;
            returnTrip.start = tripSearch.end;
            returnTrip.end = tripSearch.start;
            returnTrip.departure = time(back, "desiredDepartureTime");
            returnTrip.arrival = time(back, "desiredArrivalTime");
            tripSearches.put(returnTrip.id, returnTrip);
            tripSearch.returnId = returnTrip.id;
        }
        return created("tripsearch", tripSearch.id);
    }

    /**
     * The flat layout of POST tripsearch and PUT tripsearch/{id}. A return trip carries the
     * locations of its outward trip, so they are swapped.
     */
    private void applyFlatTripSearch(TripSearch tripSearch, JSONObject root) throws JSONException {
        applyCommon(tripSearch, root);
        tripSearch.schedule = schedule(root);
        tripSearch.returnTrip = root.optBoolean("isReturnTrip");
        tripSearch.start = location(root, tripSearch.returnTrip ? "end" : "start");
        tripSearch.end = location(root, tripSearch.returnTrip ? "start" : "end");
        tripSearch.departure = time(root, "desiredDepartureTime");
        tripSearch.arrival = time(root, "desiredArrivalTime");
        long returnId = root.optLong("returnTripSearchId");
        tripSearch.returnId = returnId > 0 ? returnId : null;
    }

    private static void applyCommon(TripSearch tripSearch, JSONObject root) throws JSONException {
        tripSearch.driverRole = oneOf(root.getString("driverRole"), ROLES);
        tripSearch.name = text(root, "name", "");
        tripSearch.active = root.optBoolean("isActive", true);
        tripSearch.maxJoinCost = optInteger(root, "maximumAllowedJoinCostMinutes");
        tripSearch.carId = root.isNull("carId") ? null : root.getLong("carId");
    }

    private Reply deleteTripSearch(long me, TripSearch tripSearch) throws JSONException {
        requireSelf(me, tripSearch.userId);
        List<Long> gone = new ArrayList<>();
        gone.add(tripSearch.id);
        if (tripSearch.returnId != null) {
            gone.add(tripSearch.returnId);
        }
        tripSearches.keySet().removeAll(gone);
        for (Iterator<Message> iterator = messages.values().iterator(); iterator.hasNext(); ) {
            Message message = iterator.next();
            if (gone.contains(message.tripSearchId) || gone.contains(message.fromTripSearchId)) {
                iterator.remove();
            }
        }
        return ok(new JSONObject().put("id", tripSearch.id));
    }

    // proposals

    private List<TripSearch> matchingTripSearches(TripSearch tripSearch) {
        List<TripSearch> found = new ArrayList<>();
        for (TripSearch other : tripSearches.values()) {
            if (tripSearch.active && other.active && other.userId != tripSearch.userId
                    && rolesFit(tripSearch.driverRole, other.driverRole)
                    && shareDay(tripSearch.schedule, other.schedule)
                    && distance(tripSearch.end, other.end) <= NEAR_METRES
                    && !shareCarpool(tripSearch.id, other.id)) {
                found.add(other);
            }
        }
        return found;
    }

    private List<Carpool> matchingCarpools(TripSearch tripSearch) {
        List<Carpool> found = new ArrayList<>();
        for (Carpool carpool : carpools.values()) {
            if (tripSearch.active && !carpool.full && !carpool.waypoints.isEmpty()
                    && !isMember(tripSearch.userId, carpool)
                    && shareDay(tripSearch.schedule, carpool.schedule)
                    && distance(tripSearch.end, carpool.destination) <= NEAR_METRES) {
                found.add(carpool);
            }
        }
        return found;
    }

    private JSONArray renderMatches(TripSearch tripSearch) throws JSONException {
        JSONArray matches = new JSONArray();
        for (TripSearch other : matchingTripSearches(tripSearch)) {
            matches.put(new JSONObject().put("id", other.id).put("matchType", "TRIP_SEARCH")
                    .put("meterDistanceStart", Math.round(distance(tripSearch.start, other.start)))
                    .put("meterDistanceEnd", Math.round(distance(tripSearch.end, other.end)))
                    .put("tripsearch", renderTripSearch(other)));
        }
        for (Carpool carpool : matchingCarpools(tripSearch)) {
            // the start distance is the one to the driver's stop
            matches.put(new JSONObject().put("id", carpool.id).put("matchType", "CARPOOL")
                    .put("meterDistanceStart", Math.round(distance(tripSearch.start, carpool.waypoints.get(0).address)))
                    .put("meterDistanceEnd", Math.round(distance(tripSearch.end, carpool.destination)))
                    .put("carpool", renderCarpool(carpool)));
        }
        return matches;
    }

    /**
     * Two drivers or two passengers make no carpool.
     */
    private static boolean rolesFit(String role, String other) {
        return !(role.equals(other) && !role.equals("CAN_DRIVE"));
    }

    /**
     * A weekday on which both run; two schedules without weekdays run once, on their start day.
     */
    private static boolean shareDay(JSONObject schedule, JSONObject other) {
        boolean weekly = false;
        for (String day : DAYS) {
            if (schedule.optBoolean(day) && other.optBoolean(day)) {
                return true;
            }
            weekly |= schedule.optBoolean(day) || other.optBoolean(day);
        }
        return !weekly && String.valueOf(schedule.optJSONArray("repetitionStartsFrom"))
                .equals(String.valueOf(other.optJSONArray("repetitionStartsFrom")));
    }

    private boolean shareCarpool(long tripSearchId, long otherId) {
        for (Carpool carpool : carpools.values()) {
            boolean one = false, other = false;
            for (Waypoint waypoint : carpool.waypoints) {
                one |= Long.valueOf(tripSearchId).equals(waypoint.tripSearchId);
                other |= Long.valueOf(otherId).equals(waypoint.tripSearchId);
            }
            if (one && other) {
                return true;
            }
        }
        return false;
    }

    // request messages

    private Reply sendMessage(long me, JSONObject root) throws JSONException {
        Message message = new Message();
        message.userId = me;
        message.type = oneOf(root.getString("requestMessageType"), "CREATE_CARPOOL", "JOIN_CARPOOL");
        message.status = "NONE";
        message.text = text(root, "text", "");
        message.fromTripSearchId = find(tripSearches, root.getLong("fromTripSearchId"), "trip search").id;
        requireSelf(me, tripSearches.get(message.fromTripSearchId).userId);
        if (message.type.equals("CREATE_CARPOOL")) {
            message.tripSearchId = find(tripSearches, root.optLong("tripSearchId"), "trip search").id;
        } else {
            message.carpoolId = find(carpools, root.optLong("carpoolId"), "carpool").id;
        }
        message.id = nextId++;
        messages.put(message.id, message);
        return created("message", message.id);
    }

    /**
     * The sender or the receiver sets a new status, such as DECLINED.
     */
    private Reply updateMessage(long me, Message message, JSONObject root) throws JSONException {
        TripSearch target = message.tripSearchId == null ? null : tripSearches.get(message.tripSearchId);
        Carpool carpool = message.carpoolId == null ? null : carpools.get(message.carpoolId);
        if (message.userId != me && !(target != null && target.userId == me) && !(carpool != null && isMember(me, carpool))) {
            throw new Failure(403, "not your request");
        }
        message.status = oneOf(text(root, "status", message.status), "NONE", "ACCEPTED", "DECLINED");
        message.text = text(root, "text", message.text);
        return ok(new JSONObject().put("id", message.id));
    }

    private JSONArray openMessages(String type, Long tripSearchId, Long carpoolId) throws JSONException {
        JSONArray found = new JSONArray();
        for (Message message : messages.values()) {
            TripSearch from = tripSearches.get(message.fromTripSearchId);
            if (message.type.equals(type) && message.status.equals("NONE") && from != null
                    && (tripSearchId == null || tripSearchId.equals(message.tripSearchId))
                    && (carpoolId == null || carpoolId.equals(message.carpoolId))) {
                found.put(new JSONObject().put("id", message.id).put("message", message.text)
                        .put("tripSearch", renderTripSearch(from)));
            }
        }
        return found;
    }

    // carpools

    /**
     * A carpool made from an accepted CREATE_CARPOOL request: the driver's stop first, then the
     * passenger's; the driver's car.
     */
    private Reply createCarpool(long me, JSONObject root) throws JSONException {
        TripSearch driver = find(tripSearches, root.getLong("driverTripSearchId"), "trip search");
        TripSearch passenger = find(tripSearches, root.getLong("passengerTripSearchId"), "trip search");
        if (driver.userId != me && passenger.userId != me) {
            throw new Failure(403, "neither trip search is yours");
        }
        Message request = messages.get(root.optLong("requestMessageId"));
        if (request != null) {
            request.status = "ACCEPTED";
        }

        Carpool carpool = new Carpool(nextId++, me);
        carpool.name = text(root, "name", driver.name);
        carpool.full = root.optBoolean("isFull");
        carpool.distance = root.optInt("distance");
        carpool.duration = root.optInt("duration");
        carpool.schedule = schedule(root.has("schedule") ? root.getJSONObject("schedule") : driver.schedule);
        carpool.destination = root.has("destination") ? location(root.getJSONObject("destination"), "") : driver.end;
        JSONObject outward = root.optJSONObject("outwardJourney");
        carpool.departure = outward == null ? driver.departure : time(outward, "desiredDepartureTime");
        carpool.arrival = outward == null ? driver.arrival : time(outward, "desiredArrivalTime");
        carpool.waypoints.add(waypoint(driver, 1));
        carpool.waypoints.add(waypoint(passenger, 2));
        carpool.carId = driver.carId;
        assignDriverCar(carpool);
        JSONObject logo = root.optJSONObject("image");
        if (logo != null) {
            Reply image = saveImage(new Image(), logo);
            carpool.imageId = image.body.getJSONObject("root").getLong("id");
        }
        carpools.put(carpool.id, carpool);

        JSONObject back = root.optJSONObject("returnJourney");
        if (back != null) {
            Carpool returnCarpool = new Carpool(nextId++, me);
            returnCarpool.name = carpool.name;
            returnCarpool.schedule = carpool.schedule;
            returnCarpool.destination = driver.start;
            returnCarpool.departure = time(back, "desiredDepartureTime");
            returnCarpool.arrival = time(back, "desiredArrivalTime");
            returnCarpool.carId = carpool.carId;
            carpools.put(returnCarpool.id, returnCarpool);
            carpool.returnId = returnCarpool.id;
        }
        return created("carpool", carpool.id);
    }

    /**
     * The flat layout of POST carpool and PUT carpool/{id}.
     */
    private void applyFlatCarpool(Carpool carpool, JSONObject root) throws JSONException {
        carpool.name = text(root, "name", "");
        carpool.full = root.optBoolean("isFull");
        carpool.distance = root.optInt("distance");
        carpool.duration = root.optInt("duration");
        carpool.schedule = schedule(root);
        carpool.destination = location(root, "dest");
        carpool.departure = time(root, "desiredDepartureTime");
        carpool.arrival = time(root, "desiredArrivalTime");
        carpool.carId = root.isNull("carId") ? null : root.getLong("carId");
        if (root.has("imageId")) {
            carpool.imageId = root.optLong("imageId");
        }
        long returnId = root.optLong("returnCarpoolId");
        carpool.returnId = returnId > 0 ? returnId : null;
    }

    private Reply reorderWaypoints(long me, Carpool carpool, JSONObject root) throws JSONException {
        requireMember(me, carpool);
        setSortOrders(carpool, root.getJSONArray("waypoints"), null);
        carpool.distance = root.optInt("distance", carpool.distance);
        carpool.duration = root.optInt("duration", carpool.duration);
        renumber(carpool);
        assignDriverCar(carpool);
        return ok(new JSONObject().put("id", carpool.id));
    }

    /**
     * A member accepts a JOIN_CARPOOL request: the requester's start becomes a stop, where the
     * entry without id stands, else last.
     */
    private Reply acceptJoin(long me, Carpool carpool, JSONObject root) throws JSONException {
        requireMember(me, carpool);
        Message request = find(messages, root.getLong("requestMessageId"), "message");
        if (!request.type.equals("JOIN_CARPOOL") || !Long.valueOf(carpool.id).equals(request.carpoolId)
                || !request.status.equals("NONE")) {
            throw new Failure(400, "message " + request.id + " is no open request to join carpool " + carpool.id);
        }
        TripSearch requester = find(tripSearches, request.fromTripSearchId, "trip search");
        if (isMember(requester.userId, carpool)) {
            throw new Failure(400, "already a member of carpool " + carpool.id);
        }
        Waypoint added = waypoint(requester, Integer.MAX_VALUE);
        setSortOrders(carpool, root.optJSONArray("waypoints"), added);
        carpool.waypoints.add(added);
        carpool.distance = root.optInt("distance", carpool.distance);
        carpool.duration = root.optInt("duration", carpool.duration);
        renumber(carpool);
        assignDriverCar(carpool);
        request.status = "ACCEPTED";
        return created("waypoint", added.id);
    }

    /**
     * A member leaves; a carpool without members is gone.
     */
    private Reply leave(long me, long waypointId) throws JSONException {
        for (Carpool carpool : carpools.values()) {
            for (Waypoint waypoint : carpool.waypoints) {
                if (waypoint.id == waypointId) {
                    requireSelf(me, waypoint.userId);
                    carpool.waypoints.remove(waypoint);
                    if (carpool.waypoints.isEmpty()) {
                        carpools.remove(carpool.id);
                    } else {
                        renumber(carpool);
                        assignDriverCar(carpool);
                    }
                    return ok(new JSONObject().put("id", waypointId));
                }
            }
        }
        throw new Failure(404, "no waypoint " + waypointId);
    }

    private Waypoint waypoint(TripSearch tripSearch, int sortOrder) {
        Waypoint waypoint = new Waypoint();
        waypoint.id = nextId++;
        waypoint.userId = tripSearch.userId;
        waypoint.tripSearchId = tripSearch.id;
        waypoint.address = tripSearch.start;
        waypoint.sortOrder = sortOrder;
        return waypoint;
    }

    /**
     * Sets the sort orders of the entries {id, sortOrder}; an entry without id stands for the
     * added stop. Nothing changes when an id is not a stop of the carpool.
     */
    private static void setSortOrders(Carpool carpool, JSONArray order, Waypoint added) throws JSONException {
        Map<Waypoint, Integer> sortOrders = new LinkedHashMap<>();
        for (int i = 0; order != null && i < order.length(); i++) {
            JSONObject entry = order.getJSONObject(i);
            Waypoint target = entry.isNull("id") ? added : null;
            for (Waypoint waypoint : carpool.waypoints) {
                if (!entry.isNull("id") && waypoint.id == entry.getLong("id")) {
                    target = waypoint;
                }
            }
            if (target == null) {
                throw new Failure(400, "no waypoint " + entry.opt("id") + " in carpool " + carpool.id);
            }
            sortOrders.put(target, entry.getInt("sortOrder"));
        }
        for (Map.Entry<Waypoint, Integer> entry : sortOrders.entrySet()) {
            entry.getKey().sortOrder = entry.getValue();
        }
    }

    /**
     * Orders the stops by sortOrder and numbers them 1..n; 1 is the driver.
     */
    private static void renumber(Carpool carpool) {
        carpool.waypoints.sort(Comparator.comparingInt(waypoint -> waypoint.sortOrder));
        for (int i = 0; i < carpool.waypoints.size(); i++) {
            carpool.waypoints.get(i).sortOrder = i + 1;
        }
    }

    /**
     * The carpool drives in the driver's car: the one it has if it is the driver's, else the
     * driver's default car, else none.
     */
    private void assignDriverCar(Carpool carpool) {
        long driverId = carpool.waypoints.get(0).userId;
        Car car = carpool.carId == null ? null : cars.get(carpool.carId);
        if (car == null || car.userId != driverId) {
            carpool.carId = null;
            for (Car own : carsOf(driverId)) {
                if (carpool.carId == null || own.isDefault) {
                    carpool.carId = own.id;
                }
            }
        }
    }

    private static boolean isMember(long userId, Carpool carpool) {
        for (Waypoint waypoint : carpool.waypoints) {
            if (waypoint.userId == userId) {
                return true;
            }
        }
        return false;
    }

    private static void requireMember(long me, Carpool carpool) {
        if (carpool.createdBy != me && !isMember(me, carpool)) {
            throw new Failure(403, "not a member of carpool " + carpool.id);
        }
    }

    // rendering, in the shapes that the app reads

    private JSONObject renderUser(User user) throws JSONException {
        JSONArray userCars = new JSONArray();
        for (Car car : carsOf(user.id)) {
            userCars.put(renderCar(car));
        }
        JSONObject json = new JSONObject().put("id", user.id).put("externalUserId", user.username)
                .put("firstName", user.firstName).put("lastName", user.lastName).put("email", user.email)
                .put("phoneNumber", user.phoneNumber).put("gender", user.gender)
                .put("notificationFrequency", user.notificationFrequency).put("birthDate", user.birthDate)
                .put("driverRole", userCars.length() > 0 ? "CAN_DRIVE" : "PASSENGER")
                .put("agbAccepted", user.agbAccepted).put("agbAcceptedTstamp", user.agbAcceptedTstamp)
                .put("dataPrivacyAccepted", user.dataPrivacyAccepted)
                .put("dataPrivacyAcceptedTstamp", user.dataPrivacyAcceptedTstamp)
                .put("cars", userCars);
        return putImage(json, user.imageId);
    }

    private static JSONObject renderCar(Car car) throws JSONException {
        return new JSONObject().put("id", car.id).put("userId", car.userId).put("description", car.description)
                .put("freeSeats", car.freeSeats).put("isDefault", car.isDefault);
    }

    private JSONObject renderTripSearch(TripSearch tripSearch) throws JSONException {
        int requests = 0;
        for (Message message : messages.values()) {
            if (message.type.equals("CREATE_CARPOOL") && message.status.equals("NONE")
                    && Long.valueOf(tripSearch.id).equals(message.tripSearchId)) {
                requests++;
            }
        }
        int memberships = 0;
        for (Carpool carpool : carpools.values()) {
            for (Waypoint waypoint : carpool.waypoints) {
                if (Long.valueOf(tripSearch.id).equals(waypoint.tripSearchId)) {
                    memberships++;
                }
            }
        }
        Car car = tripSearch.carId == null ? null : cars.get(tripSearch.carId);
        TripSearch back = tripSearch.returnId == null ? null : tripSearches.get(tripSearch.returnId);
        return new JSONObject().put("id", tripSearch.id)
                .put("driverRole", tripSearch.driverRole).put("name", tripSearch.name)
                .put("isActive", tripSearch.active)
                .put("maximumAllowedJoinCostMinutes", orNull(tripSearch.maxJoinCost))
                .put("car", car == null ? JSONObject.NULL : renderCar(car))
                .put("counts", new JSONObject()
                        .put("matchesCount", matchingTripSearches(tripSearch).size() + matchingCarpools(tripSearch).size())
                        .put("createCarpoolRequestCount", requests).put("carpoolCount", memberships))
                .put("user", renderUser(users.get(tripSearch.userId)))
                .put("schedule", tripSearch.schedule)
                .put("startLocation", tripSearch.start).put("endLocation", tripSearch.end)
                .put("outwardJourney", journey(null, tripSearch.departure, tripSearch.arrival))
                .put("returnJourney", back == null ? JSONObject.NULL : journey(back.id, back.departure, back.arrival));
    }

    private JSONObject renderCarpool(Carpool carpool) throws JSONException {
        int joinRequests = 0;
        for (Message message : messages.values()) {
            if (message.type.equals("JOIN_CARPOOL") && message.status.equals("NONE")
                    && Long.valueOf(carpool.id).equals(message.carpoolId)) {
                joinRequests++;
            }
        }
        JSONArray waypoints = new JSONArray();
        for (Waypoint waypoint : carpool.waypoints) {
            User user = users.get(waypoint.userId);
            TripSearch tripSearch = waypoint.tripSearchId == null ? null : tripSearches.get(waypoint.tripSearchId);
            JSONObject json = new JSONObject().put("id", waypoint.id).put("name", user.firstName + " " + user.lastName)
                    .put("sortOrder", waypoint.sortOrder).put("user", renderUser(user)).put("address", waypoint.address);
            if (tripSearch != null) {
                json.put("driverRole", tripSearch.driverRole);
            }
            waypoints.put(json);
        }
        Car car = carpool.carId == null ? null : cars.get(carpool.carId);
        Carpool back = carpool.returnId == null ? null : carpools.get(carpool.returnId);
        JSONObject json = new JSONObject().put("id", carpool.id).put("name", carpool.name)
                .put("isFull", carpool.full)
                .put("duration", carpool.duration).put("distance", carpool.distance)
                .put("counts", new JSONObject().put("memberCount", carpool.waypoints.size()).put("joinRequestCount", joinRequests))
                .put("schedule", carpool.schedule).put("destination", carpool.destination)
                .put("waypoints", waypoints)
                .put("outwardJourney", journey(null, carpool.departure, carpool.arrival))
                .put("returnJourney", back == null ? JSONObject.NULL : journey(back.id, back.departure, back.arrival))
                .put("car", car == null ? JSONObject.NULL : renderCar(car));
        return putImage(json, carpool.imageId);
    }

    /**
     * The image's tstamp is the one that GET image/{id} answers, so the app's cached copy is used.
     */
    private JSONObject putImage(JSONObject json, long imageId) throws JSONException {
        Image image = images.get(imageId);
        if (image != null) {
            json.put("image", new JSONObject().put("id", image.id).put("tstamp", image.tstamp));
        }
        return json;
    }

    private static JSONObject journey(Long id, JSONArray departure, JSONArray arrival) throws JSONException {
        JSONObject journey = new JSONObject().put("desiredDepartureTime", departure).put("desiredArrivalTime", arrival);
        return id == null ? journey : journey.put("id", id.longValue());
    }

    // reading bodies

    private static JSONObject schedule(JSONObject source) throws JSONException {
        JSONObject schedule = new JSONObject();
        for (String day : DAYS) {
            schedule.put(day, source.optBoolean(day));
        }
        JSONArray startsFrom = source.optJSONArray("repetitionStartsFrom");
        if (startsFrom == null) {
            Calendar today = Calendar.getInstance();
            startsFrom = new JSONArray().put(today.get(Calendar.YEAR)).put(today.get(Calendar.MONTH) + 1)
                    .put(today.get(Calendar.DAY_OF_MONTH));
        }
        return schedule.put("repetitionStartsFrom", startsFrom).put("weeklyRepetition", source.optInt("weeklyRepetition", 1));
    }

    /**
     * A location from its own object (prefix "") or from the flat fields, such as startStreet
     * and startLatitude (prefix "start").
     */
    private static JSONObject location(JSONObject source, String prefix) throws JSONException {
        JSONObject location = new JSONObject()
                .put("latitude", source.optDouble(key(prefix, "latitude"), 0))
                .put("longitude", source.optDouble(key(prefix, "longitude"), 0));
        for (String name : ADDRESS_KEYS) {
            location.put(name, text(source, key(prefix, name), ""));
        }
        return location;
    }

    private static String key(String prefix, String name) {
        return prefix.isEmpty() ? name : prefix + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static JSONArray time(JSONObject source, String key) {
        JSONArray time = source == null ? null : source.optJSONArray(key);
        return time != null ? time : new JSONArray().put(0).put(0).put(0).put(0);
    }

    /**
     * A string field; a missing key or JSON null gives the fallback (org.json would give "null").
     */
    private static String text(JSONObject source, String key, String fallback) {
        return source.isNull(key) ? fallback : source.optString(key, fallback);
    }

    private static String oneOf(String value, String... allowed) {
        for (String name : allowed) {
            if (name.equals(value)) {
                return value;
            }
        }
        throw new Failure(400, "unknown value " + value);
    }

    private static Integer optInteger(JSONObject source, String key) throws JSONException {
        return source.isNull(key) ? null : source.getInt(key);
    }

    private static Object orNull(Object value) {
        return value == null ? JSONObject.NULL : value;
    }

    /**
     * The great-circle distance in metres between two locations.
     */
    private static double distance(JSONObject from, JSONObject to) {
        return distance(from.optDouble("latitude"), from.optDouble("longitude"), to.optDouble("latitude"), to.optDouble("longitude"));
    }

    static double distance(double latitude, double longitude, double toLatitude, double toLongitude) {
        double dLatitude = Math.toRadians(toLatitude - latitude);
        double dLongitude = Math.toRadians(toLongitude - longitude);
        double a = Math.pow(Math.sin(dLatitude / 2), 2)
                + Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(toLatitude)) * Math.pow(Math.sin(dLongitude / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    // lookups and replies

    private List<Car> carsOf(long userId) {
        List<Car> found = new ArrayList<>();
        for (Car car : cars.values()) {
            if (car.userId == userId) {
                found.add(car);
            }
        }
        return found;
    }

    private static <T> T find(Map<Long, T> map, long id, String what) {
        T found = map.get(id);
        if (found == null) {
            throw new Failure(404, "no " + what + " " + id);
        }
        return found;
    }

    private static void requireSelf(long me, long owner) {
        if (me != owner) {
            throw new Failure(403, "not yours");
        }
    }

    private static Reply ok(JSONObject root) throws JSONException {
        return new Reply(200, null, root);
    }

    private static Reply list(JSONArray data) throws JSONException {
        return ok(new JSONObject().put("data", data));
    }

    private static Reply created(String kind, long id) throws JSONException {
        return new Reply(201, kind + "/" + id, new JSONObject().put("id", id));
    }
}
