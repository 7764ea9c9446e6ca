// Stand-in for the host platform's ProviderException: thrown when a data provider fails.
package oracle.iam.platform.entitymgr;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingException;

/**
 * Thrown when a data provider fails.
 */
public class ProviderException extends RuntimeException {


    public ProviderException(String message) {
        super(message);
    }

    public ProviderException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getError() {
        return getMessage();
    }

    /**
     * The code of the directory error behind this one, "LDAPError-" and the LDAP result code, or
     * null when a directory error did not cause it.
     */
    public String getErrorCode() {
        if (getCause() instanceof NamingException) {
            Matcher code = Pattern.compile("error code (\\d+)").matcher(String.valueOf(getCause().getMessage()));
            if (code.find()) {
                return "LDAPError-" + code.group(1);
            }
        }
        return null;
    }
}
