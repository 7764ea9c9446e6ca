/*
 * Runs the PROVISION orchestration on the ApplicationInstance entity and judges only its
 * validation stage. When child data is given for a form whose table no MIL insert row names,
 * validation must fail with IAM-4062080. Once such a row exists, or when no child data is sent at
 * all, validation must pass. A RuntimeException from the later stages is tolerated. Each test
 * inserts its own user, resource and instance rows with distinct keys and pushes a context whose
 * user key is the beneficiary's.
 */
package oracle.iam.provisioning.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.provisioning.vo.ChildTableRecord;

import org.junit.Test;

/**
 * Provisioning an account on an application instance: its validation refuses child data of a
 * form whose rows no task of the process provisions.
 */
public class ProvisionAppInstanceValidationHandlerTest {

    /**
     * Builds a new orchestration on each call, so the first and second attempts send identical
     * parameters; the child data holds one form key mapped to an empty list, and even that fails
     * the first attempt.
     */
    private static Orchestration provision() {
        Orchestration orchestration = new Orchestration("PROVISION", true, new EntityOrchestration("ApplicationInstance"));
        orchestration.addParameter("BeneficiaryKey", "1401");
        orchestration.addParameter("AppInstanceKey", "1402");
        HashMap<String, ArrayList<ChildTableRecord>> childData = new HashMap<String, ArrayList<ChildTableRecord>>();
        // The key is in lower case while the SDK row is named UD_GRP14; the test expects the two
        // to match despite the case difference.
        childData.put("ud_grp14", new ArrayList<ChildTableRecord>());
        orchestration.addParameter("ChildData", childData);
        return orchestration;
    }

    @Test
    public void childDataNeedsATaskThatInsertsItsRows() throws Exception {
        // The rows link instance 1402 to resource 1403, its process 1404 and its process form
        // UD_ACC14 (1406), whose child form UD_GRP14 (1407) is attached through SDH at version 1;
        // no MIL row names UD_GRP14 yet.
        ProvisioningTables.execute("INSERT INTO USR (USR_KEY, USR_LOGIN, USR_STATUS) VALUES (1401, 'jdoe14', 'Active')",
                "INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (1403, 'Groups14')",
                "INSERT INTO PKG (PKG_KEY, OBJ_KEY) VALUES (1404, 1403)",
                "INSERT INTO TOS (TOS_KEY, PKG_KEY, SDK_KEY) VALUES (1405, 1404, 1406)",
                "INSERT INTO SDK (SDK_KEY, SDK_NAME, SDK_ACTIVE_VERSION) VALUES (1406, 'UD_ACC14', 1), (1407, 'UD_GRP14', 1)",
                "INSERT INTO SDH (SDH_PARENT_KEY, SDH_CHILD_KEY, SDH_PARENT_VERSION, SDH_CHILD_VERSION) VALUES (1406, 1407, 1, 1)",
                ProvisioningTables.APP_INSTANCE + "(1402, 'groups14', 'Groups', '', 1403, 0, 0, '0', 'Disconnected')");
        HashMap<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), "1401");
        // Clearing first starts from an empty context whatever an earlier test left behind.
        ContextManager.clearContext();
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        try {
            engine.orchestrate(provision());
            fail("child data of a form without an insert task passed");
        } catch (ValidationFailedException e) {
            assertEquals("IAM-4062080", e.getErrorCode());
        }
        // A MIL row of trigger type Insert for the child table is what the first attempt lacked;
        // after it, the same request must get past validation.
        ProvisioningTables.execute("INSERT INTO MIL (MIL_KEY, MIL_TRIGGER_TYPE, MIL_CHILD_TABLE_NAME) VALUES (1408, 'Insert', 'UD_GRP14')");
        try {
            engine.orchestrate(provision());
        } catch (ValidationFailedException e) {
            fail("validation failed: " + e.getErrorCode());
        } catch (RuntimeException e) {
            // the later stages need a request and the provisioning service
        }
    }

    /** An account without child forms comes with no child data, and its provisioning passes validation. */
    @Test
    public void provisioningWithoutChildDataPassesValidation() throws Exception {
        // Instance 1412 of resource 1413 has no process, form or child form rows, and the
        // orchestration below carries no ChildData parameter.
        ProvisioningTables.execute("INSERT INTO USR (USR_KEY, USR_LOGIN, USR_STATUS) VALUES (1411, 'jdoe141', 'Active')",
                "INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (1413, 'Plain14')",
                ProvisioningTables.APP_INSTANCE + "(1412, 'plain14', 'Plain', '', 1413, 0, 0, '0', 'Disconnected')");
        HashMap<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), "1411");
        ContextManager.clearContext();
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
        Orchestration orchestration = new Orchestration("PROVISION", true, new EntityOrchestration("ApplicationInstance"));
        orchestration.addParameter("BeneficiaryKey", "1411");
        orchestration.addParameter("AppInstanceKey", "1412");
        try {
            Platform.getService(OrchestrationEngine.class).orchestrate(orchestration);
        } catch (ValidationFailedException e) {
            fail("validation failed: " + e.getErrorCode());
        } catch (RuntimeException e) {
            // the later stages need a request and the provisioning service
        }
    }
}
