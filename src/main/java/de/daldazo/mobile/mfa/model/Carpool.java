/*
 * Holds one carpool request as a mutable bean: time strings, schedule and message text, ids, two
 * rides and two trip-search legs, plus a requester that is resolved on demand. getOriginName and
 * getDestinationName return an empty string when a ride or its location is missing. loadRequester
 * is the only member that calls the user service, and it caches what it gets back.
 */
package de.daldazo.mobile.mfa.model;

import de.daldazo.mobile.mfa.service.UserService;

/**
 * Request to create or join a carpool, with origin and destination rides, the requester's trip
 * search as outbound leg and the receiving one as return leg. The requester is fetched lazily
 * from the stored id.
 */
public class Carpool {

    private long id;
    private String startTime;
    private String endTime;
    private String returnStartTime;
    private String returnEndTime;
    private String schedule;
    private String message;
    private long carpoolId;
    private long tripSearchId;

    private Ride origin;
    private Ride destination;

    private TripSearch outboundLeg;
    private TripSearch returnLeg;

    /**
     * 0 means no reference, and loadRequester then skips the download.
     */
    private long requesterId;

    /**
     * Filled by loadRequester or setRequester. getRequester returns it without fetching, so it
     * stays null until one of those has run.
     */
    private Person requester;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOutboundLeg(TripSearch outboundLeg) {
        this.outboundLeg = outboundLeg;
    }

    public void setRequester(Person requester) {
        this.requester = requester;
    }

    public void setOrigin(Ride origin) {
        this.origin = origin;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public Ride getOrigin() {
        return origin;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setReturnLeg(TripSearch returnLeg) {
        this.returnLeg = returnLeg;
    }

    public void setCarpoolId(long carpoolId) {
        this.carpoolId = carpoolId;
    }

    public void setDestination(Ride destination) {
        this.destination = destination;
    }

    public Ride getDestination() {
        return destination;
    }

    public void setReturnStartTime(String returnStartTime) {
        this.returnStartTime = returnStartTime;
    }

    public void setTripSearchId(long tripSearchId) {
        this.tripSearchId = tripSearchId;
    }

    /**
     * Stores only the id. A requester that is already loaded is kept, so it can differ from the
     * new id.
     */
    public void setRequesterId(long requesterId) {
        this.requesterId = requesterId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setReturnEndTime(String returnEndTime) {
        this.returnEndTime = returnEndTime;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReturnStartTime() {
        return returnStartTime;
    }

    public String getReturnEndTime() {
        return returnEndTime;
    }

    public String getSchedule() {
        return schedule;
    }

    public String getMessage() {
        return message;
    }

    public long getCarpoolId() {
        return carpoolId;
    }

    public long getTripSearchId() {
        return tripSearchId;
    }

    /**
     * Returns "" when origin or its location is null, so a display row never receives null here;
     * otherwise it returns the location's short address.
     */
    public String getOriginName() {
        return (origin == null || origin.getLocation() == null) ? "" : origin.getLocation().getShortAddress();
    }

    public String getDestinationName() {
        return (destination == null || destination.getLocation() == null) ? "" : destination.getLocation().getShortAddress();
    }

    public Person getRequester() {
        return requester;
    }

    /**
     * Fetches at most once while the fetch yields a profile: once requester is non-null, later
     * calls return it directly. If fetchProfile returns null, the next call tries again. A
     * requesterId of 1 reaches fetchProfile, which turns it into a request for the signed-in
     * user's own profile.
     */
    public Person loadRequester() {
        if (requester == null && requesterId != 0)
            requester = UserService.getInstance().fetchProfile(requesterId);
        return requester;
    }

    public TripSearch getOutboundLeg() {
        return outboundLeg;
    }

    public TripSearch getReturnLeg() {
        return returnLeg;
    }
}
