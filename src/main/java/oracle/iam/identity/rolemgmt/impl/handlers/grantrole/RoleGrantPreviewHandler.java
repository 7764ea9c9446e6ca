/*
 * Implements the entity previewer contract with no behavior of its own: both the single and the
 * bulk preview return null for any orchestration, and initialization ignores the parameters it
 * receives.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.grantrole;

import java.util.HashMap;

import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public class RoleGrantPreviewHandler implements EntityPreviewer {

	@Override
	public Object preview(Orchestration orchestration)
			throws PreviewFailedException {
		return null;
	}

	@Override
	public Object preview(BulkOrchestration bulkOrchestration)
			throws PreviewFailedException {
		return null;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
		
	}

}
