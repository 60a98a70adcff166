package de.daldazo.mobile.mfa.trips;

/**
 * Kinds of request that the trip detail screen records in requestType before sending.
 */
enum TripAction {
    GET, DELETE, ACTIVATE, DEACTIVATE
}
