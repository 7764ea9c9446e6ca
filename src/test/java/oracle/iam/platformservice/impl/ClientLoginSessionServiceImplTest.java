package oracle.iam.platformservice.impl;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platformservice.api.ClientLoginSessionListener;

import org.junit.Test;

/**
 * The client login sessions service hands each start and end of a session to the listener plug-ins.
 */
public class ClientLoginSessionServiceImplTest {

    /** A listener plug-in that records what it is told. */
    public static class Recorder implements ClientLoginSessionListener {
        static final List<String> TOLD = new ArrayList<String>();

        public void loginSessionCreated(String userLogin) {
            TOLD.add("+" + userLogin);
        }

        public void loginSessionDestroyed(String userLogin) {
            TOLD.add("-" + userLogin);
        }
    }

    @Test
    public void theListenerPluginsHearOfEachSession() {
        PluginFramework.getPluginRegistry().register(ClientLoginSessionListener.class.getName(), Recorder.class.getName());
        ClientLoginSessionServiceImpl service = new ClientLoginSessionServiceImpl();
        service.loginSessionCreated("JDOE");
        service.loginSessionDestroyed("JDOE");
        assertEquals("[+JDOE, -JDOE]", Recorder.TOLD.toString());
    }
}
