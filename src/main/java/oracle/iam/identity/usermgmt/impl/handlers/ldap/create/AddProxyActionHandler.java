/*
 * Handles proxy creation for a single orchestration by creating a vacation rule. setup copies the
 * orchestration parameters into inherited fields, and prepareMap builds the rule attributes from
 * them. A BPELUtils bound to the original user's login then creates the rule. The returned id is
 * stored as the "proxykey" parameter and also returned as a ContextAwareString. The bulk execute
 * returns an empty BulkResult, cancel returns false, and initialize and compensate do nothing.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.create;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.impl.handlers.base.ProxyActionHandler;
import oracle.iam.identity.usermgmt.utils.BPELUtils;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class AddProxyActionHandler extends ProxyActionHandler {

	@Override
	public void initialize(HashMap<String, String> args) {
		
	}
	
	@Override
	public BulkResult execute(long processId, long eventId,
			BulkOrchestration bulkOrchestration) {
		return new BulkResult();
	}

	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		
	}

	@Override
	public ContextAware execute(long processId, long eventId,
			Orchestration orchestration) {
		final String METHOD_NAME = "execute";

		ContextAware retObj = null;

		/* 1 Get Context and setup all the parameters into fields*/

		HashMap<String, Serializable> contextParams = orchestration
				.getParameters();
		// setup must run first, because prepareMap and the BPELUtils constructor read the fields
		// it fills, such as originalUserLogin.
		setup(contextParams);

		/* 2. Create Map For vacation rule BPEL call. */
		Map<String, Object> proxyAttrsMap = prepareMap();
		try {
			/* 3. Create Proxy */

			BPELUtils bpelUtility = new BPELUtils(originalUserLogin);
			String proxyId = bpelUtility.createVacationRule(proxyAttrsMap);

			/* 4. Setup Proxy objects */

			orchestration.addParameter("proxykey", proxyId);
			retObj = new ContextAwareString(proxyId);
		} catch (Exception e) {
			// A failure while creating the rule becomes an event failure with code IAM-3050158,
			// and the wrapped cause is reported when one exists.
			throw UserManagerUtils
					.createEventFailedException((e.getCause() != null) ? e
							.getCause() : e, METHOD_NAME,"IAM-3050158");
		}

		return retObj;

	}
}
