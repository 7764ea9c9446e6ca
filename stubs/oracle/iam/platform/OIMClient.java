// Stand-in for the host platform's client (oracle.iam.platform.OIMClient).
package oracle.iam.platform;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.security.auth.login.LoginException;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.utils.userpreferences.UserDetailsProvider;

/**
 * A client of the platform. The stand-in runs in the platform's own process: logging in pushes a
 * context for the user on the calling thread, with the user's details as the registered user details
 * provider gives them, services come from the platform, and logging out pops the context.
 */
public class OIMClient {

    public static final String JAVA_NAMING_FACTORY_INITIAL = Context.INITIAL_CONTEXT_FACTORY;
    public static final String JAVA_NAMING_PROVIDER_URL = Context.PROVIDER_URL;

    private final Hashtable<?, ?> environment;
    private String user;

    public OIMClient() {
        this(null);
    }

    public OIMClient(Hashtable<?, ?> environment) {
        this.environment = environment;
    }

    public Hashtable<?, ?> getEnvironment() {
        return environment;
    }

    /** Logs the user in on this thread; the password is not checked by the stand-in. A user the platform doesn't know is refused. */
    public void login(String user, char[] password) throws LoginException {
        try {
            enter(user, user);
        } catch (RuntimeException e) {
            logout();
            throw (LoginException) new LoginException(e.getMessage()).initCause(e);
        }
    }

    /**
     * Pushes a context for the user on this thread, after logging out the user before, with the details that the
     * registered user details provider gives of the user of the login detailsOf.
     */
    protected void enter(String user, String detailsOf) {
        if (this.user != null) {
            logout();
        }
        ContextManager.pushContext(null, null, null);
        ContextManager.setOIMUser(user);
        ContextManager.setJAASUser(user);
        this.user = user;
        ContextManager.setUserDetails((Map<?, ?>) ((UserDetailsProvider) PluginFramework.getPluginRegistry()
                .getPlugins(UserDetailsProvider.class.getName()).get(0).getInstance()).getUserDetails(detailsOf));
    }

    public void login(String user, String password) throws LoginException {
        login(user, password == null ? null : password.toCharArray());
    }

    public void logout() {
        if (user != null) {
            ContextManager.popContext();
            user = null;
        }
    }

    /** The logged-in user, or null. */
    public String getUser() {
        return user;
    }

    public <T> T getService(Class<T> serviceClass) {
        return Platform.getService(serviceClass);
    }
}
