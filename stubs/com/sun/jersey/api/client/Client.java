// Stand-in for com.sun.jersey.api.client.Client, from the REST client library (no registry serves it).
package com.sun.jersey.api.client;

/** Stand-in class; holds only the members that the project calls. */
public class Client {
}
