package de.daldazo.mobile.mfa.common;

import java.util.List;

/**
 * The list is raw, so both sides must agree on its element type.
 */
public interface ResultListener {

    /**
     * Called with the result of an action
     * @param result result of the action
     */
    void onResult(List result, boolean isIntermediate);
}
