/*
 * One entry in a ride list that points either at a Trip or at a TripSearch leg, with type choosing
 * which. getTitle and WaypointService.buildRoute both branch on type, so the matching reference
 * must be set. A CARPOOL item needs trip; any other type, null included, needs tripLeg with an
 * owner. Otherwise they throw NullPointerException.
 */
package de.daldazo.mobile.mfa.model;

public class RideItem {

    private long id;
    private RideType type;
    private Trip trip;
    private TripSearch tripLeg;
    private int endDistance;
    private int startDistance;

    public RideType getType() {
        return type;
    }

    public void setStartDistance(int startDistance) {
        this.startDistance = startDistance;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    public void setType(RideType type) {
        this.type = type;
    }

    public void setTripLeg(TripSearch tripLeg) {
        this.tripLeg = tripLeg;
    }

    public Trip getTrip() {
        return trip;
    }

    public void setEndDistance(int endDistance) {
        this.endDistance = endDistance;
    }

    public TripSearch getTripLeg() {
        return tripLeg;
    }

    public String getTitle() {
        return type == RideType.CARPOOL ? getTrip().getName() : getTripLeg().getOwner().getDisplayName();
    }
}
