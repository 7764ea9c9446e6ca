package oracle.iam.application.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import oracle.iam.application.api.ApplicationManager;
import oracle.iam.application.vo.ApplicationUIMetadata;
import oracle.iam.platform.Platform;

import org.junit.Test;

/**
 * What the application pages may offer, read through the registered application manager.
 */
public class ApplicationManagerImplTest {

    @Test
    public void uiMetadataOffersTheReconciliationChoicesButNoITResourceJobParameter() throws Exception {
        ApplicationUIMetadata metadata = Platform.getService(ApplicationManager.class).getApplicationUIMetadata();
        assertEquals(Arrays.asList("Full", "Incremental", "Delete", "Entitlement"), metadata.getReconJobModes());
        assertEquals(Arrays.asList("String", "Number", "Boolean"), metadata.getJobParamDataTypes());
        assertTrue(metadata.getReconSituations().contains("noMatch"));
        assertTrue(metadata.getRuleElementOperator().contains("Starts With"));
        assertEquals(Arrays.asList("AND", "OR"), metadata.getRuleOperator());
    }
}
