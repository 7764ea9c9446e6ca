// Stand-in for the host platform's logger factory (oracle.iam.platform.utils.logging.SuperLogger).
package oracle.iam.platform.utils.logging;

import java.util.logging.Logger;

/**
 * Hands out java.util.logging loggers: by default the one named after the calling class's package.
 */
public class SuperLogger {

    private SuperLogger() {
    }

    /** The logger named after the package of the class that calls this method. */
    public static Logger getLogger() {
        String caller = new Throwable().getStackTrace()[1].getClassName();
        int dot = caller.lastIndexOf('.');
        return Logger.getLogger(dot < 0 ? "" : caller.substring(0, dot));
    }

    /** The logger of the given name. */
    public static Logger getLogger(String name) {
        return Logger.getLogger(name);
    }
}
