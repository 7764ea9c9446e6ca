// Stand-in for com.sun.jersey.client.urlconnection.HTTPSProperties, from the REST client library (its maker's artifact is not used); it hands on to the JDK's HTTP client.
package com.sun.jersey.client.urlconnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

/** The TLS settings of a REST client: host name check and SSL context. */
public class HTTPSProperties {

    /** The client setting that holds these properties. */
    public static final String PROPERTY_HTTPS_PROPERTIES = "com.sun.jersey.client.impl.urlconnection.httpsProperties";

    private final HostnameVerifier hostnameVerifier;

    private final SSLContext sslContext;

    public HTTPSProperties(HostnameVerifier hostnameVerifier, SSLContext sslContext) {
        this.hostnameVerifier = hostnameVerifier;
        this.sslContext = sslContext;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public SSLContext getSSLContext() {
        return sslContext;
    }
}
