// Stand-in for oracle.mds.naming.ReferenceException, from the metadata store API (no registry serves it).
package oracle.mds.naming;

import oracle.mds.exception.MDSException;

/** Raised for a metadata document name that is not valid. */
public class ReferenceException extends MDSException {

    public ReferenceException(String message) {
        super(message);
    }
}
