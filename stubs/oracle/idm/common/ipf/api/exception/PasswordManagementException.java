// Stand-in for oracle.idm.common.ipf.api.exception.PasswordManagementException, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.exception;

/** Raised when the identity and password framework fails. */
public class PasswordManagementException extends Exception {

    public PasswordManagementException(String message) {
        super(message);
    }
}
