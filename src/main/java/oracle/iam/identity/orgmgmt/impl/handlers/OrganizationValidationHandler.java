package oracle.iam.identity.orgmgmt.impl.handlers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.OrganizationBulkValidationFailedException;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants.AttributeName;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants.AttributeValue;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants.Operations;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * Base validation handler. Subclasses implement per-organization validate; the bulk validate
 * collects all failures before reporting.
 */
public abstract class OrganizationValidationHandler implements ValidationHandler {

	/**
	 * Checks if organization has active children
	 * @param orgKey	- Organization Key
	 * @return
	 * @throws OrganizationManagerException
	 */
	public static boolean hasSubOrgs(String orgKey) throws OrganizationManagerException {
		//Construct criteria
		SearchCriteria criteria = new SearchCriteria(AttributeName.ORG_PARENT_KEY.getId(), orgKey, Operator.EQUAL );
		// Only active children count, so an organization whose sub-organizations are all inactive
		// returns false.
		SearchCriteria statusCriterion = new SearchCriteria(AttributeName.ORG_STATUS.getId(), 
								AttributeValue.ORG_STATUS_ACTIVE.getId(), Operator.EQUAL );
		criteria = new SearchCriteria(criteria, statusCriterion, Operator.AND );
		
		//Select the Id field
		Set<String> retAttrs = new HashSet<String>();
		// Only the id is fetched, since just the count of matches matters.
		retAttrs.add(AttributeName.ID_FIELD.getId());
		
		//Search for sub organizations
		List<Entity> subOrgs = OrgMgrUtil.findEntities( criteria, retAttrs);
		return (subOrgs.size() > 0);
	}
	
	/**
	 * Checks if organization has users
	 * @param orgKey
	 * @return
	 * @throws OrganizationManagerException
	 */
	public static boolean hasUsers(String orgKey) throws OrganizationManagerException {
		//Retrieve the id field
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
		//Retrieve organization members
		OrganizationManagerInternal orgMgr = Platform.getService(OrganizationManagerInternal.class);
		List<User> users = null;
		try {
			// Null filter and null final argument: all members are counted.
			users = orgMgr.getOrganizationMembers(orgKey, retAttrs, null, null);
			return (users.size() > 0);
		} catch( AccessDeniedException e ) {
			//It may happen user does not have permission on organization
			HandlerLogger.LOGGER.log(Level.FINE, "No access to view Organization members for org " + orgKey, e);
			// Without permission to read members, the organization is reported as having no users,
			// so checks relying on this pass rather than fail.
			return false;
		}
	}
	
	/**
	 * Returns the status of the organization
	 * 
	 * @param orgKey
	 * @throws OrganizationManagerException
	 */
	public static String getStatus(String orgKey) throws OrganizationManagerException {
		//Retrieve the status field
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(AttributeName.ORG_STATUS.getId());
		//Retrieve the organization
		Entity org = OrgMgrUtil.findEntity(orgKey, retAttrs);
		return (String)org.getAttribute( AttributeName.ORG_STATUS.getId() );
	}	
	
	/**
	 * Checks whether organization has user members
	 * 
	 * @param orgKey
	 * @param scrt
	 * @throws OrganizationManagerException
	 */
	public static boolean hasUsers(String orgKey, SearchCriteria scrt) throws OrganizationManagerException {
		//Retrieve the id field
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
		//Retrieve organization members
		OrganizationManagerInternal orgMgr = Platform.getService(OrganizationManagerInternal.class);
		List<User> users = null;
		try {
			users = orgMgr.getOrganizationMembers(orgKey, retAttrs, scrt, null);
			return (users.size() > 0);
		} catch( AccessDeniedException e ) {
			//It may happen user does not have permission on organization
			HandlerLogger.LOGGER.log(Level.FINE, "No access to view Organization members for org " + orgKey, e);
			return false;
		}
	}
	
	/**
	 * Checks whether organization has static user members
	 * 
	 * @param orgKey
	 * @param scrt
	 * @throws OrganizationManagerException
	 */
	public static boolean hasStaticUsers(String orgKey, SearchCriteria scrt) throws OrganizationManagerException {
		//Retrieve organization members
		OrganizationManagerInternal orgMgr = Platform.getService(OrganizationManagerInternal.class);
		try {
			// The scrt argument is not used; only static membership is checked.
			return orgMgr.hasStaticUserMembers(orgKey);
		} catch( AccessDeniedException e ) {
			//It may happen user does not have permission on organization
			HandlerLogger.LOGGER.log(Level.FINE, "No access to view Organization members for org " + orgKey, e);
			return false;
		}
	}

	/**
	 * Checks if organization has children
	 * @param orgKey
	 * @param scrt	- Filter criteria
	 * @return	True/False, depending on if the organization has children
	 * @throws OrganizationManagerException
	 */
	public static boolean hasSubOrgs(String orgKey, SearchCriteria scrt) throws OrganizationManagerException {
		//Construct criteria
		SearchCriteria criteria = new SearchCriteria(AttributeName.ORG_PARENT_KEY.getId(), orgKey, Operator.EQUAL );
		
		Set<String> retAttrs = new HashSet<String>();
		// Combines the caller's filter with the parent match. Unlike the one-argument version, it
		// has no built-in active-status condition.
		SearchCriteria newscrt = new SearchCriteria(scrt, criteria, Operator.AND );
		//Select the Id field
		retAttrs.add(AttributeName.ID_FIELD.getId());
		
		//Search for sub organizations
		List<Entity> subOrgs = OrgMgrUtil.findEntities( newscrt, retAttrs);
		return (subOrgs.size() > 0);
	}
	
	/**
	 * Validate the given set of organizations
	 * @see oracle.iam.platform.kernel.spi.ValidationHandler#validate
	 * (long, long, oracle.iam.platform.kernel.vo.BulkOrchestration)
	 */
	public void validate(long processId, long eventId, BulkOrchestration orchestration) throws ValidationException, ValidationFailedException {
		// get target organizations
		OrchestrationTarget target = orchestration.getTarget();
		String[] entityIds = target.getAllEntityId();
		
		String operation = orchestration.getOperation();
		HashMap<String, Serializable>[] params = orchestration.getBulkParameters();
		
		//Record all failures while processing
		//We do not fail fast as we want to report all errors together
		Map<String, ValidationFailedException> failures = new HashMap<String, ValidationFailedException>();
		//Maintain list of successful entries
		List<String> success = new ArrayList<String>();
		try {
			Set<String> retAttrs = new HashSet<String>();
			retAttrs.add(AttributeName.ID_FIELD.getId());
			retAttrs.add(AttributeName.ORG_NAME.getId());
			//Validate each organization
			for (int i = 0; i < entityIds.length; i++) {
				try {
					//Add control parameters for delete
					Map<String, Serializable> controlParams = null;
					// Only DELETE passes per-entity bulk parameters, matched by index i, so params
					// must have at least as many entries as entityIds. Other operations get null.
					if (operation.equals( Operations.DELETE.toString()) )
						controlParams = params[i];
					//Validate
					validate(entityIds[i], controlParams);
					success.add(entityIds[i]);
				} catch (ValidationFailedException e) {
					//Store failure for org
					failures.put(entityIds[i], e);
				}
			}
		} catch (Exception e) {
			HandlerLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), 
					"validate", "IAM-3050009");
		throw new ValidationFailedException(e.getMessage() );
		} 
		
		//Check if there were failures
		if (failures.size() > 0) {
			//Throw exception indicating invalid organizations
			HandlerLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), 
					"validate", "IAM-3051001", new Object[] {failures.keySet() });
			// Carries both the succeeded keys and the per-key failures so callers can report
			// partial results.
			OrganizationBulkValidationFailedException ex = new OrganizationBulkValidationFailedException(success, failures);
			ex.setErrorCode("IAM-3051001");
			throw ex;
		}
	}

	/**
	 * Validate the given organization
	 * @param orgKey
	 * @param controlParams
	 * @throws ValidationFailedException
	 */
	protected abstract void validate(String orgKey, Map<String, Serializable> controlParams) throws ValidationFailedException;

}
