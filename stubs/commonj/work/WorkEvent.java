// Stand-in for commonj.work.WorkEvent, from the CommonJ work manager API (the registry's copy, geronimo-commonj_1.1_spec, has a schedule that throws no WorkException, which the callers catch).
package commonj.work;

/** Tells a listener what happened to scheduled work. */
public interface WorkEvent {

    /** The failure of the work, or null. */
    WorkException getException();
}
