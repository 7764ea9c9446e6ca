// Stand-in for oracle.idm.common.ipf.api.exception.UserDataException, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.exception;

/** Stand-in exception, raised as the project expects it. */
public class UserDataException extends Exception {

    public UserDataException() {
        super();
    }

    public UserDataException(String message) {
        super(message);
    }
}
