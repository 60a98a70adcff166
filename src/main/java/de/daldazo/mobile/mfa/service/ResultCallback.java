package de.daldazo.mobile.mfa.service;

import org.json.JSONException;

/**
 * Callback that evaluates a result and delivers it.
 *
 */
public interface ResultCallback {
    /**
     * Decides success from a result; may throw on session timeout or bad JSON.
     */
    Boolean evaluate(Object sucessVariable) throws SessionTimeoutException, JSONException ;
    void deliver(Boolean failedVariable,Object result );
}
