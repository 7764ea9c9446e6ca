/*
 * Checks that the SoD check service reports checks off by default, on while XL.SoDCheckRequired is
 * TRUE in the system property cache, and off again once that property is removed. It also checks
 * that the SoD event handler is not applicable to a plain user create orchestration even while
 * checks are on.
 */
package oracle.iam.sod.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import oracle.iam.conf.repository.SystemPropertyRepository;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.sod.api.SODCheckService;
import oracle.iam.sod.eventhandlers.InitiateSodCheck;

import org.junit.Test;

/**
 * SoD checks of requests are on only where the system property says so, and the request handler
 * takes part only in an orchestration made for a request.
 */
public class SODCheckServiceImplTest {

    @Test
    public void sodCheckFollowsTheSystemPropertyAndNeedsARequest() {
        SODCheckService service = Platform.getService(SODCheckService.class);
        assertFalse(service.isSODCheckEnabled());
        SystemProperty property = new SystemProperty();
        property.setPtyKeyword("XL.SoDCheckRequired");
        property.setPtyValue("TRUE");
        SystemPropertyRepository.getInstance().addSystemPropertyToCache(property);
        try {
            assertTrue(service.isSODCheckEnabled());
            // This user create was not made from a request, so the handler must decline it even
            // though the property is set.
            assertFalse(new InitiateSodCheck().isApplicable(new Orchestration("CREATE", true, new EntityOrchestration("User"))));
        } finally {
            SystemPropertyRepository.getInstance().deleteFromSystemPropertyCache(property);
        }
        assertFalse(service.isSODCheckEnabled());
    }
}
