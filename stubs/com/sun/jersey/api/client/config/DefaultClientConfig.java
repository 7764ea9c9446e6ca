// Stand-in for com.sun.jersey.api.client.config.DefaultClientConfig, from the REST client library (its maker's artifact is not used); it hands on to the JDK's HTTP client.
package com.sun.jersey.api.client.config;

import java.util.HashMap;
import java.util.Map;

/** Settings of a REST client, empty to begin with. */
public class DefaultClientConfig implements ClientConfig {

    private final Map<String, Object> properties = new HashMap<String, Object>();

    public Map<String, Object> getProperties() {
        return properties;
    }
}
