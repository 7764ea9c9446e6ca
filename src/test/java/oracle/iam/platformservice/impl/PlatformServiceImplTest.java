/*
 * Signs in as the internal user, stores a one-key resource bundle in the database under a bundle
 * type and file name, and reads it back by the same pair. The sign-in is ended in a finally block.
 */
package oracle.iam.platformservice.impl;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platformservice.api.PlatformService;

import org.junit.Test;

/**
 * Resource bundles kept in the platform's database through the platform service.
 */
public class PlatformServiceImplTest {

    @Test
    public void aResourceBundleStoredAsTheInternalUserIsReadBack() throws Exception {
        OIMInternalClient internal = new OIMInternalClient();
        internal.loginAsOIMInternal();
        try {
            Properties bundle = new Properties();
            bundle.setProperty("gate.open", "Gate open");
            PlatformService service = Platform.getService(PlatformService.class);
            // The store and the read use the same type and file name, so the read returns the
            // stored bundle.
            service.LoadResourceBundleToDB(bundle, "CustomResources", "harbour.properties");
            assertEquals("Gate open", service.LoadResourceBundleFromDB("CustomResources", "harbour.properties").getProperty("gate.open"));
        } finally {
            internal.logout();
        }
    }
}
