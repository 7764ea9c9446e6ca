// Stand-in for oracle.dms.instrument.PhaseEvent, from the monitoring (DMS) API (no registry serves it).
package oracle.dms.instrument;

/** Times a phase of work: how often it ran and how long it took in all, in nanoseconds. */
public class PhaseEvent {

    private final Noun noun;

    private final String name;

    private final String description;

    private int metrics;

    private long count;

    private long total;

    private PhaseEvent(Noun noun, String name, String description) {
        this.noun = noun;
        this.name = name;
        this.description = description;
    }

    public static PhaseEvent create(Noun noun, String name, String description) {
        return new PhaseEvent(noun, name, description);
    }

    /** Selects the metrics to derive, as a bit mask. */
    public void deriveMetric(int metrics) {
        // Here the mask is only kept; in DMS it publishes the chosen metrics.
        this.metrics = metrics;
    }

    /** Starts a run; the token given back ends it. */
    public long start() {
        return System.nanoTime();
    }

    public synchronized void stop(long token) {
        count++;
        total += System.nanoTime() - token;
    }
}
