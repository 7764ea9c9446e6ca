// Stand-in for com.sun.jersey.api.client.Client, from the REST client library (its maker's artifact is not used); it hands on to the JDK's HTTP client.
package com.sun.jersey.api.client;

import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;
import com.sun.jersey.client.urlconnection.HTTPSProperties;

/** A REST client: makes resources for URLs, with the client's TLS settings and authentication. */
public class Client {

    private final HTTPSProperties https;

    private HTTPBasicAuthFilter authentication;

    private Client(ClientConfig config) {
        https = (HTTPSProperties) config.getProperties().get(HTTPSProperties.PROPERTY_HTTPS_PROPERTIES);
    }

    public static Client create() {
        return new Client(new DefaultClientConfig());
    }

    public static Client create(ClientConfig config) {
        return new Client(config);
    }

    /**
     * Only the last filter added is kept in this stub, whereas Jersey chains every filter added.
     */
    public void addFilter(HTTPBasicAuthFilter filter) {
        authentication = filter;
    }

    public WebResource resource(String url) {
        return new WebResource(url, https, authentication);
    }
}
