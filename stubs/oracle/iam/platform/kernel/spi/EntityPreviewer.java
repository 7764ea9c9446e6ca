// Stand-in for the host platform kernel's previewer (oracle.iam.platform.kernel.spi.EntityPreviewer).
package oracle.iam.platform.kernel.spi;

import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Shows what an orchestration would make of its entities, without running it.
 */
public interface EntityPreviewer extends EventHandler {

    Object preview(Orchestration orchestration) throws PreviewFailedException;

    Object preview(BulkOrchestration orchestration) throws PreviewFailedException;
}
