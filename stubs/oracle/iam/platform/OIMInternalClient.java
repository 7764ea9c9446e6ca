// Stand-in for the host platform's internal client (oracle.iam.platform.OIMInternalClient).
package oracle.iam.platform;

import java.security.PrivilegedAction;
import java.util.Hashtable;
import java.util.Objects;

import javax.security.auth.login.LoginException;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import Thor.API.Security.LoginHandler.LoginSession;

/**
 * A client that the platform's own code uses to run work as a user without a password: as the
 * administrator, as the platform's internal user, or as a named user.
 */
public class OIMInternalClient extends OIMClient {

    /** The administrator's login. */
    public static final String ADMIN_USER = "XELSYSADM";
    /** The platform's internal user. */
    public static final String INTERNAL_USER = "OIMINTERNAL";

    public OIMInternalClient() {
    }

    public OIMInternalClient(Hashtable<?, ?> environment) {
        super(environment);
    }

    /** Logs in as the administrator; the stand-in ships no user of that login: the details are the internal user's. */
    public void loginAsAdmin() throws LoginException {
        enter(ADMIN_USER, INTERNAL_USER);
    }

    /** Logs in as the internal user, a system administrator. */
    public void loginAsOIMInternal() throws LoginException {
        enter(INTERNAL_USER, INTERNAL_USER);
    }

    /** The user key of the internal user, whom the platform ships as a user (db/entities.xml). */
    public static String getInternalUserKey() {
        return Platform.getService(EntityManager.class).findEntities("User", new SearchCriteria("User Login", INTERNAL_USER,
                SearchCriteria.Operator.EQUAL), null, 1, 1, null, null).get(0).getID();
    }

    /**
     * Signs the user in without a password. Where this client is signed out and the thread already runs as the user
     * (a caller's identity given back after the client's logout), nothing is pushed: the thread stays as it was.
     */
    public void signatureLogin(String user) {
        if (getUser() != null || !Objects.equals(user, ContextManager.getOIMUser())) {
            enter(user, user);
        }
    }

    /** A session that runs work as the logged-in user, in a context of its own. */
    public LoginSession getLoginSession() {
        final String user = getUser();
        return new LoginSession() {
            public Object runAs(PrivilegedAction<?> action) {
                ContextManager.pushContext(null, null, null);
                ContextManager.setOIMUser(user);
                try {
                    return action.run();
                } finally {
                    ContextManager.popContext();
                }
            }
        };
    }
}
