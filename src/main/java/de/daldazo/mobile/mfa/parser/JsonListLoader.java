/*
 * Turns a server list response into a list of raw JSONObjects for other parsers to map. Every
 * failure, from malformed text to missing keys, is logged under the class name and returned as
 * null rather than thrown.
 */
package de.daldazo.mobile.mfa.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a list answer of the server, {"root": {"data": [...]}}, into its objects.
 */
public class JsonListLoader {

    private static final String TAG = JsonListLoader.class.getSimpleName();

    /**
     * Returns the JSONObjects of root.data, skipping entries that are not objects. Text that does
     * not parse, or has no root or data, gives null.
     */
    public List parseList(String json) {
        try {
            JSONArray data = new JSONObject(json).getJSONObject("root").getJSONArray("data");
            List list = new ArrayList(data.length());
            for (int i = 0; i < data.length(); i++) {
                // optJSONObject gives null for numbers, strings, arrays and JSON null, so those
                // entries are dropped and the list can be shorter than data.
                JSONObject item = data.optJSONObject(i);
                if (item != null) {
                    list.add(item);
                }
            }
            return list;
        } catch (Exception e) {
            Log.e(TAG, "parseList: json parse failed", e);
            return null;
        }
    }
}
