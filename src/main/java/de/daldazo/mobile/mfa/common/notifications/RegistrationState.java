package de.daldazo.mobile.mfa.common.notifications;

/**
 * This enum specifies the states of the registration process.
 */
public enum RegistrationState {
    /**
     * Starting state. It is also set by a refresh when no GCM id was held, so register() begins
     * with GCM.
     */
    NONE,

    REGISTERING_WITH_GCM,
    /**
     * A GCM id is held, so register() goes on with PNS.
     */
    REGISTERED_WITH_GCM,
    FAILED_GCM,

    REGISTERING_WITH_PNS,
    REGISTERED_WITH_PNS,
    FAILED_PNS;
}
