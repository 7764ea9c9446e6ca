// Stand-in for commonj.work.WorkException, from the CommonJ work manager API (no registry serves it).
package commonj.work;

/** Raised when work can't be scheduled or fails. */
public class WorkException extends Exception {

    public WorkException(String message) {
        super(message);
    }
}
