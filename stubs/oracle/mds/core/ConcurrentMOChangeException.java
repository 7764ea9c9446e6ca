// Stand-in for oracle.mds.core.ConcurrentMOChangeException, from the metadata store API (no registry serves it).
package oracle.mds.core;

import oracle.mds.exception.MDSException;

/** Raised when a metadata object was changed by another session meanwhile. */
public class ConcurrentMOChangeException extends MDSException {

    public ConcurrentMOChangeException(String message) {
        super(message);
    }
}
