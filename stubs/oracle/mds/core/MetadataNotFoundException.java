// Stand-in for oracle.mds.core.MetadataNotFoundException, from the metadata store API (no registry serves it).
package oracle.mds.core;

import oracle.mds.exception.MDSException;

/** Raised when no metadata object has the name asked for. */
public class MetadataNotFoundException extends MDSException {

    public MetadataNotFoundException(String message) {
        super(message);
    }

    /** Writes the message to the standard error stream. */
    public void printErrorMessage() {
        System.err.println(getMessage());
    }
}
