// Stand-in for the host platform's monitoring utility (oracle.iam.platform.utils.DMSUtil).
package oracle.iam.platform.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the events of the platform's monitoring, by group and event name.
 */
public final class DMSUtil {

    private static final Map<String, Long> COUNTS = new HashMap<String, Long>();

    private DMSUtil() {
    }

    public static synchronized void eventOccured(String event, String group) {
        String key = group + "/" + event;
        Long n = COUNTS.get(key);
        COUNTS.put(key, n == null ? 1L : n + 1);
    }

    /** How often the event of the group occurred. */
    public static synchronized long getCount(String event, String group) {
        Long n = COUNTS.get(group + "/" + event);
        return n == null ? 0 : n;
    }
}
