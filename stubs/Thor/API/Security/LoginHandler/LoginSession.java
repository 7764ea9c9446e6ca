// Stand-in for Thor.API.Security.LoginHandler.LoginSession, from the legacy operations API (no registry serves it).
package Thor.API.Security.LoginHandler;

import java.security.PrivilegedAction;

/** A signed-in session of the legacy API, which runs work as its user. */
public interface LoginSession {

    Object runAs(PrivilegedAction<?> action);
}
