// Stand-in for com.sun.jersey.api.client.WebResource, from the REST client library (its maker's artifact is not used); it hands on to the JDK's HTTP client.
package com.sun.jersey.api.client;

import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;
import com.sun.jersey.client.urlconnection.HTTPSProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.ws.rs.core.MultivaluedMap;

/**
 * A resource at a URL, with the query parameters and headers set on it; get, put and post send
 * the request through the JDK's HTTP client.
 */
public class WebResource {

    private final String url;

    private final HTTPSProperties https;

    private final HTTPBasicAuthFilter authentication;

    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    WebResource(String url, HTTPSProperties https, HTTPBasicAuthFilter authentication) {
        this.url = url;
        this.https = https;
        this.authentication = authentication;
    }

    private WebResource with(String url, String header, String value) {
        WebResource resource = new WebResource(url, https, authentication);
        resource.headers.putAll(headers);
        if (header != null) {
            resource.headers.put(header, value);
        }
        return resource;
    }

    /** The resource with the parameters added to its query. */
    public WebResource queryParams(MultivaluedMap<String, String> parameters) {
        StringBuilder query = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        try {
            for (Map.Entry<String, List<String>> parameter : parameters.entrySet()) {
                for (String value : parameter.getValue()) {
                    query.append(separator).append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                         .append(URLEncoder.encode(value, "UTF-8"));
                    separator = '&';
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return with(query.toString(), null, null);
    }

    /**
     * Each call gives a new resource whose Accept header replaces any earlier one, where Jersey's
     * accept takes several types, adds them all to the header and gives a request builder rather
     * than a resource.
     */
    public WebResource accept(String mediaType) {
        return with(url, "Accept", mediaType);
    }

    public WebResource type(String mediaType) {
        return with(url, "Content-Type", mediaType);
    }

    public ClientResponse get(Class<ClientResponse> type) {
        return send("GET", null);
    }

    public ClientResponse put(Class<ClientResponse> type, Object entity) {
        return send("PUT", entity);
    }

    public ClientResponse post(Class<ClientResponse> type, Object entity) {
        return send("POST", entity);
    }

    private ClientResponse send(String method, Object entity) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection instanceof HttpsURLConnection && https != null) {
                if (https.getSSLContext() != null) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(https.getSSLContext().getSocketFactory());
                }
                if (https.getHostnameVerifier() != null) {
                    ((HttpsURLConnection) connection).setHostnameVerifier(https.getHostnameVerifier());
                }
            }
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (authentication != null) {
                connection.setRequestProperty("Authorization", authentication.getAuthorization());
            }
            // The entity goes out as its toString() text in UTF-8, where Jersey picks a message
            // body writer by the entity's type and media type.
            if (entity != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(entity.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) > 0;) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            return new ClientResponse(status, new String(body.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // An I/O failure ends here in IllegalStateException, where Jersey raises
            // ClientHandlerException.
            throw new IllegalStateException("Request to " + url + " failed", e);
        }
    }
}
