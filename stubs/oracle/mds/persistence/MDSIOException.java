// Stand-in for oracle.mds.persistence.MDSIOException, from the metadata store API (no registry serves it).
package oracle.mds.persistence;

import oracle.mds.exception.MDSException;

/** Raised when the metadata store can't be read or written. */
public class MDSIOException extends MDSException {

    public MDSIOException(String message) {
        super(message);
    }
}
