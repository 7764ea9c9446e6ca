/*
 * Validation hook for account provisioning that accepts every request. Both validate methods have
 * empty bodies, so they never throw either declared exception, and initialize ignores its
 * parameters.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import java.util.HashMap;

import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 *  Validation Handler for Account Provisioning.
 */
public class ProvisionAccountValidationHandler implements ValidationHandler {
    public void validate(long processId, long eventId, Orchestration orchestration) throws ValidationException, ValidationFailedException {
    }

    /**
     * The bulk variant is empty as well; a check added to one variant does not apply to the other.
     */
    public void validate(long processId, long eventId, BulkOrchestration orchestration) throws ValidationException, ValidationFailedException {
    }

    public void initialize(HashMap<String, String> hashMap) {
    }
}
