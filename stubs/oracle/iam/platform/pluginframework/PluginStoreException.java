// Stand-in for the host platform's exception (oracle.iam.platform.pluginframework.PluginStoreException).
package oracle.iam.platform.pluginframework;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Host platform exception: a message and a cause.
 */
public class PluginStoreException extends SuperRuntimeException {
    private static final long serialVersionUID = 1L;

    public PluginStoreException() {
    }

    public PluginStoreException(String message) {
        super(message);
    }

    public PluginStoreException(Throwable cause) {
        super(cause);
    }

    public PluginStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
