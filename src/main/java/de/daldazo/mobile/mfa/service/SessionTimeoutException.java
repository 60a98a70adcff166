/*
 * Checked exception that MfaClient throws whenever a request ends with status 401.
 */
package de.daldazo.mobile.mfa.service;

public class SessionTimeoutException extends Exception {
    public SessionTimeoutException(String message) {
        super(message);
    }
}
