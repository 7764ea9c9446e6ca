// Stand-in for com.sun.jersey.client.urlconnection.HTTPSProperties, from the REST client library (no registry serves it).
package com.sun.jersey.client.urlconnection;

/** Stand-in class; holds only the members that the project calls. */
public class HTTPSProperties {
}
