package de.daldazo.mobile.mfa.model;

import de.daldazo.mobile.mfa.service.UserService;

/**
 * Carpool with origin and destination rides and outbound and return legs. The trip-search person
 * is fetched lazily from the stored id.
 */
public class Carpool {

    private long id;
    private String title;
    private String driverName;
    private String description;
    private String date;
    private String time;
    private String note;
    private long createdAt;
    private long updatedAt;

    private Ride origin;
    private Ride destination;

    private TripSearch outboundLeg;
    private TripSearch returnLeg;

    /**
     * 0 means no reference, and loadTripSearch then skips the download.
     */
    private long tripSearchRef;

    private Person tripSearch;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOutboundLeg(TripSearch outboundLeg) {
        this.outboundLeg = outboundLeg;
    }

    public void setTripSearch(Person tripSearch) {
        this.tripSearch = tripSearch;
    }

    public void setOrigin(Ride origin) {
        this.origin = origin;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Ride getOrigin() {
        return origin;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setReturnLeg(TripSearch returnLeg) {
        this.returnLeg = returnLeg;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDestination(Ride destination) {
        this.destination = destination;
    }

    public Ride getDestination() {
        return destination;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Stores only the id. A tripSearch that is already loaded is kept, so it can differ from the
     * new id.
     */
    public void setTripSearchId(long tripSearchId) {
        this.tripSearchRef = tripSearchId;
    }

    public String getTitle() {
        return title;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getNote() {
        return note;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Empty string when the origin or its location is unset, so callers never get null here.
     */
    public String getOriginName() {
        return (origin == null || origin.getLocation() == null) ? "" : origin.getLocation().getShortAddress();
    }

    public String getDestinationName() {
        return (destination == null || destination.getLocation() == null) ? "" : destination.getLocation().getShortAddress();
    }

    public Person getTripSearch() {
        return tripSearch;
    }

    /**
     * Fetches only while nothing is held and the id is non-zero. A failed fetch leaves null, so
     * the next call tries again. An id of 1 reaches the signed-in user's profile through
     * fetchProfile.
     */
    public Person loadTripSearch() {
        if (tripSearch == null && tripSearchRef != 0)
            tripSearch = UserService.getInstance().fetchProfile(tripSearchRef);
        return tripSearch;
    }

    public TripSearch getOutboundLeg() {
        return outboundLeg;
    }

    public TripSearch getReturnLeg() {
        return returnLeg;
    }
}
