/*
 * Target servers; MfaClient maps each one to a table row with a switch, not ordinal().
 */
package de.daldazo.mobile.mfa.service;

public enum Server {

    LOCAL,
    ARMIN,
    WIFI_HOTSPOT,
    QSI,
    TEST,
    QS,
    PROD,
    AUDI_QS,
    AUDI_PROD
}
