// Stand-in for commonj.work.WorkEvent, from the CommonJ work manager API (no registry serves it).
package commonj.work;

/** Tells a listener what happened to scheduled work. */
public interface WorkEvent {

    /** The failure of the work, or null. */
    WorkException getException();
}
