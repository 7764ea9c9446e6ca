// Stand-in for com.sun.jersey.core.util.MultivaluedMapImpl, from the REST client library (no registry serves it).
package com.sun.jersey.core.util;

/** Stand-in class; holds only the members that the project calls. */
public class MultivaluedMapImpl {
}
