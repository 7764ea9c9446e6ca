// Stand-in for oracle.mds.core.ValidationException, from the metadata store API (no registry serves it).
package oracle.mds.core;

import oracle.mds.exception.MDSException;

/** Raised when a metadata document is not valid. */
public class ValidationException extends MDSException {

    public ValidationException(String message) {
        super(message);
    }
}
