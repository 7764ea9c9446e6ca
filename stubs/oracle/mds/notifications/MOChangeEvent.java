// Stand-in for oracle.mds.notifications.MOChangeEvent, from the metadata store API (no registry serves it).
package oracle.mds.notifications;

import oracle.mds.change.MOChange;

/** Tells a listener of a change to a metadata document. */
public class MOChangeEvent {

    private final MOChange change;

    public MOChangeEvent(MOChange change) {
        this.change = change;
    }

    public MOChange getMOChange() {
        return change;
    }
}
