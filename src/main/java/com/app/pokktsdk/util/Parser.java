/*
 * Turns a network's custom JSON data into a flat map from key to string value, returning an empty
 * map instead of throwing on bad input.
 */
package com.app.pokktsdk.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Parses a network's custom data, a JSON object from the server, into strings by key (nested objects
 * keep their JSON text).
 */
public class Parser {

    public static Map<String, String> parseCustomNetworkData(String json) {
        Map<String, String> data = new HashMap<String, String>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString gives non-string values as text. For example, the number 5 becomes
                // "5".
                data.put(key, object.optString(key));
            }
        } catch (Exception e) {
            // Invalid or null input only logs, and the caller gets an empty map.
            Logger.printStackTrace("Invalid network data", e);
        }
        return data;
    }
}
