package oracle.iam.ssointg.impl.handlers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import oracle.iam.platform.kernel.impl.EventHandlerRegistry;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

import org.junit.Test;

/**
 * The single sign-on handlers as the kernel's registry holds them: without connector-based
 * access-manager integration none of them applies, so users and roles are left to the others.
 */
public class SSOHandlersTest {

    @Test
    public void noSingleSignOnHandlerAppliesWithoutAccessManagerIntegration() throws Exception {
        int found = 0;
        for (EventHandlerRegistry.Entry entry : new EventHandlerRegistry().getEntries()) {
            if (entry.className.startsWith("oracle.iam.ssointg.") && entry.getHandler() instanceof ConditionalEventHandler) {
                found++;
                Orchestration orchestration = new Orchestration("*".equals(entry.operation) ? "CREATE" : entry.operation,
                    true, new EntityOrchestration("*".equals(entry.entityType) ? "User" : entry.entityType, "1"));
                assertFalse(entry.className, ((ConditionalEventHandler) entry.getHandler()).isApplicable(orchestration));
            }
        }
        assertTrue(found > 10);
    }
}
