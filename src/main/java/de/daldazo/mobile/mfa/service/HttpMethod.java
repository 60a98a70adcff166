/*
 * Request kinds for MfaClient; a LOGIN request goes out as GET with Basic credentials.
 */
package de.daldazo.mobile.mfa.service;

public enum HttpMethod {
    GET,
    PUT,
    POST,
    LOGIN,
    DELETE
}
