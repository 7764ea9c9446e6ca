package oracle.iam.provisioning.handlers;

import static org.junit.Assert.assertEquals;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;

import org.junit.Test;

/**
 * Changing the password of an account: the account must exist.
 */
public class ChangeAccountPasswordActionHandlerTest {

    @Test
    public void theAccountMustExist() throws Exception {
        Orchestration orchestration = new Orchestration("CHANGEACCOUNTPASSWORD", true,
                new EntityOrchestration("ApplicationInstance"));
        orchestration.addParameter("usr_key", "1411");
        orchestration.addParameter("AccountKey", "1412");
        ContextManager.pushContext();
        try {
            OrchestrationResult result = Platform.getService(OrchestrationEngine.class).orchestrate(orchestration);
            assertEquals(OrchestrationEngine.ProcessStatus.FAILED, result.getProcessStatus());
            assertEquals("IAM-4065033", ((EventFailedException) result.getResult()).getErrorCode());
        } finally {
            ContextManager.clearContext();
        }
    }
}
