/*
 * Keeps one stop-watch per thread and watch name in a single shared map, with every access
 * synchronized on this object. The report methods print every watch in the order it was created,
 * or the summed time of each name over all threads.
 */
package oracle.iam.oimcommon.vo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named stop-watches of a task that runs on several threads: each thread gets its own watch for
 * a name, and the report lists them all.
 */
public class MTSRMStopWatches {

    private final String name;

    private final Map<String, SRMStopWatch> watches = new LinkedHashMap<String, SRMStopWatch>();

    public MTSRMStopWatches(String name) {
        this.name = name;
    }

    public SRMStopWatch getStopWatch(String watchName) {
        return getStopWatch(watchName, null);
    }

    public synchronized SRMStopWatch getStopWatch(String watchName, String unit) {
        // Threads that share a name also share a watch, since the key is built only from the
        // thread name and the watch name.
        String key = Thread.currentThread().getName() + ": " + watchName;
        SRMStopWatch watch = watches.get(key);
        if (watch == null) {
            // The unit counts only on the first call for a key; later calls get back the existing
            // watch whatever unit they pass.
            watch = new SRMStopWatch(watchName, unit);
            watches.put(key, watch);
        }
        return watch;
    }

    public synchronized String preetyPrintAllThreadsStopWatches() {
        StringBuilder sb = new StringBuilder(name).append('\n');
        for (Map.Entry<String, SRMStopWatch> entry : watches.entrySet()) {
            sb.append("  ").append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
        }
        return sb.toString();
    }

    /**
     * The total time of each watch name over all threads.
     */
    public synchronized String formattedThreadStats() {
        Map<String, Long> totals = new LinkedHashMap<String, Long>();
        for (Map.Entry<String, SRMStopWatch> entry : watches.entrySet()) {
            // Takes everything after the first ": ", so this relies on thread names not containing
            // ": ". A key "worker-1: load" gives "load", and the times of "worker-1: load" and
            // "worker-2: load" are added together.
            String watchName = entry.getKey().substring(entry.getKey().indexOf(": ") + 2);
            Long total = totals.get(watchName);
            totals.put(watchName, (total == null ? 0L : total) + entry.getValue().getTime());
        }
        StringBuilder sb = new StringBuilder(name).append('\n');
        for (Map.Entry<String, Long> entry : totals.entrySet()) {
            sb.append("  ").append(entry.getKey()).append(" = ").append(entry.getValue()).append(" ms\n");
        }
        return sb.toString();
    }
}
