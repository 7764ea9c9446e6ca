// Stand-in for the host platform's exception (oracle.iam.platform.pluginframework.PluginException).
package oracle.iam.platform.pluginframework;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Host platform exception: a message and a cause.
 */
public class PluginException extends SuperRuntimeException {
    private static final long serialVersionUID = 1L;

    public PluginException() {
    }

    public PluginException(String message) {
        super(message);
    }

    public PluginException(Throwable cause) {
        super(cause);
    }

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
