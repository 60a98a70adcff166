/*
 * Two enum constants, one for getting a trip and one for saving it.
 */
package de.daldazo.mobile.mfa.trips;

enum DaoOperation {
    DAO_GET_TRIP, DAO_SAVE_TRIP
}
