/*
 * After a deployment import, sets the owner of each imported access policy to the user key held in
 * the request context. The constructor reads that key from the context and fetches the access
 * policy service. postImport walks the imported instances and picks those whose XML tag matches
 * AccessPolicy. For each one it finds the policy by name and updates it with owner type USER and
 * that key as owner. Failures are logged per policy and do not stop the loop.
 */
package oracle.iam.accesspolicy.impl.handlers.dm;

import Thor.API.Operations.tcAccessPolicyOperationsIntf;
import Thor.API.tcResultSet;

import com.thortech.xl.ddm.engine.SchemaFacade;
import com.thortech.xl.ddm.engine.repository.intf.DMImportOperation;
import com.thortech.xl.ddm.engine.repository.intf.ICache;
import com.thortech.xl.ddm.engine.repository.intf.SchemaInstanceIntf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;

import org.w3c.dom.Document;

public class AccessPolicyDMImportHandler implements DMImportOperation {
	private static final String ACCESS_POLICY = "AccessPolicy";
	private static final String ACCESS_POLICY_NAME = "Access Policies.Name";
	private static final String ACCESS_POLICY_OWNER_TYPE = "Access Policies.Owner Type";
	private static final String ACCESS_POLICY_OWNER = "Access Policies.Owner";
	private String LOGGED_IN_USER_KEY;
	private tcAccessPolicyOperationsIntf accesspolicyService;
	/**
	 * Reused for every lookup: getPolicyAttributes overwrites its single name entry, so each
	 * search uses only the latest policy name.
	 */
	private Map<String, String> policyAttributes = new HashMap<String, String>();

	public AccessPolicyDMImportHandler() {
		LOGGED_IN_USER_KEY = (String) ContextManager
				.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		accesspolicyService = Platform
				.getService(tcAccessPolicyOperationsIntf.class);
	}

	@Override
	public void postImport(SchemaInstanceIntf arg0, ICache arg1) {
	}

	@Override
	public void postImport(List<SchemaInstanceIntf> policies, ICache arg1,
			Document arg2) {
		for (SchemaInstanceIntf policy : policies) {
			if (ACCESS_POLICY.equalsIgnoreCase(policy.getMetaData()
					.getXmlTag())) {
				populatePolicyOwner(policy.getDisplayValue());
			}
		}
	}

	@Override
	public void preImport(SchemaInstanceIntf arg0, ICache arg1) {
	}

	private void populatePolicyOwner(String policyName) {
		try {
			Map<String, Object> ownerAttributes = new HashMap<String, Object>();
			ownerAttributes.put(ACCESS_POLICY_OWNER_TYPE,
					tcAccessPolicyOperationsIntf.PolicyOwnerType.USER);
			ownerAttributes.put(ACCESS_POLICY_OWNER, LOGGED_IN_USER_KEY);
			// The result set found by name is handed unchanged to updateAccessPolicy as the target
			// of the owner change.
			tcResultSet accessPolicy = accesspolicyService
					.findAccessPolicies(getPolicyAttributes(policyName));
			accesspolicyService
					.updateAccessPolicy(accessPolicy, ownerAttributes);
		} catch (Exception e) {
			SchemaFacade.ddm.error(
					"Error in updating policy owner and owner type for access policy "
							+ policyName + ". ErrorMessage :" + e.getMessage());
		}

	}

	private Map<String, String> getPolicyAttributes(String policyName) {
		policyAttributes.put(ACCESS_POLICY_NAME, policyName);
		return policyAttributes;
	}
}
