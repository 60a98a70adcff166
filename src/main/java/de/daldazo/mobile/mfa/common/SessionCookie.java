/*
 * Holds the session cookie in memory and mirrors it in a private SharedPreferences file named
 * after the class, under the key COOKIE. The single instance loads the stored value once, when
 * first requested. After that, setCookie and clearCookie update both the file and the cached
 * field, and getCookie reads only the field.
 */
package de.daldazo.mobile.mfa.common;

import android.content.SharedPreferences;

/**
 * Keeps the session cookie in shared preferences
 */
public class SessionCookie {

    private static SessionCookie instance;

    private String cookie = null;

    private SessionCookie(){
        loadCookie();
    }

    public static SessionCookie getInstance() {
        if (instance == null) {
            instance = new SessionCookie();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        // Needs AppReference.instance to be set before the first getInstance call.
        return AppReference.instance.getSharedPreferences(getClass().getSimpleName(), android.content.Context.MODE_PRIVATE);
    }

    /**
     * try to load cookie from shared pref, into member variable 'cookie'
     */
    private void loadCookie() {
        SharedPreferences pref = getPreferences();
        String cookieIdentifier = "COOKIE";
        if (pref.contains(cookieIdentifier))
            cookie = pref.getString(cookieIdentifier, null);
        else
            cookie = null;
    }

    /**
     * Save a session cookie
     * @param cookie
     */
    public void setCookie(String cookie) {
        String cookieIdentifier = "COOKIE";
        SharedPreferences pref = getPreferences();
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(cookieIdentifier, cookie);
        // apply writes to disk in the background, while the field below is updated at once, so
        // getCookie sees the new value immediately.
        editor.apply();
        this.cookie = cookie;
    }

    public String getCookie() {
        return cookie;
    }

    /**
     * Delete the cookie
     */
    public void clearCookie() {
        String cookieIdentifier = "COOKIE";
        SharedPreferences pref = getPreferences();
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(cookieIdentifier);
        editor.apply();
        cookie = null;
    }
}
