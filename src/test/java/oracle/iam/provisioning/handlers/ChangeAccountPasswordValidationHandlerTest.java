/*
 * Runs the CHANGEACCOUNTPASSWORD orchestration for an account key that the test never creates and
 * expects validation to reject it with the error code IAM-4065033. A context is pushed for the
 * call and cleared afterwards whether or not the orchestration throws.
 */
package oracle.iam.provisioning.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

import org.junit.Test;

/**
 * Changing the password of an account: the validation refuses an account that does not exist.
 */
public class ChangeAccountPasswordValidationHandlerTest {

    @Test
    public void theAccountMustExist() throws Exception {
        Orchestration orchestration = new Orchestration("CHANGEACCOUNTPASSWORD", true,
                new EntityOrchestration("ApplicationInstance"));
        orchestration.addParameter("usr_key", "1411");
        orchestration.addParameter("AccountKey", "1412");
        ContextManager.pushContext();
        try {
            Platform.getService(OrchestrationEngine.class).orchestrate(orchestration);
            // Reached only if the orchestration returns normally; an exception of another type
            // escapes the catch and fails the test.
            fail("changed the password of no account");
        } catch (ValidationFailedException e) {
            assertEquals("IAM-4065033", e.getErrorCode());
        } finally {
            ContextManager.clearContext();
        }
    }
}
