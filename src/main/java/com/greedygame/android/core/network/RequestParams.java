/*
 * Collects request parameters as string pairs and renders them either as a JSON object (getJSON,
 * toString) or as a URL query (urlGETFormat). Values come in through the set overloads, the copy
 * constructor, addRequestParams, or setParamsMap. Each render reads the current map, so the order
 * of calls only decides which value wins for a repeated key.
 */
package com.greedygame.android.core.network;

import android.text.TextUtils;

import com.greedygame.android.commons.utilities.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameter holder for request params.
 */
public class RequestParams {
    private static final String TAG = "ReqParm";
    private HashMap<String, String> requestParams;

    public RequestParams() {
        requestParams = new HashMap<>();
    }
    /**
     * Copies entries into a new map, so later puts on either holder don't reach the other. Unlike
     * addRequestParams, postParam must not be null.
     */
    public RequestParams(RequestParams postParam) {
        requestParams = new HashMap<>();
        for (Map.Entry<String, String> entry : postParam.getParamMap().entrySet()) {
            requestParams.put(entry.getKey(), entry.getValue());
        }
    }

    public HashMap<String, String> getParamMap() {
        return requestParams;
    }

    public void set(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            requestParams.put(key, value);
        }
    }
    /**
     * Always stores, even for zero or negative values: set("ts", 0) stores "0", whereas the String
     * overload drops empty values.
     */
    public void set(String key, long value){
        if(!TextUtils.isEmpty(key)){
            requestParams.put(key,Long.toString(value));
        }
    }

    /**
     * A null argument is ignored. Incoming entries overwrite existing values with the same key.
     */
    public void addRequestParams(RequestParams postParam) {
        if (postParam != null) {
            for (Map.Entry<String, String> entry : postParam.getParamMap().entrySet()) {
                requestParams.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public String get(String key) {
        return requestParams.get(key);
    }

    public void remove(String key) {
        requestParams.remove(key);
    }

    public void removeAll() {
        requestParams.clear();
    }

    /**
     * Sets the Map
     *
     * @param paramsMap params to be set
     */
    public void setParamsMap(HashMap<String, String> paramsMap) {
        // Adopts the given map itself, not a copy, so later changes to paramsMap show up here and
        // the reverse. A null map makes every later call fail.
        this.requestParams = paramsMap;
    }

    /**
     * Returns the JSON object for the request parameters
     * @return a {@link JSONObject}
     */
    public JSONObject getJSON() {
        // An entry that cannot be converted is logged and left out, and the remaining entries are
        // still added.
        JSONObject params = new JSONObject();
        for (Map.Entry<String, String> entry : requestParams.entrySet()) {
            try {
                params.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                Logger.d(TAG, "[ERROR] Error in converting request parameter to json. Skipping" +
                        e);
            }
        }
        return params;
    }

    public boolean isEmpty() {
        return requestParams.isEmpty();
    }

    public String toString() {
        // Key order follows HashMap iteration, not the order of set calls.
        return getJSON().toString().trim();
    }

    /**
     * The params as a URL query, each key and value URL-encoded: "a=1&b=x+y".
     */
    public String urlGETFormat() throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : requestParams.entrySet()) {
            // '&' goes only between pairs, so an empty map yields "". Pair order is the map's
            // iteration order, so "b=x+y&a=1" is as possible as "a=1&b=x+y".
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return query.toString();
    }
}
