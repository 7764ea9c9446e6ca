// Stand-in for the host platform's audit utility (oracle.iam.platform.utils.audit.CAFAuditUtil).
package oracle.iam.platform.utils.audit;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes audit messages to the platform's audit log, and works out what an operation changed.
 */
public final class CAFAuditUtil {

    private static final Logger AUDIT = Logger.getLogger("oracle.iam.platform.audit");

    private CAFAuditUtil() {
    }

    /** The attributes whose value differs between the old and the new state, with the new value. */
    public static Map<String, Object> getModifiedAtrributes(Map<String, Object> oldState, Map<String, Object> newState) {
        Map<String, Object> modified = new HashMap<String, Object>();
        if (newState != null) {
            for (Map.Entry<String, Object> e : newState.entrySet()) {
                Object old = oldState == null ? null : oldState.get(e.getKey());
                if (old == null ? e.getValue() != null : !old.equals(e.getValue())) {
                    modified.put(e.getKey(), e.getValue());
                }
            }
        }
        return modified;
    }

    public static void logAuditMsg(String entityType, String eventType, String message, Map<String, Object> attributes) {
        AUDIT.log(Level.INFO, entityType + " " + eventType + ": " + message + " " + attributes);
    }
}
