// Stand-in for oracle.idm.common.ipf.api.vo.PasswordChangeResult, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.vo;

/** The outcome of a password change: the password that was set. */
public class PasswordChangeResult {

    private final char[] password;

    public PasswordChangeResult(char[] password) {
        this.password = password;
    }

    public char[] getPassword() {
        return password;
    }
}
