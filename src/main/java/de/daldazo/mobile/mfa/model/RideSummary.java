package de.daldazo.mobile.mfa.model;

/**
 * Display row built from one of three ride models. A field's content depends on the source; for
 * example, endLabel holds the driver name for a Carpool.
 */
public class RideSummary {

    private String driverName;
    private String destinationName;

    private String startLabel;
    private String endLabel;

    private String description;
    private String address;

    private String timeText;

    private DriverRole driverRole;
    private boolean carAssigned;

    /**
     * Needs at least one waypoint. driverName takes the first waypoint's short address, and
     * carAssigned is true whenever returnCarpoolId is set.
     */
    public RideSummary(Trip trip) {
        driverName = ((Ride) trip.getWaypoints().get(0)).getLocation().getShortAddress();
        destinationName = trip.getLocation().getShortAddress();
        startLabel = trip.getStartLabel();
        endLabel = trip.getEndLabel();
        description = trip.getReturnStartLabel();
        address = trip.getReturnEndLabel();
        timeText = TripSearch.describeSchedule(trip.getFrequency(), trip.getDays());
        carAssigned = trip.getReturnCarpoolId() != null;

        driverRole = trip.getDriverRole();
    }

    public RideSummary(Carpool carpool) {
        driverName = carpool.getOriginName();
        destinationName = carpool.getDestinationName();
        startLabel = carpool.getTitle();
        endLabel = carpool.getDriverName();
        description = carpool.getDescription();
        address = carpool.getDate();
        timeText = carpool.getTime();
        carAssigned = carpool.getOutboundLeg().hasReturnJourney();

        driverRole = carpool.getOutboundLeg().getRole();
    }

    /**
     * For a leg, description and address carry the return start and end times.
     */
    public RideSummary(TripSearch leg) {
        driverName = leg.getOrigin().getShortAddress();
        destinationName = leg.getDestination().getShortAddress();

        startLabel = leg.getStartTime();

        endLabel = leg.getEndTime();
        description = leg.getReturnStartTime();
        address = leg.getReturnEndTime();
        timeText = TripSearch.describeSchedule(leg.getFrequency(), leg.getDays());
        carAssigned = leg.hasReturnJourney();

        driverRole = leg.getRole();
    }

    public boolean isCarAssigned() {
        return carAssigned;
    }

    public String getDriverName() {
        return driverName;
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

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public String getTimeText() {
        return timeText;
    }

    public DriverRole getDriverRole() {
        return driverRole;
    }
}
