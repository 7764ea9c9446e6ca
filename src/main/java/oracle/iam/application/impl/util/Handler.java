package oracle.iam.application.impl.util;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Offers a custom protocol handler for loading oimjar resources.
 */
public final class Handler extends URLStreamHandler {
    public static final String PROTOCOL = "oimjar";

    /**
     * Default Constructor
     */
    public Handler() {
        super();
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return new OimjarURLConnection(url);
    }

}
