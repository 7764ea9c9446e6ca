// Stand-in for com.sun.jersey.api.client.config.ClientConfig, from the REST client library (its maker's artifact is not used); it hands on to the JDK's HTTP client.
package com.sun.jersey.api.client.config;

import java.util.Map;

/** The settings of a REST client, by name. */
public interface ClientConfig {

    /**
     * Only the properties are declared here; the library's interface also has getters for features
     * and classes.
     */
    Map<String, Object> getProperties();
}
