/*
 * Each request builds its header map once and hands out that same live map, so callers add headers
 * by changing the returned map.
 */
package com.zalteza.zapr.basesdk.net;

import java.util.HashMap;
import java.util.Map;

/**
 * An HTTP request to a ZAPR API: holds the headers that the request is sent with.
 */
public class GenericHttpRequest {

    private final Map<String, String> mRequestHeaders = new HashMap<>();

    public Map<String, String> getRequestHeaders() {
        return mRequestHeaders;
    }
}
