// Stand-in for oracle.idm.common.ipf.api.exception.PasswordManagementException, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.exception;

/** Stand-in exception, raised as the project expects it. */
public class PasswordManagementException extends Exception {

    public PasswordManagementException() {
        super();
    }

    public PasswordManagementException(String message) {
        super(message);
    }
}
