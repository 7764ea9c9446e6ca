package oracle.iam.selfservice.uself.uselfmgmt.impl.handlers.create;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.MultiValueSet;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.selfservice.exception.UnauthenticatedSelfServiceException;
import oracle.iam.selfservice.utils.HomeOrganizationPolicyUtil;

/**
 * Event handler to determine the home organization of a user that is self-registering, or
 * that is created through reconciliation or bulk load without an organization. The
 * organization is found by evaluating the home organization policy in unauthenticated mode.
 */
public class HomeOrganizationDeterminationHandler implements ConditionalEventHandler, PreProcessHandler {

	/**
	 * This is the execute for serial execution. It sets the organization found by the
	 * home organization policy when none is given.
	 */
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {
		
        // The copy lets the display name and multi-valued attributes be reshaped for policy
        // evaluation without altering the orchestration's own parameters.
        Map<String, Serializable> params = new HashMap<>(orchestration.getParameters());
        String displayName = UserManagerConstants.AttributeName.DISPLAYNAME.getId();
        Object obj = params.get(displayName);

        // A display name given as a map of locale values is flattened to one value: the "base"
        // entry if present, else whichever entry the map's iterator yields first.
        if (obj instanceof Map<?,?>) {
          Map<?,?> displayNameValues = (Map<?,?>)params.remove(displayName);
          Object name = null;
          if (displayNameValues != null && !displayNameValues.isEmpty()) {
            if (displayNameValues.containsKey("base")) {
              name = displayNameValues.get("base");
            } else {
              // take first
              name = displayNameValues.entrySet().iterator()
                                      .next()
                                      .getValue();
            }
          }
          // An empty or null map still leaves the key present, now mapped to null.
          params.put(displayName, (Serializable)name);
        }
        if (Utils.isLDAPDataProvider()) {
            ConfigManagerInternal configMgr = Platform.getService(ConfigManagerInternal.class);
            // Only existing keys are replaced here, so iterating the key set while calling put
            // does not change its structure.
            for (String attrName : params.keySet()) {

                // Challenge answers are skipped and keep their original form.
                if (attrName.equalsIgnoreCase("Challenge Questions Answers")) {
                    continue;
                }
                AttributeDefinition ad = null;
                List attrValsList = null;
                // Any failure for one attribute, including an unknown name, is logged and the
                // attribute is left as it was; the loop continues.
                try {
                    ad = configMgr.getAttribute(oracle.iam.configservice.api.Constants.Entity.USER, attrName);
                    if (ad.isMultiValued()) {
                        if (params.get(attrName) instanceof Set) {
                            // The instanceof check is against Set, so a Set that is not a
                            // MultiValueSet would throw ClassCastException here and be caught
                            // below.
                            MultiValueSet attrValsSet = (MultiValueSet)params.get(attrName);
                            attrValsList = new ArrayList(attrValsSet);
                            params.put(attrName, (Serializable)attrValsList);
                        }
                    }
                } catch (Exception e) {
                    SelfServiceLog.LOGGER.log(Level.INFO, this.getClass().getName(), e);
                }
            }
        }
		EventResult result = new EventResult();
		try {
			final String orgAttrName = UserManagerConstants.AttributeName.USER_ORGANIZATION.getId();
			// Both a missing value and an empty string count as no organization.
			if (params.get(orgAttrName) == null || "".equals(params.get(orgAttrName))) {
				// Policy evaluation sees the adjusted copy, while the result is written back to
				// the original orchestration.
				String orgKey = HomeOrganizationPolicyUtil.evaluatePolicyForHomeOrgInUnauthMode(params, null);
				if (orgKey != null) {
					// The policy result is expected to be a numeric key; a non-numeric value
					// throws NumberFormatException, which is not caught here.
					long orgKeyLong = Long.parseLong(orgKey);
					// An existing key, including one mapped to null or "", is overwritten in
					// place; otherwise the parameter is added.
					if (orchestration.getParameters().containsKey(orgAttrName)) {
						orchestration.getParameters().put(orgAttrName, orgKeyLong);
					}
					else {
						orchestration.addParameter(orgAttrName, orgKeyLong);					
					}
					SelfServiceLog.LOGGER.log(Level.INFO, this.getClass().getName(), "Self-registering user being put into organization with key " + orgKey);
				}
				else {
					SelfServiceLog.LOGGER.log(Level.INFO, this.getClass().getName(), "No matching organization found for self-registering user");
				}
			}
		}
		catch (UnauthenticatedSelfServiceException ex) {
			// A policy evaluation failure is reported on the result instead of thrown, so the
			// event can decide how to proceed.
			result.setFailureReason(ex);
		}
		return result;
	}

	/**
	 * This is the execute for bulk execution. It returns null as we don't have
	 * an implementation for bulk execution.
	 */
	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		return null;
	}

	/**
	 * Applies to create operations whose create user initiator is self, and to reconciliation
	 * or bulk load operations that don't set the organization.
	 */
	public boolean isApplicable(AbstractGenericOrchestration orchestration) {
        // A self-initiated create applies regardless of context type or whether an organization is
        // set.
        if (orchestration.getOperation().equalsIgnoreCase("CREATE")) {
            String initiator = (String) ContextManager.getValue("createuserinitiator");
            if ((initiator != null) && (initiator.equalsIgnoreCase("Self"))) {
                return true;
            }
        }

        ContextManager.ContextTypes ctx = ContextManager.getContextType();
        if (ContextManager.ContextTypes.RECON.equals(ctx) || ContextManager.ContextTypes.BULKLOAD.equals(ctx)) {
            Map<String, Serializable> params = orchestration.getParameters();
        
            String orgAttrName = UserManagerConstants.AttributeName.USER_ORGANIZATION.getId();
						
        		// if the organization field is already set, no need to proceed
    				if (params.get(orgAttrName) != null) {
    					return false;
    				}
        		
        		// if modify operation, only return true if org field is included
        		if (orchestration.getOperation().equalsIgnoreCase(UserManagerConstants.Operations.MODIFY.toString())) {
        			// For modify, the key must be present but null, meaning the organization was
        			// explicitly cleared.
        			if (params.containsKey(orgAttrName)) {
        				return true;        				
        			}
        			else {
        				return false;
        			}
        		}
        		
        		// it's not set yet
        		return true;
        }

		// Any other operation outside reconciliation or bulk load is not handled.
		return false;
	}

	/**
	 * Not used but included as part of interface.
	 */
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		return false;
	}

	/**
	 * Not used but included as part of interface.
	 */
	public void initialize(HashMap<String, String> parameters) {
	}

	/**
	 * Not used but included as part of interface.
	 */
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
	}
}
