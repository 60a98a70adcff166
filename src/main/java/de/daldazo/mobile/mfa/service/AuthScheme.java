/*
 * Login steps that MfaClient runs in order for the branded login chain.
 */
package de.daldazo.mobile.mfa.service;

public enum AuthScheme {
    WEBSEAL,
    CDSSO,
    REDIRECT
}
