package de.daldazo.mobile.mfa.model;

/**
 * Display row built from one of three ride models. A field's content depends on the source; for
 * example, a Trip's origin name is the address of its first waypoint.
 */
public class RideSummary {

    private String originName;
    private String destinationName;

    private String startLabel;
    private String endLabel;

    private String returnStartLabel;
    private String returnEndLabel;

    private String timeText;

    private DriverRole driverRole;
    private boolean returnJourney;

    /**
     * Needs at least one waypoint. originName takes the first waypoint's short address, and
     * returnJourney is true whenever returnCarpoolId is set.
     */
    public RideSummary(Trip trip) {
        originName = ((Ride) trip.getWaypoints().get(0)).getLocation().getShortAddress();
        destinationName = trip.getLocation().getShortAddress();
        startLabel = trip.getStartLabel();
        endLabel = trip.getEndLabel();
        returnStartLabel = trip.getReturnStartLabel();
        returnEndLabel = trip.getReturnEndLabel();
        timeText = TripSearch.describeSchedule(trip.getFrequency(), trip.getDays());
        returnJourney = trip.getReturnCarpoolId() != null;

        driverRole = trip.getDriverRole();
    }

    public RideSummary(Carpool request) {
        originName = request.getOriginName();
        destinationName = request.getDestinationName();
        startLabel = request.getStartTime();
        endLabel = request.getEndTime();
        returnStartLabel = request.getReturnStartTime();
        returnEndLabel = request.getReturnEndTime();
        timeText = request.getSchedule();
        returnJourney = request.getOutboundLeg().hasReturnJourney();

        driverRole = request.getOutboundLeg().getRole();
    }

    /**
     * For a leg, the return labels carry the return start and end times.
     */
    public RideSummary(TripSearch leg) {
        originName = leg.getOrigin().getShortAddress();
        destinationName = leg.getDestination().getShortAddress();

        startLabel = leg.getStartTime();

        endLabel = leg.getEndTime();
        returnStartLabel = leg.getReturnStartTime();
        returnEndLabel = leg.getReturnEndTime();
        timeText = TripSearch.describeSchedule(leg.getFrequency(), leg.getDays());
        returnJourney = leg.hasReturnJourney();

        driverRole = leg.getRole();
    }

    public boolean hasReturnJourney() {
        return returnJourney;
    }

    public String getOriginName() {
        return originName;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public String getStartLabel() {
        return startLabel;
    }

    public String getEndLabel() {
        return endLabel;
    }

    public String getReturnStartLabel() {
        return returnStartLabel;
    }

    public String getReturnEndLabel() {
        return returnEndLabel;
    }

    public String getTimeText() {
        return timeText;
    }

    public DriverRole getDriverRole() {
        return driverRole;
    }
}
