// Stand-in for oracle.mds.change.MOChange, from the metadata store API (no registry serves it).
package oracle.mds.change;

import oracle.mds.core.MOReference;

/** One change to a metadata document. */
public class MOChange {

    private final MOReference reference;

    private final ChangeType changeType;

    public MOChange(MOReference reference, ChangeType changeType) {
        this.reference = reference;
        this.changeType = changeType;
    }

    public MOReference getMOReference() {
        return reference;
    }

    public ChangeType getChangeType() {
        return changeType;
    }
}
