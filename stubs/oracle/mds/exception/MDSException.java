// Stand-in for oracle.mds.exception.MDSException, from the metadata store API (no registry serves it).
package oracle.mds.exception;

/** Raised when a metadata store operation fails. */
public class MDSException extends Exception {

    public MDSException(String message) {
        super(message);
    }
}
