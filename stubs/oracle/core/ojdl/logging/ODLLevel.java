// Stand-in for oracle.core.ojdl.logging.ODLLevel, from the diagnostic logging library (no registry serves it).
package oracle.core.ojdl.logging;

import java.util.logging.Level;

/** The log levels of the diagnostic log, as java.util.logging levels. */
public class ODLLevel extends Level {

    private static final long serialVersionUID = 1L;

    public static final ODLLevel SEVERE = new ODLLevel("SEVERE", Level.SEVERE.intValue());

    public static final ODLLevel INFO = new ODLLevel("INFO", Level.INFO.intValue());

    private ODLLevel(String name, int value) {
        super(name, value);
    }
}
