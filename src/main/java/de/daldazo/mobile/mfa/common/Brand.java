package de.daldazo.mobile.mfa.common;

/**
 * Defines all brands that are represented in the app
 */
public enum Brand {
    /**
     * LoginClickListener falls back to VW when no radio is checked.
     */
    VW, AUDI
}
