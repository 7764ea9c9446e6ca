/*
 * Runs a Resource PROVISION orchestration for user 6402 on resource object 6400, then reads the
 * resulting account straight from the tables. It seeds the object, its package, the package's form
 * and one form column. The orchestration runs as user 1 under the test authorization class, and
 * the context and that class are restored before the rows are checked. Every seeded row is deleted
 * at the end.
 */
package oracle.iam.requestactions.eventhandlers;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.OrchestrationEngine.ProcessStatus;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.Test;

/**
 * A resource requested for a beneficiary through the registered Resource PROVISION action: the resource
 * object is provisioned to the user, an account of the object's process, with the request's form data.
 * Started outside a request (no request key), the action completes and the account dependency
 * post-process waits for the account key, which the process target does not carry.
 */
public class ProvisionResourceTest {

    @Test
    public void theResourceIsProvisionedToTheBeneficiary() throws Exception {
        // Seeds object 6400, package 6401 of that object, a TOS row tying the package to form
        // 6404, the form UD_LOCKER6404 at active version 1, and its column UD_LOCKER6404_ROW
        // labelled Row at that same version.
        ProvisioningTables.execute("INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (6400, 'Locker6400')",
                "INSERT INTO PKG (PKG_KEY, OBJ_KEY) VALUES (6401, 6400)", "INSERT INTO TOS (TOS_KEY, PKG_KEY, SDK_KEY) VALUES (6403, 6401, 6404)",
                "INSERT INTO SDK (SDK_KEY, SDK_NAME, SDK_ACTIVE_VERSION) VALUES (6404, 'UD_LOCKER6404', 1)",
                "INSERT INTO SDC (SDC_KEY, SDK_KEY, SDC_NAME, SDC_LABEL, SDC_VERSION) VALUES (6405, 6404, 'UD_LOCKER6404_ROW', 'Row', 1)");
        Orchestration provision = new Orchestration("PROVISION", true, new EntityOrchestration("Resource"));
        provision.addParameter("BeneficiaryKey", "6402");
        provision.addParameter("ResourceKey", "6400");
        provision.addParameter("serviceaccount", Boolean.FALSE);
        // This parameter is keyed by the column label Row, not the column name, yet the query
        // below expects its value 3 in UD_LOCKER6404_ROW.
        provision.addParameter("Row", "3");
        // Saved so the finally block can put the registry's authorization class back.
        String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                EntitlementServiceImplTest.Authorization.class.getName());
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        try {
            assertEquals(ProcessStatus.ACTIVE, Platform.getService(OrchestrationEngine.class).orchestrate(provision).getProcessStatus());
        } finally {
            // This runs even when the assertion fails, so neither the pushed context nor the
            // swapped authorization class reaches later tests.
            ContextManager.clearContext();
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
        }
        Connection con = Platform.getNonXADataSource().getConnection();
        try {
            // Every join must match: the account (OIU) of user 6402, its process instance (ORC),
            // its status (OST) and its form row on ORC_KEY.
            ResultSet rs = con.createStatement().executeQuery("SELECT ORC.PKG_KEY, OST.OST_STATUS, UD_LOCKER6404_ROW FROM OIU JOIN ORC ON "
                    + "ORC.ORC_KEY = OIU.ORC_KEY JOIN OST ON OST.OST_KEY = OIU.OST_KEY JOIN UD_LOCKER6404 ON UD_LOCKER6404.ORC_KEY = ORC.ORC_KEY "
                    + "WHERE OIU.USR_KEY = 6402");
            rs.next();
            // A single joined string shows all three values in one failure message: package 6401,
            // status Provisioned, column value 3.
            assertEquals("6401 Provisioned 3", rs.getLong(1) + " " + rs.getString(2) + " " + rs.getString(3));
        } finally {
            con.close();
            // This runs in the finally, so rows go even after a failed assertion. Account and form
            // rows are deleted before the definitions they point to, along with the OST rows of
            // object 6400, which this test never inserts.
            ProvisioningTables.execute("DELETE FROM UD_LOCKER6404", "DELETE FROM OIU WHERE USR_KEY = 6402", "DELETE FROM ORC WHERE USR_KEY = 6402",
                    "DELETE FROM OST WHERE OBJ_KEY = 6400", "DELETE FROM TOS WHERE TOS_KEY = 6403", "DELETE FROM SDK WHERE SDK_KEY = 6404",
                    "DELETE FROM SDC WHERE SDC_KEY = 6405", "DELETE FROM PKG WHERE PKG_KEY = 6401", "DELETE FROM OBJ WHERE OBJ_KEY = 6400");
        }
    }
}
