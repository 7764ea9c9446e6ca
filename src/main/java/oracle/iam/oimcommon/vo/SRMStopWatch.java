package oracle.iam.oimcommon.vo;

/**
 * A stop-watch that sums the time between each start or resume and the following suspend or
 * stop, and counts the items timed.
 */
public class SRMStopWatch {

    private final String name;

    private final String unit;

    private long time;

    /**
     * -1 means not running; any other value is the start time in epoch milliseconds.
     */
    private long startedAt = -1;

    private long count;

    public SRMStopWatch(String name, String unit) {
        this.name = name;
        this.unit = unit;
    }

    /**
     * Does not clear time or count. Calling it while already running is ignored.
     */
    public void start() {
        resume();
    }

    public void resume() {
        if (startedAt < 0) {
            startedAt = System.currentTimeMillis();
        }
    }

    public void suspend() {
        suspend(1);
    }

    /**
     * Counts items even when not running. For example, start at 1000 ms and suspend at 1250 ms
     * gives time 250 and count 1.
     */
    public void suspend(int items) {
        if (startedAt >= 0) {
            time += System.currentTimeMillis() - startedAt;
            startedAt = -1;
        }
        count += items;
    }

    public void suspend(Integer items) {
        suspend(items == null ? 0 : items.intValue());
    }

    /**
     * Closes the interval without counting an item.
     */
    public void stop() {
        suspend(0);
    }

    /**
     * The time measured so far, in milliseconds.
     */
    public long getTime() {
        return startedAt < 0 ? time : time + System.currentTimeMillis() - startedAt;
    }

    public long getCount() {
        return count;
    }

    @Override
    public String toString() {
        return name + ": " + getTime() + " ms, " + count + " " + (unit == null ? "" : unit);
    }
}
