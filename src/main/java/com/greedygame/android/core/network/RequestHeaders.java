/*
 * Wraps a HashMap of header name to value. set drops empty keys or values, while addRequestHeaders
 * copies another holder's entries exactly as they are and overwrites headers with the same name.
 * getHeaderMap returns the live map, so edits to it change this holder.
 */
package com.greedygame.android.core.network;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holder for the Request Headers to be sent while making requests
 */
public class RequestHeaders {
    private HashMap<String,String> requestHeaders;

    public RequestHeaders() {
        requestHeaders = new HashMap<>();
    }

    public HashMap<String,String> getHeaderMap() {
        return requestHeaders;
    }

    /**
     * Empty or null values are skipped rather than stored; a skipped value does not remove an
     * earlier one under the same key.
     */
    public void set(String key,String value){
        if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
            requestHeaders.put(key,value);
        }
    }

    public void addRequestHeaders(RequestHeaders postHeaders){
        if(postHeaders!=null){
            for(Map.Entry<String,String> entry : postHeaders.getHeaderMap().entrySet()){
                requestHeaders.put(entry.getKey(),entry.getValue());
            }
        }
    }

    public String get(String key){
        return requestHeaders.get(key);
    }

    public void remove(String key){
        requestHeaders.remove(key);
    }

    public void removeAll(){
        requestHeaders.clear();
    }
}
