// Stand-in for commonj.work.WorkException, from the CommonJ work manager API (no registry serves it).
package commonj.work;

/** Stand-in exception, raised as the project expects it. */
public class WorkException extends Exception {

    public WorkException() {
        super();
    }

    public WorkException(String message) {
        super(message);
    }
}
