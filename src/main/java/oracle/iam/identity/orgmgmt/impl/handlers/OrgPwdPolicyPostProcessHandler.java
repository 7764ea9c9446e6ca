/*
 * Pushes an organization's new applicable password policy down to its descendants after an
 * organization is modified. On a MODIFY that carries the applicable policy key,
 * getChildOrgsToModify walks the child tree recursively. It collects every descendant that has no
 * password policy key of its own and stops descending at any child that has one. All collected
 * keys then receive the new policy key in one bulk modify through the entity manager. The bulk,
 * cancel and compensate entry points do no work.
 */
package oracle.iam.identity.orgmgmt.impl.handlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.utils.Utils;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class OrgPwdPolicyPostProcessHandler implements PostProcessHandler {
	
	/**
	 * Message key used both for the bulk-modify log line, formatted with the modified org key, and
	 * for the event failure exceptions thrown from execute.
	 */
	static final String errCode = "IAM-305134";
	PasswordMgmtService pwdMgr = null;
	EntityManager entityMgr = null;
	OrganizationManager orgMgr = null;
	
	/**
	 * Fetches the three services from the platform; execute relies on this running first, or
	 * entityMgr and orgMgr are still null.
	 */
	public void initialize(HashMap<String, String> parameters) {
		pwdMgr = Platform.getService(PasswordMgmtService.class);
		entityMgr = Platform.getService(EntityManager.class);
		orgMgr = Platform.getService(OrganizationManager.class);

	}

	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		String METHOD_NAME = "execute";
		EventResult result = new EventResult();
		
		String orgKey = orchestration.getTarget().getEntityId();
		HashMap<String, Object> params = Utils.getParameters(orchestration);
		// Only a MODIFY whose parameters contain the applicable password policy key triggers
		// propagation; any other event returns an empty EventResult.
		if (orchestration.getOperation().equals("MODIFY") && 
				params.keySet().contains(OrganizationManagerConstants.AttributeName.ORG_APPLICABLE_PASSWORD_POLICY_KEY.getId())) {
			
			HashMap<String, Object> modifyAttributes = new HashMap<String, Object>();
			List<String> orgsToModify = new ArrayList<String>();
			String passwordPolicyKey = null;
			passwordPolicyKey = params
					.get(OrganizationManagerConstants.AttributeName.ORG_APPLICABLE_PASSWORD_POLICY_KEY.getId())
					.toString();
			
			List<String> childOrgsToModify = new ArrayList<String>();
			
			try {
				// Only descendants are collected, so orgKey itself is not part of the bulk modify.
				childOrgsToModify = getChildOrgsToModify(orgKey);
			 } catch (Exception e) {
				HandlerLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
						"failed to get child orgs to modify");
				throw Utils.createEventFailedException(e, METHOD_NAME, errCode);
			
			}
			
			orgsToModify.addAll(childOrgsToModify);
			
			modifyAttributes.put(OrganizationManagerConstants.AttributeName.ORG_APPLICABLE_PASSWORD_POLICY_KEY.getId(), passwordPolicyKey);
			
			// Copies the collected keys into an array in list order for modifyBulkEntity; with no
			// qualifying descendants the array is empty.
			String[] orgKeys = new String[orgsToModify.size()];
			int index = 0;
			for (String orgk : orgsToModify) {
				orgKeys[index] = orgk;
				index++;
			}
			
			// One attribute map, holding only the applicable policy key, is passed alongside all
			// the keys.
			HashMap<String, Object>[] paramsList = new HashMap[1];
			paramsList[0] = modifyAttributes;
			try {
				entityMgr.modifyBulkEntity("Organization", orgKeys, paramsList);
            } catch (Exception ex) {
				String message = LRB.DEFAULT.getString(errCode, new Object[] { orgKey });
				HandlerLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, message);
				throw Utils.createEventFailedException(ex, METHOD_NAME, errCode);
			
			}	
			
			
		}
		
		
		
		return result;
		
	}

	/**
	 * Bulk orchestrations are not handled and always get null.
	 */
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		return null;
	}

	/* (non-Javadoc)
	 * @see oracle.iam.platform.kernel.spi.PostProcessHandler#cancel(long, long, oracle.iam.platform.kernel.vo.AbstractGenericOrchestration)
	 */
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	/* (non-Javadoc)
	 * @see oracle.iam.platform.kernel.spi.PostProcessHandler#compensate(long, long, oracle.iam.platform.kernel.vo.AbstractGenericOrchestration)
	 */
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		
	}
	
	/**
	 * Depth-first walk. If A has children B without its own policy and C with one, and B has child
	 * D without one, the result is [B, D]. C and everything under C are left out.
	 */
	private List<String> getChildOrgsToModify(String orgKey)
			throws Exception {
		
	
		    List<String> orgsToModify = new ArrayList<String>();
			List<Organization> childOrgs = new ArrayList<Organization>();
			Set<String> retAttrs = new HashSet<String>(3);
			 retAttrs.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
			 retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_PASSWORD_POLICY_KEY.getId());
			 retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
			
			try {
				
				childOrgs = orgMgr.getChildOrganizations(orgKey, retAttrs, null);	
				
			} catch (Exception e) {

				String message = LRB.DEFAULT.getString("IAM-3051311");
				HandlerLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getChildOrgsToModify", message);
				// Logs a localized message and rethrows, so execute's catch wraps the failure with
				// errCode.
				throw e;
			}
			for (Organization or : childOrgs) {
				// A child with its own policy key keeps it, and its subtree is not visited.
				if(or.getAttribute(OrganizationManagerConstants.AttributeName.ORG_PASSWORD_POLICY_KEY.getId()) == null) {
					String childOrgKey = or.getAttribute(OrganizationManagerConstants.AttributeName.ID_FIELD.getId()).toString();
					orgsToModify.add(childOrgKey);
					List<String> childOrgsToModify = new ArrayList<String>();
					childOrgsToModify = getChildOrgsToModify(childOrgKey);
					orgsToModify.addAll(childOrgsToModify);
				}
			}
				
		
		return orgsToModify;
	}

}
