// Stand-in for com.sun.jersey.api.client.filter.HTTPBasicAuthFilter, from the REST client library (its maker's artifact is not used); it hands on to the JDK's HTTP client.
package com.sun.jersey.api.client.filter;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Adds HTTP basic authentication to each request of a client. */
public class HTTPBasicAuthFilter {

    private final String authorization;

    public HTTPBasicAuthFilter(String user, String password) {
        authorization = "Basic " + Base64.getEncoder().encodeToString(
            (user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    /** The value of the Authorization header. */
    public String getAuthorization() {
        // This stub only holds the header value; the library's filter adds the header to each
        // request itself.
        return authorization;
    }
}
