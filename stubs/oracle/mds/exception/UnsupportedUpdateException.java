// Stand-in for oracle.mds.exception.UnsupportedUpdateException, from the metadata store API (no registry serves it).
package oracle.mds.exception;

/** Raised when a metadata object can't be changed as asked. */
public class UnsupportedUpdateException extends MDSException {

    public UnsupportedUpdateException(String message) {
        super(message);
    }
}
