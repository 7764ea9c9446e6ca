/*
 * Before an organization is created or changed, this handler works out which password policy
 * applies to it and saves the organization's current state for later handlers. On CREATE it puts
 * either the given policy key or the policy that applies to the parent into the applicable-policy
 * parameter. On any other operation it loads the stored organization into inter-event data. On
 * MODIFY it also drops parent and policy parameters that match the stored values, then recomputes
 * the applicable policy if either one still changes. initialize must run before execute so that
 * pwdMgr is set.
 */
package oracle.iam.identity.orgmgmt.impl.handlers;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.identity.exception.OrganizationModificationException;
import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants.AttributeName;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class OrganizationPreProcessHandler implements PreProcessHandler {
	PasswordMgmtService pwdMgr = null;
	OrganizationManager orgMgr = null;
	/**
	 * Inter-event data key for the organization as it was before the change; the bulk path stores
	 * an array under the same key.
	 */
	private static final String CURRENT_ORG_ATTR = "CURRENT_ORG";

	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
	}

	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		if (orchestration.getOperation().equals("CREATE")) {
			String orgPraentKey = (String) orchestration.getParameters()
					.get(AttributeName.ORG_PARENT_KEY.getId());
    		String pwdPolKey = null;
    		pwdPolKey = (String) orchestration.getParameters().get(AttributeName.ORG_PASSWORD_POLICY_KEY.getId());
            // With no explicit policy, the new organization gets the policy that applies to its
            // parent; for example, no policy key and parent "5" yields the id of
            // getApplicablePasswordPolicyForOrg("5").
            if (pwdPolKey == null) {
	    		PasswordPolicyInfo pwdPol = pwdMgr.getApplicablePasswordPolicyForOrg(orgPraentKey);
	    		pwdPolKey = pwdPol.getId();
            }
    		orchestration.getParameters().put(AttributeName.ORG_APPLICABLE_PASSWORD_POLICY_KEY.getId(), pwdPolKey);							
		} else {
			String orgKey = orchestration.getTarget().getEntityId();
			Identity org = null;
			if (orgKey != null) {
				try {
					org = Utils.getOrg(orgKey);
					HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
					// An empty map is created and attached when none exists yet, so the stored
					// organization is available to later stages of the same orchestration.
					if (interEventData == null) {
						interEventData = new HashMap<>();
						orchestration.setInterEventData(interEventData);
					}
					interEventData.put(CURRENT_ORG_ATTR, org);
					if (orchestration.getOperation().equals("MODIFY")) {
						try {
							Object oldParentKey = org
									.getAttribute(AttributeName.ORG_PARENT_KEY.getId());
							String newParentKey = (String) orchestration.getParameters()
									.get(AttributeName.ORG_PARENT_KEY.getId());
							// An unchanged parent key is removed from the parameters: both values
							// null, or the stored value's text equals the new one (stored 7, new
							// "7"). A stored parent with a new value of null is kept, since it
							// does not match.
							if (oldParentKey == null) {
								if (newParentKey == null) orchestration.getParameters().remove(AttributeName.ORG_PARENT_KEY.getId());
							} else if (oldParentKey.toString().equals(newParentKey)) orchestration.getParameters().remove(AttributeName.ORG_PARENT_KEY.getId());																		       
						}
						catch (Exception ex) {
							// The wrapped exception is caught by the outer catch below, which only
							// logs it.
							OrganizationModificationException ome = new OrganizationModificationException(ex.getMessage(),ex);
							throw ome; 
						}
					}
				} catch (Exception e) {
					// If the load fails, org stays null, the MODIFY policy logic below is skipped,
					// and the event still returns a normal result.
					HandlerLogger.LOGGER.log(Level.WARNING, "IAM-3051000",
							new Object[] { orgKey, getStackTrace(e) });
				}
				if (org != null && orchestration.getOperation().equals("MODIFY")) {
		    		HashMap<String, Object> params = Utils.getParameters(orchestration);
					Object oldPwdPolicyKey = org
							.getAttribute(AttributeName.ORG_PASSWORD_POLICY_KEY.getId());
					String newPwdPolicyKey = (String) orchestration.getParameters()
							.get(AttributeName.ORG_PASSWORD_POLICY_KEY.getId());
					// Same unchanged-value rule as the parent key, applied to the password policy
					// key in params.
					if (oldPwdPolicyKey == null) {
						if (newPwdPolicyKey == null) params.remove(AttributeName.ORG_PASSWORD_POLICY_KEY.getId());
					} else if (oldPwdPolicyKey.toString().equals(newPwdPolicyKey)) params.remove(AttributeName.ORG_PASSWORD_POLICY_KEY.getId());
		    		// The applicable policy is recalculated only when the parent, the policy, or
		    		// both still count as changed.
		    		if (params.keySet().contains(AttributeName.ORG_PARENT_KEY.getId()) || params.keySet().contains(AttributeName.ORG_PASSWORD_POLICY_KEY.getId())) {
			    		if (params.keySet().contains(AttributeName.ORG_PASSWORD_POLICY_KEY.getId())) {
			    			String passwordPolicyKey = null;
			    			passwordPolicyKey = (String)params.get(AttributeName.ORG_PASSWORD_POLICY_KEY.getId());
			    			// A policy key present but null clears the organization's own policy.
			    			// It then falls back to the policy of the new parent if the parent is
			    			// changing, otherwise the stored parent, otherwise a null parent key.
			    			if (passwordPolicyKey == null) {
				    			String orgPraentKey = null;
				    			if (params.keySet().contains(AttributeName.ORG_PARENT_KEY.getId())) 
						    		orgPraentKey = (String)orchestration.getParameters().get(AttributeName.ORG_PARENT_KEY.getId());
				    			else if (org.getAttribute(AttributeName.ORG_PARENT_KEY.getId()) != null)
				    				orgPraentKey = org
						    					.getAttribute(AttributeName.ORG_PARENT_KEY.getId()).toString();
					    		PasswordPolicyInfo pwdPol = pwdMgr.getApplicablePasswordPolicyForOrg(orgPraentKey);
					    		passwordPolicyKey = pwdPol.getId();
			    			}
				    		orchestration.getParameters().put(AttributeName.ORG_APPLICABLE_PASSWORD_POLICY_KEY.getId(), passwordPolicyKey);							
				    	}
				    	else {
				    		// Only the parent changed. If the organization has no policy of its
				    		// own, its applicable policy follows the new parent; if it has its own
				    		// policy, nothing is set.
				    		if (org.getAttribute(AttributeName.ORG_PASSWORD_POLICY_KEY.getId()) == null) {
				    			String orgPraentKey = (String)orchestration.getParameters().get(AttributeName.ORG_PARENT_KEY.getId());
					    		PasswordPolicyInfo pwdPol = pwdMgr.getApplicablePasswordPolicyForOrg(orgPraentKey);
					    		String passwordPolicyKey = pwdPol.getId();
					    		orchestration.getParameters().put(AttributeName.ORG_APPLICABLE_PASSWORD_POLICY_KEY.getId(), passwordPolicyKey);							
				    		}
				    	}
		    		}
					
				}
			}
		}

		return new EventResult();
	}

	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		String[] orgKeys = orchestration.getTarget().getAllEntityId();
		if (orgKeys != null && orgKeys.length > 0) {
			Identity[] users = new Identity[orgKeys.length];
			int i = 0;
			// i advances only on a successful load, so failed keys leave null slots at the end;
			// for three keys where the second fails, the array holds org1, org3, null.
			for (String orgKey : orgKeys) {
				try {
					Identity org = Utils.getOrg(orgKey);
					users[i++] = org;
				} catch (Exception e) {
					HandlerLogger.LOGGER.log(Level.WARNING, "IAM-3051000",
							new Object[] { orgKey, getStackTrace(e) });
				}
			}
			HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
			if (interEventData == null) {
				interEventData = new HashMap<>();
				orchestration.setInterEventData(interEventData);
			}
			interEventData.put(CURRENT_ORG_ATTR, users);
		}
		return new BulkEventResult();
	}

	public void initialize(HashMap<String, String> parameters) {
        // Only the password service is looked up; the handler parameters are not read.
        pwdMgr = Platform.getService(PasswordMgmtService.class); 
	}

	/**
	 * Renders the full stack trace as text so it can be passed as a log parameter with the message
	 * code.
	 */
	private String getStackTrace(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	private String getPrintableStackTrace(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
