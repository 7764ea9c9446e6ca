// Stand-in for commonj.work.Work, from the CommonJ work manager API (no registry serves it).
package commonj.work;

/** Work that a work manager runs on a thread of its own. */
public interface Work extends Runnable {

    boolean isDaemon();

    /** Asks the work to end soon. */
    void release();
}
