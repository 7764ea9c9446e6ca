/*
 * Provides the preview step for account disable events, returning null for both single and bulk
 * orchestrations, so no preview data is ever produced; initialize ignores its parameters.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import java.util.HashMap;

import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public class DisableAccountPreviewHandler implements EntityPreviewer {
    public DisableAccountPreviewHandler() {
        super();
    }

    /**
     * A null result leaves the caller without any preview object for the account.
     */
    public Object preview(Orchestration orchestration) throws PreviewFailedException {
        return null;
    }

    public Object preview(BulkOrchestration orchestration) throws PreviewFailedException {
        return null;
    }

    public void initialize(HashMap<String, String> parameters) {
    }

}
