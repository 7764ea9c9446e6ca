// Stand-in for com.sun.jersey.api.client.filter.HTTPBasicAuthFilter, from the REST client library (no registry serves it).
package com.sun.jersey.api.client.filter;

/** Stand-in class; holds only the members that the project calls. */
public class HTTPBasicAuthFilter {
}
