package de.daldazo.mobile.mfa.model;

/**
 * CARPOOL selects the Trip path; TRIP_SEARCH selects the TripSearch leg.
 */
public enum RideType {

    CARPOOL, TRIP_SEARCH
}
