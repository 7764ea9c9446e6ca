package oracle.iam.application.impl.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import oracle.iam.connectormgmt.internal.api.ConnectorBundleStore;
import oracle.iam.connectormgmt.vo.ConnectorBundle;
import oracle.iam.platform.Platform;

/**
 * A <code>java.net.URLConnection</code> that handles a custom <code>oimjar</code>
 * protocol. The <code>oimjar</code> protocol can be viewed as a handler capable
 * of handling custom resources so they can be used by the standard Java
 * resource loading framework.
 * 
 * <p>
 * The file part of the URL is the key for the connector bundle.
 * </p>
 */
public final class OimjarURLConnection extends URLConnection {
    private final URL url;

    /**
     * Construct an OimjarURLConnection for the specified URL
     * @param url
     */
    protected OimjarURLConnection(URL url) {
        super(url);
        this.url = url;

    }

    @Override
    public void connect() throws IOException {
        // Only oimjar URLs are accepted. Anything else fails here with IllegalArgumentException
        // rather than IOException.
        if (url.getProtocol() == null || !url.getProtocol().equals(Handler.PROTOCOL)) {
            throw new IllegalArgumentException("Invalid protocol" + url.getProtocol());
        }
        // no-op , as for oimjar, there's no underlying communication object to
        // open

    }

    /**
     * The whole bundle is loaded into memory from the bundle store, keyed by the URL's file part.
     * The ConnectorBundleStore bean must be available from Platform when this is called.
     */
    @Override
    public InputStream getInputStream() throws IOException {
        ConnectorBundleStore connectorStore = Platform.getBean(ConnectorBundleStore.class);
        ConnectorBundle bundle = connectorStore.getConnectorBundle(url.getFile());
        return new ByteArrayInputStream(bundle.getBundle());

    }

}
