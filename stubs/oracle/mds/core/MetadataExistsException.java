// Stand-in for oracle.mds.core.MetadataExistsException, from the metadata store API (no registry serves it).
package oracle.mds.core;

import oracle.mds.exception.MDSException;

/** Raised when a metadata object to create exists already. */
public class MetadataExistsException extends MDSException {

    public MetadataExistsException(String message) {
        super(message);
    }
}
