/*
 * Holds one carpool trip for display: ids, start date, labels, schedule numbers, distance and
 * duration, member and waiting counts, car, destination location and the raw waypoint list. Most
 * members are plain accessors. The computed ones are the two lazy image getters, getDistanceText,
 * the frequency floor in getFrequency, and getDriverRole, which reads the passenger at the
 * waypoint with sort order 1.
 */
package de.daldazo.mobile.mfa.model;

import android.graphics.drawable.Drawable;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.AppReference;
import de.daldazo.mobile.mfa.service.ImageCache;

import java.util.Iterator;
import java.util.List;

public class Trip {

    private long id;
    private String startDate;

    private String name;
    private String returnEndLabel;

    private int distance;
    private int duration;
    private boolean open;
    private int frequency;
    private int days;

    private Location location;
    /**
     * Raw list of Ride objects. RideSummary reads element 0 as the origin, and getDriverRole and
     * WaypointService.buildWaypoints look for sort order 1 in it.
     */
    private List waypoints;

    private Car car;
    private String returnStartLabel;
    private Long imageId;
    private Long imageTstamp;
    private int memberCount;
    private String startLabel;
    private String endLabel;

    /**
     * returnJourney feeds hasReturnJourney, while RideSummary(Trip) sets its own flag from
     * returnCarpoolId being non-null instead.
     */
    private boolean returnTrip;
    private boolean returnJourney;
    private Long returnCarpoolId;

    private int waitingCount;

    /**
     * Public and starting as true, so a new Trip counts as selected until code clears it; no
     * accessor wraps it.
     */
    public boolean selected = true;
    /**
     * Cache shared by getThumbnail and getFullImage. Presetting it through setThumbnail stops
     * either getter from loading.
     */
    private Drawable thumbnail;

    public String getStartDate() {
        return startDate;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setThumbnail(Drawable thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setCar(Car car) {
        this.car = car;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setImageId(Long imageId) {
        this.imageId = imageId;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setWaypoints(List waypoints) {
        this.waypoints = waypoints;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setImageTstamp(Long imageTstamp) {
        this.imageTstamp = imageTstamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReturnTrip(boolean returnTrip) {
        this.returnTrip = returnTrip;
    }

    public boolean isOpen() {
        return open;
    }

    public long getId() {
        return id;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setReturnCarpoolId(Long returnCarpoolId) {
        this.returnCarpoolId = returnCarpoolId;
    }

    public void setStartLabel(String startLabel) {
        this.startLabel = startLabel;
    }

    public void setReturnJourney(boolean returnJourney) {
        this.returnJourney = returnJourney;
    }

    public String getName() {
        return name;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setEndLabel(String endLabel) {
        this.endLabel = endLabel;
    }

    public Drawable getThumbnail() {
        // Loads only when nothing is cached and imageId is positive, passing true as the last
        // ImageCache argument. Later calls return the cached Drawable without another lookup.
        if (this.thumbnail == null && imageId != null && imageId > 0) {
            thumbnail = ImageCache.getInstance().getDrawable(imageId, imageTstamp, true);
        }
        return thumbnail;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setReturnStartLabel(String returnStartLabel) {
        this.returnStartLabel = returnStartLabel;
    }

    /**
     * Passes false where getThumbnail passes true, and stores the result in the same thumbnail
     * field. Nothing is loaded while imageId is null or not positive.
     */
    public Drawable getFullImage() {
        if (this.thumbnail == null && imageId != null && imageId > 0) {
            thumbnail = ImageCache.getInstance().getDrawable(imageId, imageTstamp, false);
        }
        return thumbnail;
    }

    public void setWaitingCount(int waitingCount) {
        this.waitingCount = waitingCount;
    }

    public void setReturnEndLabel(String returnEndLabel) {
        this.returnEndLabel = returnEndLabel;
    }

    public int getDuration() {
        return duration;
    }

    public int getDistance() {
        return distance;
    }

    /**
     * Rounds distance divided by 1000 to a whole number and appends the app's length unit: 2600
     * gives "3 ", 1400 gives "1 " and 400 gives "0 ". The zero branch yields the same "0 " text.
     */
    public String getDistanceText() {
        if (distance == 0)
            return "0 " + AppReference.getAppContext().getString(R.string.length_unit);
        else
            return Math.round(distance / 1000.0) + " " + AppReference.getAppContext().getString(R.string.length_unit);
    }

    public String getStartLabel() {
        return startLabel;
    }

    public String getEndLabel() {
        return endLabel;
    }

    public boolean isReturnTrip() {
        return returnTrip;
    }

    public String getReturnStartLabel() {
        return returnStartLabel;
    }

    public String getReturnEndLabel() {
        return returnEndLabel;
    }

    public int getMemberCount() {
        return memberCount;
    }

    /**
     * Reports 1 for any stored frequency of zero or below, so describeSchedule never gets a
     * non-positive frequency from a Trip.
     */
    public int getFrequency() {
        return frequency > 0 ? frequency : 1;
    }

    public int getDays() {
        return days;
    }

    public int getWaitingCount() {
        return waitingCount;
    }

    public Location getLocation() {
        return location;
    }

    public List getWaypoints() {
        return waypoints;
    }

    public Long getImageId() {
        return imageId;
    }

    public Car getCar() {
        return car;
    }

    public Long getReturnCarpoolId() {
        return returnCarpoolId;
    }

    /**
     * ROLE_BOTH when waypoints is null or none of them has sort order 1. The matching waypoint must
     * carry a passenger.
     */
    public DriverRole getDriverRole() {
        DriverRole driverRole = DriverRole.ROLE_BOTH;

        // The passenger of the first waypoint with sort order 1 decides the role
        if (waypoints != null) {
            Iterator waypointIterator = waypoints.iterator();
            while (waypointIterator.hasNext()) {
                // The raw list is not type-checked, so an element that is not a Ride fails here
                // with ClassCastException.
                Ride waypoint = (Ride) waypointIterator.next();
                if (waypoint.getSortOrder() == 1) {

                    driverRole = waypoint.getPassenger().getRole();
                    break;
                }
            }
        }

        return driverRole;
    }

    public boolean hasReturnJourney() {
        return returnJourney;
    }
}
