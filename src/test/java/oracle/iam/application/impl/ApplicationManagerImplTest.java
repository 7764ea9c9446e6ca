package oracle.iam.application.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import oracle.iam.application.api.ApplicationManager;
import oracle.iam.platform.Platform;

import org.junit.Test;

/**
 * What the application pages may offer, read through the registered application manager.
 */
public class ApplicationManagerImplTest {

    @Test
    public void uiMetadataOffersNoITResourceJobParameter() throws Exception {
        List<String> types = Platform.getService(ApplicationManager.class).getApplicationUIMetadata().getJobParamDataTypes();
        assertTrue(types.contains("String"));
        assertFalse(types.contains("ITResource"));
    }
}
