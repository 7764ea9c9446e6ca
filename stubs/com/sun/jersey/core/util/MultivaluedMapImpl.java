// Stand-in for com.sun.jersey.core.util.MultivaluedMapImpl, from the REST client library (its maker's artifact is not used); it hands on to the JDK's HTTP client.
package com.sun.jersey.core.util;

import javax.ws.rs.core.MultivaluedHashMap;

/** A map of names to lists of values, such as query parameters. */
public class MultivaluedMapImpl extends MultivaluedHashMap<String, String> {

    private static final long serialVersionUID = 1L;
}
