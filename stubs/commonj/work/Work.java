// Stand-in for commonj.work.Work, from the CommonJ work manager API (the registry's copy, geronimo-commonj_1.1_spec, has a schedule that throws no WorkException, which the callers catch).
package commonj.work;

/** Work that a work manager runs on a thread of its own. */
public interface Work extends Runnable {

    boolean isDaemon();

    /** Asks the work to end soon. */
    void release();
}
