/*
 * Registers Recorder as a session listener plug-in and checks that the client login session
 * service passes each session's start and end to it. It does this once by calling a service built
 * directly and once through a real client sign-in and sign-out. Recorder keeps what it hears in
 * one static list, so every instance the plug-in framework makes writes to the same place.
 */
package oracle.iam.platformservice.impl;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.iam.platform.OIMClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platformservice.api.ClientLoginSessionListener;
import oracle.iam.platformservice.api.ClientLoginSessionService;

import org.junit.Test;

/**
 * The client login sessions service hands each start and end of a session to the listener plug-ins.
 */
public class ClientLoginSessionServiceImplTest {

    /** A listener plug-in that records what it is told. */
    public static class Recorder implements ClientLoginSessionListener {
        /**
         * Static, so every Recorder instance writes to this one list; nothing clears it between
         * tests.
         */
        static final List<String> TOLD = new ArrayList<String>();

        public void loginSessionCreated(String userLogin) {
            // "+" marks a session started and "-" a session ended, each followed by the login.
            TOLD.add("+" + userLogin);
        }

        public void loginSessionDestroyed(String userLogin) {
            TOLD.add("-" + userLogin);
        }
    }

    @Test
    public void theListenerPluginsHearOfEachSession() {
        PluginFramework.getPluginRegistry().register(ClientLoginSessionListener.class.getName(), Recorder.class.getName());
        // The service is built after the listener is registered.
        ClientLoginSessionServiceImpl service = new ClientLoginSessionServiceImpl();
        service.loginSessionCreated("JDOE");
        service.loginSessionDestroyed("JDOE");
        // The expected text assumes the list held nothing before this test.
        assertEquals("[+JDOE, -JDOE]", Recorder.TOLD.toString());
    }

    /** The service as the platform starts it after the listener is registered. */
    public static class Started extends ClientLoginSessionServiceImpl {
    }

    @Test
    public void aClientsSignInAndSignOutAreHeard() throws Exception {
        PluginFramework.getPluginRegistry().register(ClientLoginSessionListener.class.getName(), Recorder.class.getName());
        String registered = Platform.getServiceRegistry().getProperty(ClientLoginSessionService.class.getName());
        // The registry names Started while this test runs, so the platform's service comes from
        // that class; the former class name is restored in the finally block.
        Platform.getServiceRegistry().setProperty(ClientLoginSessionService.class.getName(), Started.class.getName());
        try {
            HashMap<String, Object> attrs = new HashMap<String, Object>();
            attrs.put("User Login", "SESSIONS");
            attrs.put("Last Name", "Sessions");
            attrs.put("Status", "Active");
            Platform.getService(EntityManager.class).createEntity("User", attrs);
            // Cleared after the user is created, so only the login and logout are counted.
            Recorder.TOLD.clear();
            OIMClient client = new OIMClient();
            // The password "any" must get through, or login throws and the test fails; only the
            // events are checked.
            client.login("SESSIONS", "any");
            client.logout();
            assertEquals("[+SESSIONS, -SESSIONS]", Recorder.TOLD.toString());
        } finally {
            Platform.getServiceRegistry().setProperty(ClientLoginSessionService.class.getName(), registered);
        }
    }
}
