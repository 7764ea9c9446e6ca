/*
 * Acts as the validation step for account enable events and accepts every single and bulk
 * orchestration, because neither validate method inspects its input or throws; initialize ignores
 * its map.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import java.util.HashMap;

import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public class EnableAccountValidationHandler implements ValidationHandler {
    public EnableAccountValidationHandler() {
        super();
    }

    /**
     * Returning normally lets the enable event continue with no check of the account key, the
     * target or any ACCOUNT_CHANGE entry.
     */
    public void validate(long processId, long eventId,
                         Orchestration orchestration) throws ValidationException, ValidationFailedException {
    }

    public void validate(long processId, long eventId,
                         BulkOrchestration bulkOrchestration) throws ValidationException, ValidationFailedException {
    }

    public void initialize(HashMap<String, String> hashMap) {
    }
}
