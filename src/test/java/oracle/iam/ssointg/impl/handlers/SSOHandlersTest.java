package oracle.iam.ssointg.impl.handlers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.impl.EventHandlerRegistry;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.ssointg.impl.handlers.recon.GroupReconPostProcessHandler;
import oracle.iam.ssointg.impl.handlers.role.CreateRoleLDAPPostProcessHandler;

import org.junit.Test;

/**
 * The single sign-on handlers as the kernel's registry holds them: without connector-based
 * access-manager integration none of them applies, so users and roles are left to the others;
 * with it, those that write to the directory stay out of reconciliation, which the group
 * reconciliation handlers serve.
 */
public class SSOHandlersTest {

    private static Orchestration orchestration(EventHandlerRegistry.Entry entry) {
        return new Orchestration("*".equals(entry.operation) ? "CREATE" : entry.operation, true,
            new EntityOrchestration("*".equals(entry.entityType) ? "User" : entry.entityType, "1"));
    }

    @Test
    public void noSingleSignOnHandlerAppliesWithoutAccessManagerIntegration() throws Exception {
        int found = 0;
        for (EventHandlerRegistry.Entry entry : new EventHandlerRegistry().getEntries()) {
            if (entry.className.startsWith("oracle.iam.ssointg.") && entry.getHandler() instanceof ConditionalEventHandler) {
                found++;
                assertFalse(entry.className, ((ConditionalEventHandler) entry.getHandler()).isApplicable(orchestration(entry)));
            }
        }
        assertTrue(found > 10);
    }

    @Test
    public void withConnectorBasedIntegrationDirectoryWritesStayOutOfReconciliation() throws Exception {
        MBeanServer server = new PortableMBeanFactory().getPrivilegedMBeanServer();
        ObjectName bean = new ObjectName("oracle.iam:name=SSOIntegrationMXBean,type=IAMAppRuntimeMBean,Application=oim");
        Platform.getConfiguration().getSSOConfig().setSsoEnabled(true);
        server.setAttribute(bean, new Attribute("IntegrationMode", "OTP"));
        try {
            for (EventHandlerRegistry.Entry entry : new EventHandlerRegistry().getEntries()) {
                boolean create = entry.className.equals(CreateRoleLDAPPostProcessHandler.class.getName());
                boolean recon = entry.className.equals(GroupReconPostProcessHandler.class.getName());
                if (create || recon) {
                    ConditionalEventHandler handler = (ConditionalEventHandler) entry.getHandler();
                    assertTrue(entry.className, handler.isApplicable(orchestration(entry)));
                    ContextManager.pushContext((String) null, ContextManager.ContextTypes.RECON, null);
                    try {
                        assertTrue(entry.className, recon == handler.isApplicable(orchestration(entry)));
                    } finally {
                        ContextManager.popContext();
                    }
                }
            }
        } finally {
            Platform.getConfiguration().getSSOConfig().setSsoEnabled(false);
            server.setAttribute(bean, new Attribute("IntegrationMode", ""));
        }
    }
}
