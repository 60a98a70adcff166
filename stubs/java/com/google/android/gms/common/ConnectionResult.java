/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (the app gets
 * no Play services library from a registry). Only the result code the app checks.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    /** Play services are present and usable. */
    public static final int SUCCESS = 0;
}
