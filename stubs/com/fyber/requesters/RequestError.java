// Stand-in for the Fyber SDK (an ad service, not rebuilt): a request that could not be made.
package com.fyber.requesters;

public class RequestError {

    private final String description;

    public RequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
