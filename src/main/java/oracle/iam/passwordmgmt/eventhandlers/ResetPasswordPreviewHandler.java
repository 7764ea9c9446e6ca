/*
 * Provides the preview step for password reset orchestrations without producing any preview: both
 * single and bulk previews return null, and initialize ignores its parameters, so no state is
 * kept.
 */
package oracle.iam.passwordmgmt.eventhandlers;

import java.util.HashMap;

import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public class ResetPasswordPreviewHandler implements EntityPreviewer {

	@Override
	public Object preview(Orchestration orchestration) throws PreviewFailedException {
		return null;
	}

	@Override
	public Object preview(BulkOrchestration orchestration) throws PreviewFailedException {
		return null;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
		
	}

}
