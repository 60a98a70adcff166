package de.daldazo.mobile.mfa.service;

import org.json.JSONException;

/**
 * Callback that evaluates a result and delivers it.
 *
 */
public interface ResultCallback {
    /**
     * Decides success for the argument; may throw on session timeout or bad JSON.
     */
    Boolean evaluate(Object argument) throws SessionTimeoutException, JSONException ;
    void deliver(Boolean result,Object argument );
}
