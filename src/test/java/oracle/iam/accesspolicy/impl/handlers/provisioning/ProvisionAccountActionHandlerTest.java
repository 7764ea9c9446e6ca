/*
 * Seeds a user, a resource object with a two-field process form, two IT resources each with its
 * own application instance of that object, and an access policy whose default data names the
 * second IT resource. It then runs the ACCESS_POLICY_BASED_PROVISION orchestration on the resource
 * as user key 1, under the entitlement test's authorization class. Afterwards it reads the user's
 * account back through plain JDBC and checks the instance, the status and the quota. The
 * authorization setting and the context are restored in a finally block before the checks, so a
 * failing orchestration leaves neither behind.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.Test;

/**
 * A policy-based provision through the registered Resource ACCESS_POLICY_BASED_PROVISION action: the
 * account goes to the application instance of the IT resource that the policy's default data names,
 * with the policy's data on its process form.
 */
public class ProvisionAccountActionHandlerTest {

    @Test
    public void thePolicysObjectIsProvisionedOnTheInstanceOfItsItResourceWithThePolicysData() throws Exception {
        // Both prefixes start multi-row inserts: the form's field definitions (SDC) and the
        // policy's default form data (POF).
        String field = "INSERT INTO SDC (SDC_KEY, SDK_KEY, SDC_NAME, SDC_LABEL, SDC_FIELD_TYPE, SDC_VARIANT_TYPE, SDC_VERSION) VALUES ";
        String data = "INSERT INTO POF (POF_KEY, POP_KEY, POL_KEY, OBJ_KEY, SDK_KEY, POF_FIELD_NAME, POF_FIELD_VALUE) VALUES ";
        // Instances 6338 and 6344 both belong to object 6331 and differ only in their IT resource
        // (6337 and 6343). So the expected instance 6344 can only come from the policy's server
        // value '6343', not from picking the object's first instance.
        ProvisioningTables.execute("INSERT INTO USR (USR_KEY, USR_LOGIN, USR_STATUS) VALUES (6330, 'APB6330', 'Active')",
                "INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (6331, 'Mail6331')",
                "INSERT INTO PKG (PKG_KEY, OBJ_KEY, PKG_TYPE, PKG_OBJ_DEFAULT) VALUES (6332, 6331, 'Provisioning', '1')",
                "INSERT INTO SDK (SDK_KEY, SDK_NAME, SDK_ACTIVE_VERSION) VALUES (6333, 'UD_MAIL6333', 1)",
                field + "(6334, 6333, 'UD_MAIL6333_SERVER', 'Server', 'ITResourceLookupField', 'long', 1), "
                        + "(6335, 6333, 'UD_MAIL6333_QUOTA', 'Quota', 'TextField', 'String', 1)",
                "INSERT INTO TOS (TOS_KEY, PKG_KEY, SDK_KEY) VALUES (6336, 6332, 6333)",
                "INSERT INTO SVR (SVR_KEY, SVR_NAME) VALUES (6337, 'mail6337'), (6343, 'mail6343')",
                ProvisioningTables.APP_INSTANCE + "(6338, 'mail6338', 'Mail', '', 6331, 6337, 0, '0', 'DOBBased'), "
                        + "(6344, 'mail6344', 'Mail', '', 6331, 6343, 0, '0', 'DOBBased')",
                "INSERT INTO POL (POL_KEY, POL_NAME, POL_PRIORITY) VALUES (6339, 'Mail6339', 1)",
                "INSERT INTO POP (POP_KEY, POL_KEY, OBJ_KEY, POP_REVOKE_OBJECT) VALUES (6340, 6339, 6331, '1')",
                data + "(6341, 6340, 6339, 6331, 6333, 'UD_MAIL6333_SERVER', '6343'), "
                        + "(6342, 6340, 6339, 6331, 6333, 'UD_MAIL6333_QUOTA', '50')");
        // Keeps the configured authorization class name so the finally block can put it back.
        String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                EntitlementServiceImplTest.Authorization.class.getName());
        // The pushed context is popped in the finally block, so the user details set next live
        // only for the orchestration.
        ContextManager.pushContext();
        // The orchestration runs as user key "1".
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        try {
            // The entity id is the object key 6331, the same value passed as OBJ_KEY below.
            Orchestration provision = new Orchestration("ACCESS_POLICY_BASED_PROVISION", true, new EntityOrchestration("Resource", "6331"));
            provision.addParameter("usr_key", new ContextAwareNumber(Long.valueOf(6330)));
            provision.addParameter("OBJ_KEY", new ContextAwareNumber(Long.valueOf(6331)));
            provision.addParameter("POL_KEY", new ContextAwareString("6339"));
            // Mirrors the policy's POP_REVOKE_OBJECT flag of '1'.
            provision.addParameter("OIU_POLICY_REVOKE", new ContextAwareString("1"));
            Platform.getService(OrchestrationEngine.class).orchestrate(provision);
        } finally {
            ContextManager.popContext();
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
        }
        Connection con = Platform.getNonXADataSource().getConnection();
        try {
            // Inner joins mean an account without a status row or a UD_MAIL6333 form row yields no
            // result.
            ResultSet rs = con.createStatement().executeQuery("SELECT OIU.APP_INSTANCE_KEY, OST.OST_STATUS, UD.UD_MAIL6333_QUOTA "
                    + "FROM OIU JOIN OST ON OIU.OST_KEY = OST.OST_KEY JOIN UD_MAIL6333 UD ON UD.ORC_KEY = OIU.ORC_KEY WHERE OIU.USR_KEY = 6330");
            // Exactly one account is expected for user 6330, and only the first row is read.
            rs.next();
            // 6344 is the instance whose IT resource is 6343, the server value in the policy data.
            assertEquals(6344, rs.getLong(1));
            assertEquals("Provisioned", rs.getString(2));
            // "50" is the quota from the policy's default data, copied onto the process form.
            assertEquals("50", rs.getString(3));
        } finally {
            con.close();
        }
    }
}
