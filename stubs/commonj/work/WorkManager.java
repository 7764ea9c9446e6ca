// Stand-in for commonj.work.WorkManager, from the CommonJ work manager API (the registry's copy, geronimo-commonj_1.1_spec, has a schedule that throws no WorkException, which the callers catch).
package commonj.work;

import java.util.Collection;

/** Runs work on threads that the host manages; the host hands it out by name. */
public interface WorkManager {

    WorkItem schedule(Work work) throws WorkException;

    WorkItem schedule(Work work, WorkListener listener) throws WorkException;

    /** Waits until all the work items are done, at most the milliseconds given; the answer is whether they are. */
    boolean waitForAll(Collection<? extends WorkItem> items, long timeout) throws InterruptedException;
}
