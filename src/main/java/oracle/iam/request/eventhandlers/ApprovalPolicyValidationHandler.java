package oracle.iam.request.eventhandlers;

import java.util.HashMap;

import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.request.impl.ApprovalPolicyManager;

/**
 * Validation handler that rejects a single orchestration when ApprovalPolicyManager reports its
 * parameters invalid.
 */
public class ApprovalPolicyValidationHandler implements ValidationHandler
{

    /**
     * Validates the orchestration parameters against the approval policies.
     * <br>Throws ValidationFailedException if the approval policy manager reports them as invalid.
     * @param processid
     * @param eventid
     * @param orchestration
     * @see oracle.iam.platform.kernel.spi.ValidationHandler
     */
    @Override
    public void validate(long processid, long eventid, Orchestration orchestration) throws ValidationException, ValidationFailedException
    {
        if (!ApprovalPolicyManager.getInstance().isValid(orchestration.getParameters()))
          {
              // Thrown with no message or cause, so the failure carries no detail about which
              // policy rejected it.
              throw new ValidationFailedException();
          }
    }

    /**
     * Bulk orchestrations pass without any policy check.
     */
    @Override
    public void validate(long processid, long eventid, BulkOrchestration orchestration) throws ValidationException, ValidationFailedException
    {
        return;
    }

    @Override
    public void initialize(HashMap<String, String> hashMap)
    {
        return;
    }
}
