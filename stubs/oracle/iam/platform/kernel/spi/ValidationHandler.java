// Stand-in for the host platform kernel's validation handler (oracle.iam.platform.kernel.spi.ValidationHandler).
package oracle.iam.platform.kernel.spi;

import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * A handler of the validation stage of an orchestration.
 */
public interface ValidationHandler extends EventHandler {

    void validate(long processId, long eventId, Orchestration orchestration) throws ValidationException, ValidationFailedException;

    void validate(long processId, long eventId, BulkOrchestration orchestration) throws ValidationException, ValidationFailedException;
}
