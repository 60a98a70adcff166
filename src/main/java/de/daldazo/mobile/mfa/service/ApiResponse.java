/*
 * Result of one server call, with public fields filled by the client. isSuccess needs status 200,
 * 201 or 202 and no stored error; any other code, 204 included, counts as failure.
 */
package de.daldazo.mobile.mfa.service;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class ApiResponse {
    public int statusCode;
    public String authData;
    public JSONObject body;
    public String locationId;
    public String location;
    public String locationType;
    public long createdId;
    public Throwable error;

    public boolean isSuccess() {
        return (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_ACCEPTED || statusCode == HttpURLConnection.HTTP_CREATED) && (error == null);
    }
}
