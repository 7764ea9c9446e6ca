// Stand-in for commonj.work.WorkListener, from the CommonJ work manager API (the registry's copy, geronimo-commonj_1.1_spec, has a schedule that throws no WorkException, which the callers catch).
package commonj.work;

/** Is told when scheduled work is accepted, rejected, started and completed. */
public interface WorkListener {

    void workAccepted(WorkEvent event);

    void workRejected(WorkEvent event);

    void workStarted(WorkEvent event);

    void workCompleted(WorkEvent event);
}
