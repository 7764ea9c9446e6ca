package oracle.iam.identity.usermgmt.impl.handlers.base;

import java.util.HashMap;

import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Base of the validation handlers of a user's proxies. Proxy operations are single-user, so a
 * bulk orchestration has nothing to validate.
 */
public abstract class ProxyValidationHandler implements ValidationHandler {

    public void initialize(HashMap<String, String> parameters) {
    }

    public abstract void validate(long processId, long eventId, Orchestration orchestration)
        throws ValidationException, ValidationFailedException;

    public void validate(long processId, long eventId, BulkOrchestration orchestration)
        throws ValidationException, ValidationFailedException {
    }
}
