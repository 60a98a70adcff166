/*
 * Pulls the first error message out of a server reply shaped as {"root": {"error": [...]}}, giving
 * null when there is none.
 */
package de.daldazo.mobile.mfa.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorMessage {

    private String message = null;

    public String getMessage() {
        return message;
    }

    void setMessage(String message) {
        this.message = message;
    }

    public static ErrorMessage parseError(JSONObject result) {
        ErrorMessage error = null;
        try {

            // A missing root or error key throws inside the try, so the method prints the trace
            // and returns null. An empty array also returns null, and a first entry without
            // "message" yields an empty message.
            JSONArray errors = result.optJSONObject("root").getJSONArray("error");

            if (errors.length() == 0) {
                return null;
            }
            JSONObject obj = errors.getJSONObject(0);
            if (obj != null) {
                error = new ErrorMessage();
                error.setMessage(obj.optString("message"));
            } else {
                error = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return error;
    }
}
