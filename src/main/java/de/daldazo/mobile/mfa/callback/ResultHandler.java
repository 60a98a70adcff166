/*
 * The result arrives as Object and is cast by tag; DirectionsTask, for example, sends a
 * RouteSummary.
 */
package de.daldazo.mobile.mfa.callback;

/**
 * Receives a result together with the tag that tells the receiver where it comes from.
 */
public interface ResultHandler {
    void onResult(String tag, Object result);
}
