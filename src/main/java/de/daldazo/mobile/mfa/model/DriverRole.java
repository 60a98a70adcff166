/*
 * parse maps "MUST_DRIVE" to ROLE_DRIVER, "CAN_DRIVE" to ROLE_BOTH and every other non-null
 * string, empty included, to ROLE_PASSENGER.
 */
package de.daldazo.mobile.mfa.model;

public enum DriverRole {
    ROLE_DRIVER, ROLE_PASSENGER, ROLE_BOTH;

    public static DriverRole parse(String roleString) {
        return roleString.equals("MUST_DRIVE") ? ROLE_DRIVER : roleString.equals("CAN_DRIVE") ? ROLE_BOTH : ROLE_PASSENGER;
    }
}
