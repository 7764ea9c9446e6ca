// Stand-in for the host platform's URL utility (oracle.iam.platform.utils.URLUtil).
package oracle.iam.platform.utils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Parts of URLs, and absolute URLs from relative ones.
 */
public final class URLUtil {

    private URLUtil() {
    }

    /** Whether the URL names its protocol and host. */
    public static boolean isFullURL(String url) {
        return url.indexOf("://") > 0;
    }

    public static String getHost(String url) {
        return parse(url).getHost();
    }

    public static int getPort(String url, int defaultPort) {
        int port = parse(url).getPort();
        return port < 0 ? defaultPort : port;
    }

    /** The path, query and fragment of the URL. */
    public static String getRestURL(String url) {
        URL u = parse(url);
        return u.getFile() + (u.getRef() == null ? "" : "#" + u.getRef());
    }

    /** The absolute URL of a relative one on the host and port, over the protocol. */
    public static String getAbsoluteURL(String host, int port, String relativeURL, String protocol) {
        return protocol + "://" + host + (port < 0 ? "" : ":" + port)
            + (relativeURL.startsWith("/") ? "" : "/") + relativeURL;
    }

    private static URL parse(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(url, e);
        }
    }
}
