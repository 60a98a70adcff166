package de.daldazo.mobile.mfa.common.notifications;

/**
 * The actions performed by a {@link RegistrationTask}.
 */
public enum RegistrationAction {
    /**
     * A full registration runs GCM first, then PNS with the GCM id.
     */
    REGISTER_WITH_GCM,
    UNREGISTER_WITH_GCM,
    REGISTER_WITH_PNS;
}
