// Stand-in for com.sun.jersey.api.client.ClientResponse, from the REST client library (its maker's artifact is not used); it hands on to the JDK's HTTP client.
package com.sun.jersey.api.client;

/** The answer to a request: its status and body. */
public class ClientResponse {

    private final int status;

    private final String entity;

    ClientResponse(int status, String entity) {
        this.status = status;
        this.entity = entity;
    }

    public int getStatus() {
        return status;
    }

    /** The body as text. */
    public String getEntity(Class<String> type) {
        return entity;
    }
}
