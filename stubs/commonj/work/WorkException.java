// Stand-in for commonj.work.WorkException, from the CommonJ work manager API (the registry's copy, geronimo-commonj_1.1_spec, has a schedule that throws no WorkException, which the callers catch).
package commonj.work;

/** Raised when work can't be scheduled or fails. */
public class WorkException extends Exception {

    public WorkException(String message) {
        super(message);
    }
}
