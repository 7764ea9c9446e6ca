// Stand-in for the host platform's client (oracle.iam.platform.OIMClient).
package oracle.iam.platform;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.security.auth.login.LoginException;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.RetrievePasswordable;
import oracle.iam.platform.entitymgr.spi.entity.VerifyPasswordable;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.utils.userpreferences.UserDetailsProvider;
import oracle.iam.platformservice.api.ClientLoginSessionService;

/**
 * A client of the platform. The stand-in runs in the platform's own process: logging in with the user's password pushes a
 * context for the user on the calling thread, with the user's details as the registered user details
 * provider gives them, services come from the platform, and logging out pops the context. As the host's sign-in, a
 * password login and its logout are told to the client login session service.
 */
public class OIMClient {

    public static final String JAVA_NAMING_FACTORY_INITIAL = Context.INITIAL_CONTEXT_FACTORY;
    public static final String JAVA_NAMING_PROVIDER_URL = Context.PROVIDER_URL;

    private final Hashtable<?, ?> environment;
    private String user;
    private boolean session;

    public OIMClient() {
        this(null);
    }

    public OIMClient(Hashtable<?, ?> environment) {
        // The environment is only kept here, for getEnvironment, and never read. The platform's
        // client uses it to look the server up by JNDI, but this stub connects to nothing.
        this.environment = environment;
    }

    public Hashtable<?, ?> getEnvironment() {
        return environment;
    }

    /**
     * Logs the user in on this thread. A user the platform doesn't know is refused, and so is a password that the user
     * store's provider (the User entity's VerifyPasswordable capability) doesn't find to be the user's stored one; a
     * user with no password stored (the platform's internal user) is not checked.
     */
    public void login(String user, char[] password) throws LoginException {
        try {
            // a tool's process runs a platform of its own, in the directory sync mode where the directory is set
            DirectoryConfiguration.configure();
            enter(user, user);
            EntityManager entities = Platform.getService(EntityManager.class);
            String key = String.valueOf(ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));
            String stored = entities.getEntityCapability("User", RetrievePasswordable.class).retrievePassword(key).getEncryptedPassword();
            if (stored == null || stored.isEmpty() || password != null && entities.getEntityCapability("User", VerifyPasswordable.class).verifyPassword(key,
                    new String(password)).getStatus() == DataProviderResult.Status.SUCCESS) {
                Platform.getService(ClientLoginSessionService.class).loginSessionCreated(user);
                session = true;
                return;
            }
        } catch (RuntimeException e) {
            logout();
            throw (LoginException) new LoginException(e.getMessage()).initCause(e);
        }
        logout();
        throw new LoginException("Wrong password of " + user);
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
            if (session) {
                session = false;
                Platform.getService(ClientLoginSessionService.class).loginSessionDestroyed(user);
            }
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
