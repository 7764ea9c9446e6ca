/*
 * Each test drives the kernel's event handler registry directly: it picks entries by class name,
 * casts the handler to the interface its stage uses, and calls isApplicable, validate or execute
 * on a hand-built orchestration. Most tests switch connector-based integration on through the
 * platform configuration and the integration MBean, then switch it off in a finally block. That
 * state is process-wide, and the first test needs it off. Some tests also push a reconciliation
 * context or log in as the internal client, popping the context afterwards. Tests that expect
 * failure compare the error code of the EventFailedException.
 */
package oracle.iam.ssointg.impl.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.connectors.icfcommon.util.ConnectorFacadeOperationsUtil;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.Stage;
import oracle.iam.platform.kernel.impl.EventHandlerRegistry;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.PostProcessOnlyBulkOrchestration;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.ssointg.impl.handlers.account.EnableDisableLDAPAccountPostProcessHandler;
import oracle.iam.ssointg.impl.handlers.account.LockLDAPAccountPostProcessHandler;
import oracle.iam.ssointg.impl.handlers.account.UnlockLDAPAccountPostProcessHandler;
import oracle.iam.ssointg.impl.handlers.account.UserCommonNameValidationHandler;
import oracle.iam.ssointg.impl.handlers.account.commonname.ConnectorCommonNameGenerationUtil;
import oracle.iam.ssointg.impl.handlers.account.commonname.plugins.impl.FirstNameLastNamePolicy;
import oracle.iam.ssointg.impl.handlers.entitlement.ProvisionLDAPEntitlementPostProcessHandler;
import oracle.iam.ssointg.impl.handlers.recon.GroupReconPostProcessHandler;
import oracle.iam.ssointg.impl.handlers.role.CreateRoleLDAPPostProcessHandler;
import oracle.iam.ssointg.util.ConnectorLDAPUtil;

import org.identityconnectors.framework.common.objects.AttributeUtil;
import org.identityconnectors.framework.common.objects.filter.EqualsFilter;

import org.junit.Test;

/**
 * The single sign-on handlers as the kernel's registry holds them: without connector-based
 * access-manager integration none of them applies, so users and roles are left to the others;
 * with it, those that write to the directory stay out of reconciliation, which the group
 * reconciliation handlers serve.
 */
public class SSOHandlersTest {

    /**
     * Builds a minimal orchestration for an entry on entity id "1". A "*" operation becomes CREATE
     * and a "*" entity type becomes User, so handlers registered for any operation or entity still
     * receive a concrete one.
     */
    private static Orchestration orchestration(EventHandlerRegistry.Entry entry) {
        return new Orchestration("*".equals(entry.operation) ? "CREATE" : entry.operation, true,
            new EntityOrchestration("*".equals(entry.entityType) ? "User" : entry.entityType, "1"));
    }

    @Test
    public void noSingleSignOnHandlerAppliesWithoutAccessManagerIntegration() throws Exception {
        int found = 0;
        for (EventHandlerRegistry.Entry entry : new EventHandlerRegistry().getEntries()) {
            // Only conditional handlers expose isApplicable, so the other handlers in the package
            // are skipped.
            if (entry.className.startsWith("oracle.iam.ssointg.") && entry.getHandler() instanceof ConditionalEventHandler) {
                found++;
                // The class name is the assertion message, so a failure names the handler that
                // applied.
                assertFalse(entry.className, ((ConditionalEventHandler) entry.getHandler()).isApplicable(orchestration(entry)));
            }
        }
        // Requires more than ten matches, so an empty or renamed registry cannot pass by checking
        // nothing.
        assertTrue(found > 10);
    }

    /** Connector-based integration on (one-time pin mode, target "SSO Target") or off, as the platform's bean says. */
    private static void connectorBasedIntegration(boolean on) throws Exception {
        // The bean attributes are written through the privileged server.
        MBeanServer server = new PortableMBeanFactory().getPrivilegedMBeanServer();
        ObjectName bean = new ObjectName("oracle.iam:name=SSOIntegrationMXBean,type=IAMAppRuntimeMBean,Application=oim");
        // The SSO flag is set alongside the bean attributes, and "off" resets each attribute to an
        // empty string rather than null.
        Platform.getConfiguration().getSSOConfig().setSsoEnabled(on);
        server.setAttribute(bean, new Attribute("IntegrationMode", on ? "OTP" : ""));
        server.setAttribute(bean, new Attribute("DirectoryType", on ? "OUD" : ""));
        server.setAttribute(bean, new Attribute("TargetAppInstanceName", on ? "SSO Target" : ""));
    }

    @Test
    public void withConnectorBasedIntegrationDirectoryWritesStayOutOfReconciliation() throws Exception {
        connectorBasedIntegration(true);
        try {
            for (EventHandlerRegistry.Entry entry : new EventHandlerRegistry().getEntries()) {
                // Exactly two handlers are checked: one that writes roles to the directory and one
                // that serves group reconciliation.
                boolean create = entry.className.equals(CreateRoleLDAPPostProcessHandler.class.getName());
                boolean recon = entry.className.equals(GroupReconPostProcessHandler.class.getName());
                if (create || recon) {
                    ConditionalEventHandler handler = (ConditionalEventHandler) entry.getHandler();
                    // Outside reconciliation both handlers apply.
                    assertTrue(entry.className, handler.isApplicable(orchestration(entry)));
                    ContextManager.pushContext((String) null, ContextManager.ContextTypes.RECON, null);
                    try {
                        // Inside reconciliation the test expects isApplicable to equal the recon
                        // flag. The reconciliation handler gives true == true, and the
                        // role-creation handler must flip to false, giving false == false.
                        assertTrue(entry.className, recon == handler.isApplicable(orchestration(entry)));
                    } finally {
                        // Popped in a finally block so a failed assertion does not leave a RECON
                        // context for the next entry or test.
                        ContextManager.popContext();
                    }
                }
            }
        } finally {
            connectorBasedIntegration(false);
        }
    }

    @Test
    public void reconciledGroupsFailAsABatchWhenTheTargetIsNotFound() throws Exception {
        connectorBasedIntegration(true);
        // The RECON context is pushed before orchestrating, since reconciliation is the case the
        // group handler serves.
        ContextManager.pushContext((String) null, ContextManager.ContextTypes.RECON, null);
        try {
            PostProcessOnlyBulkOrchestration groups = new PostProcessOnlyBulkOrchestration("CREATE", true,
                new EntityOrchestration("SSOINTGGROUP"));
            HashMap<String, Serializable> group = new HashMap<String, Serializable>();
            group.put("ORC_KEY", Long.valueOf(1));
            group.put("Group Name", "Sales");
            // A single-row batch; the array is a raw HashMap[] because Java cannot create an array
            // of a parameterized type.
            groups.setBulkParameters(new HashMap[] { group });
            // The engine hands the failure back as the result object instead of throwing it.
            OrchestrationResult result = Platform.getService(OrchestrationEngine.class).orchestrate(groups);
            // If the result is not an EventFailedException, the cast throws and the test fails.
            assertEquals("IAM-70700016", ((EventFailedException) result.getResult()).getErrorCode());
        } finally {
            // Undone in reverse order: the context first, then the integration setting.
            ContextManager.popContext();
            connectorBasedIntegration(false);
        }
    }

    @Test
    public void withoutACommonNamePolicyANewUsersCommonNameIsItsLogin() throws Exception {
        connectorBasedIntegration(true);
        try {
            Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration("User"));
            create.addParameter("User Login", "JDOE");
            create.addParameter("First Name", "John");
            create.addParameter("Last Name", "Doe");
            int found = 0;
            // The registry is asked only for User CREATE validation handlers.
            for (EventHandlerRegistry.Entry entry : new EventHandlerRegistry().getEntries("User", "CREATE", Stage.VALIDATE)) {
                if (entry.className.equals(UserCommonNameValidationHandler.class.getName())) {
                    found++;
                    ((ValidationHandler) entry.getHandler()).validate(1, 1, create);
                }
            }
            // Exactly one registration is expected, so a duplicate or missing handler fails here.
            assertEquals(1, found);
            // String.valueOf turns a missing parameter into "null", so an absent common name fails
            // as a mismatch instead of a NullPointerException.
            assertEquals("JDOE", String.valueOf(create.getParameters().get("Common Name")));
            // The generated flag is compared in its string form.
            assertEquals("1", String.valueOf(create.getParameters().get("usr_common_name_generated")));
        } finally {
            connectorBasedIntegration(false);
        }
    }

    @Test
    public void aCommonNameIsCheckedByThePolicyThatGeneratesIt() throws Exception {
        connectorBasedIntegration(true);
        // This test pops a context in its finally block without any other push.
        new OIMInternalClient().loginAsOIMInternal();
        SystemConfigurationService properties = Platform.getService(SystemConfigurationService.class);
        SystemProperty policy = new SystemProperty();
        // Keyword and name are the same key, and the value names the policy class to load.
        policy.setPtyKeyword("SSO.DefaultCommonNamePolicyImpl");
        policy.setPtyName("SSO.DefaultCommonNamePolicyImpl");
        policy.setPtyValue(FirstNameLastNamePolicy.class.getName());
        properties.addSystemProperty(policy);
        try {
            HashMap<String, Object> user = new HashMap<String, Object>();
            user.put("First Name", "John");
            user.put("Last Name", "Doe");
            // The DN's cn is "John Doe", which is the first name and last name joined with a
            // space.
            user.put("LDAP DN", "cn=John Doe,ou=People,dc=example,dc=com");
            assertTrue(ConnectorCommonNameGenerationUtil.getInstance().isCommonNameValid("John Doe", user));
        } finally {
            // Removed again so later tests see no common-name policy.
            properties.deleteSystemProperty("SSO.DefaultCommonNamePolicyImpl", new Date());
            ContextManager.popContext();
            connectorBasedIntegration(false);
        }
    }

    @Test
    public void provisioningAnEntitlementWithoutItsRoleFails() throws Exception {
        connectorBasedIntegration(true);
        new OIMInternalClient().loginAsOIMInternal();
        try {
            Entitlement entitlement = new Entitlement();
            entitlement.setEntitlementKey(5L);
            // The code joins a prefix and the group's DN with "~".
            entitlement.setEntitlementCode("1~cn=Auditors,ou=Groups,dc=example,dc=com");
            Orchestration provision = new Orchestration("PROVISION", true, new EntityOrchestration("Entitlement"));
            provision.addParameter("BeneficiaryKey", "1");
            provision.addParameter("Entitlement", entitlement);
            int found = 0;
            for (EventHandlerRegistry.Entry entry : new EventHandlerRegistry().getEntries("Entitlement", "PROVISION", Stage.POSTPROCESS)) {
                if (entry.className.equals(ProvisionLDAPEntitlementPostProcessHandler.class.getName())) {
                    found++;
                    try {
                        ((PostProcessHandler) entry.getHandler()).execute(1, 1, provision);
                        // Reached only if execute returns normally.
                        fail("no role Auditors, yet the provisioning succeeded");
                    } catch (EventFailedException e) {
                        assertEquals("IAM-70700005", e.getErrorCode());
                    }
                }
            }
            // Confirms the handler was found, so the test cannot pass without calling it.
            assertEquals(1, found);
        } finally {
            ContextManager.popContext();
            connectorBasedIntegration(false);
        }
    }

    @Test
    public void enablingAUserWhoseDirectoryAccountCannotBeUpdatedFails() throws Exception {
        connectorBasedIntegration(true);
        try {
            Orchestration enable = new Orchestration("ENABLE", true, new EntityOrchestration("User", "1"));
            // The status parameter makes this an enable request for user "1".
            enable.addParameter("Status", "Active");
            int found = 0;
            for (EventHandlerRegistry.Entry entry : new EventHandlerRegistry().getEntries("User", "ENABLE", Stage.POSTPROCESS)) {
                if (entry.className.equals(EnableDisableLDAPAccountPostProcessHandler.class.getName())) {
                    found++;
                    try {
                        ((PostProcessHandler) entry.getHandler()).execute(1, 1, enable);
                        // The integration names the "SSO Target" application instance, and the
                        // handler must not treat the status as updated.
                        fail("no application instance SSO Target, yet the account status was taken as updated");
                    } catch (EventFailedException e) {
                        assertEquals("IAM-70700001", e.getErrorCode());
                    }
                }
            }
            assertEquals(1, found);
        } finally {
            connectorBasedIntegration(false);
        }
    }

    @Test
    public void lockingOrUnlockingAUserWhoseDirectoryAccountCannotBeUpdatedFails() throws Exception {
        connectorBasedIntegration(true);
        try {
            int found = 0;
            for (String operation : new String[] { "LOCK", "UNLOCK" }) {
                Orchestration lock = new Orchestration(operation, true, new EntityOrchestration("User", "1"));
                // The same "Locked On" parameter is used for both operations.
                lock.addParameter("Locked On", new Date());
                for (EventHandlerRegistry.Entry entry : new EventHandlerRegistry().getEntries("User", operation, Stage.POSTPROCESS)) {
                    // Either handler class counts under either operation.
                    if (entry.className.equals(LockLDAPAccountPostProcessHandler.class.getName())
                        || entry.className.equals(UnlockLDAPAccountPostProcessHandler.class.getName())) {
                        found++;
                        try {
                            ((PostProcessHandler) entry.getHandler()).execute(1, 1, lock);
                            fail("no application instance SSO Target, yet the account was taken as " + operation);
                        } catch (EventFailedException e) {
                            assertEquals("IAM-70700001", e.getErrorCode());
                        }
                    }
                }
            }
            // Two matches are expected across LOCK and UNLOCK together. This checks the total
            // only, not which handler ran for which operation.
            assertEquals(2, found);
        } finally {
            connectorBasedIntegration(false);
        }
    }

    @Test
    public void aDirectorySearchValueWithAQuoteKeepsItInTheConnectorFilter() {
        // Converts the search criteria into a directory search filter, then into a connector
        // filter, and expects an equality filter back.
        EqualsFilter filter = (EqualsFilter) ConnectorFacadeOperationsUtil.getFilter(null,
            ConnectorLDAPUtil.getSearchFilter(new SearchCriteria("sn", "O'Brien", SearchCriteria.Operator.EQUAL)));
        // The apostrophe must survive both conversions unchanged.
        assertEquals("O'Brien", AttributeUtil.getStringValue(filter.getAttribute()));
    }
}
