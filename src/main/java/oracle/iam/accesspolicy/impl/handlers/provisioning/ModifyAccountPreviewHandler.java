/*
 * Previewer for account modification that computes nothing: both preview methods, single and bulk,
 * return null, and initialize ignores its parameters.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import java.util.HashMap;

import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 *  Preview Handler for Account Modification.
 */
public class ModifyAccountPreviewHandler implements EntityPreviewer {
    /**
     * Returns null for any orchestration, so a caller gets no preview object to inspect.
     */
    public Object preview(Orchestration orchestration) throws PreviewFailedException {
        return null;
    }

    public Object preview(BulkOrchestration orchestration) throws PreviewFailedException {
        return null;
    }

    public void initialize(HashMap<String, String> hashMap) {
    }
}
