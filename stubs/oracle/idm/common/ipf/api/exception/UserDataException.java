// Stand-in for oracle.idm.common.ipf.api.exception.UserDataException, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.exception;

/** Raised when a user's data in the identity store is not valid. */
public class UserDataException extends PasswordManagementException {

    public UserDataException(String message) {
        super(message);
    }
}
