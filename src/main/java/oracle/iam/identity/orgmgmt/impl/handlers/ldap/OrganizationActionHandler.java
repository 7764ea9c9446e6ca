/*
 * Handles the SET_MEMBERSHIP_RULE orchestration for an organization by storing either a user
 * membership rule or an available roles rule on the Organization entity and then applying it. For
 * a user rule, execute writes the rule string and has the rule engine work out which users to add
 * and remove. For a role rule, setAvailableRolesRule writes the rule, previews the matching roles,
 * and then replaces or deletes the OrganizationRole relations. Both paths first save the
 * caller-supplied old rule string in the oldRule field, so the reset methods can write it back if
 * a later step throws. initialize must run before execute because it supplies the entity manager.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.ldap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.ruleengine.impl.RuleEngine;
import oracle.iam.identity.ruleengine.vo.RelationshipChanges;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderBulkResult;
import oracle.iam.platform.entitymgr.spi.relation.AvailableRolesReplaceable;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class OrganizationActionHandler  extends oracle.iam.identity.orgmgmt.impl.handlers.OrganizationActionHandler implements ActionHandler {

	private static final String ERR_CODE = "IAM-3051321";	
	/**
	 * Old rule string taken from the orchestration parameters and read back by the reset methods;
	 * it is overwritten on each call, so it only holds the value from the most recent call on this
	 * instance.
	 */
	private String oldRule = null;
	/**
	 * Assigned by initialize; execute, setAvailableRolesRule and the reset methods use it for
	 * their entity writes, so none of them can write until initialize has run.
	 */
	EntityManager entityMgr = null;


	public void initialize(HashMap<String, String> parameters) {

		entityMgr = Platform.getService(EntityManager.class);
	}


	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {}


	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {

		return false;
	}

	/**
	 * Rolls back a failed membership rule change by writing oldRule into the user membership rule
	 * attribute. If this write fails, its own event failure is thrown, and it replaces the
	 * exception that started the rollback.
	 */
	private void resetMembershipRule(String orgKey) {
		OrganizationManagerInternal orgManager = Platform.getService(OrganizationManagerInternal.class);	
		HashMap<String,Object> modifyAttributes = new HashMap<String, Object>();
		modifyAttributes.put(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE,oldRule);
				
		try {
			// Set the user membership search  Rule
			entityMgr.modifyEntity("Organization", orgKey,modifyAttributes);
			
		} catch (Exception ex) {
			throw Utils.createEventFailedException(ex,"resetMembershipRule",ERR_CODE);
		}
	}

	public DataProviderBulkResult getBulkResult(String entityType,String[] entityIds) throws NoSuchEntityException,oracle.iam.platform.entitymgr.UnsupportedOperationException {
		return null;
	}

	public ContextAware execute(long processId, long eventId,Orchestration orchestration) {
		// Starts as FAILURE and becomes SUCCESS only after both the write and the rule engine call
		// complete; any other operation name gets FAILURE back with nothing changed.
		ContextAware result = new ContextAwareString("FAILURE");
	    String operation = orchestration.getOperation();
	  
	    if (!"SET_MEMBERSHIP_RULE".equals(operation)) {
	      return result;
	    }
	    HashMap params = Utils.getParameters(orchestration);
	    
	    // When an available roles rule is in the parameters, the whole call goes to the role path
	    // even though the operation is the membership one, and the user membership rule is left
	    // untouched.
	    if (params.containsKey(OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE)) {
	    	return setAvailableRolesRule(orchestration);
	    }
	    
	    OrchestrationTarget target = orchestration.getTarget();
	    
	    String orgKey = target.getEntityId();
	    
	    SearchRule userMembershipRule = (SearchRule)params.get(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE);
	    
	    // Saved before any write so that a rollback has a value to restore; if the parameter is
	    // absent, a rollback writes null.
	    oldRule= (String)params.get(OrganizationManagerConstants.OLD_RULE_VALUE);
	    HashMap<String,Object> modifyAttributes = new HashMap<String, Object>();
		String stringifiedRule = SearchRuleUtils.getSearchRuleString(userMembershipRule, "User");
		modifyAttributes.put(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE,stringifiedRule);
			
	    // The rule is written first. If that write or the user reassignment throws, the old rule
	    // is written back and the error is rethrown as an event failure.
	    try {
	      this.entityMgr.modifyEntity("Organization", orgKey, modifyAttributes);
	      this.callRuleEngine(orgKey, params);
	    } catch (Exception ex) {
	      resetMembershipRule(orgKey);
	      throw Utils.createEventFailedException(ex, "SET_MEMBERSHIP_RULE", ERR_CODE);
	    }
	    result = new ContextAwareString("SUCCESS");
	    return result;
	}

	private void resetAvailableRolesRule(String orgKey) {
		OrganizationManagerInternal orgManager = Platform.getService(OrganizationManagerInternal.class);
		HashMap<String, Object> modifyAttributes = new HashMap<String, Object>();
		modifyAttributes.put(OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE, this.oldRule);

		try
		{
			entityMgr.modifyEntity("Organization", orgKey, modifyAttributes);
	    }
		catch (Exception ex)
		{
			throw Utils.createEventFailedException(ex, "resetAvailableRolesRule", ERR_CODE);
	    }
	}

	/**
	 * Stores an available roles rule and rebuilds the organization's role relations from it. A
	 * non-null rule is previewed, requesting only the role key, to get the matching roles; a null
	 * rule leaves the list empty. A non-empty list replaces the organization's available roles,
	 * while an empty list leads to a deleteRelations call instead. Every failure restores oldRule
	 * before throwing.
	 */
	private ContextAware setAvailableRolesRule(Orchestration orchestration) {
		ContextAware result = new ContextAwareString("FAILURE");
		Map params = Utils.getParameters(orchestration);
		OrchestrationTarget target = orchestration.getTarget();

		String orgKey = target.getEntityId();
		SearchRule availableRolesRule = (SearchRule)params.get(OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE);
	    
	    oldRule= (String)params.get(OrganizationManagerConstants.OLD_RULE_VALUE);
		OrganizationManagerInternal orgManager = Platform.getService(OrganizationManagerInternal.class);
		HashMap<String, Object> modifyAttributes = new HashMap<String, Object>();
		String stringifiedRule = SearchRuleUtils.getSearchRuleString(availableRolesRule, "Role");
		modifyAttributes.put(OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE, stringifiedRule);
		List roles = new ArrayList();

		try
		{
			this.entityMgr.modifyEntity("Organization", orgKey, modifyAttributes);
			if (availableRolesRule != null)
			{
				Set<String> retAttrs = new HashSet();
				retAttrs.add(RoleManagerConstants.ROLE_KEY);
				roles = orgManager.previewDynamicAvailableRoles(orgKey, availableRolesRule, retAttrs, null);
			}
		}
		catch (Exception ex)
		{
			resetAvailableRolesRule(orgKey);
			throw Utils.createEventFailedException(ex, "resetAvailableRolesRule", ERR_CODE);
	    }

		// This local lookup shadows the field for the rest of the method.
		EntityManager entityMgr = Platform.getService(EntityManager.class);
	    if (roles.size() > 0)
	    {
	    	// replaceAvailableRoles takes two parallel lists, so the organization key is repeated
	    	// once per role: roles r1, r2 and r3 give orgKeys [org, org, org] and roleKeys [r1,
	    	// r2, r3].
	    	List<String> orgKeys = new ArrayList(roles.size());
	    	for (int i = 0; i < roles.size(); ++i) {
	    		orgKeys.add(orgKey);
	    	}
	    	List<String> roleKeys = new ArrayList();
	    	for (int i = 0; i < roles.size(); ++i) {
	    		// Preview results are cast to Role, and each role's entity id is used as its role
	    		// key.
	    		Role role = (Role)roles.get(i);
	    		roleKeys.add(role.getEntityId());
	    	}

	    	try
	        {
	    		List attrsMapList = new ArrayList(roleKeys.size());
	    		for (int i = 0; i < roleKeys.size(); i++) {
	    			
	    			HashMap attrsMap = new HashMap();
	    			attrsMap.put("oum_rule_based", new Long(1L));
	    			attrsMapList.add(attrsMap);
                  
	    		}
	    		
						AvailableRolesReplaceable replaceable = (AvailableRolesReplaceable)entityMgr.getRelationCapability("OrganizationRole", AvailableRolesReplaceable.class);
						replaceable.replaceAvailableRoles(orgKeys, roleKeys);
					
	        }
	        catch (Exception ex)
	        {
	          resetAvailableRolesRule(orgKey);
	          throw Utils.createEventFailedException(ex, "resetAvailableRolesRule", ERR_CODE);
	        }
	    }
	    else
	    {
	    	try
	        {
	    		// With no matching roles, deleteRelations is called on OrganizationRole with one
	    		// organization key, a one-entry role key list and an empty timestamp list.
	    		List<String> orgKeys = new ArrayList(1);
	    		orgKeys.add(orgKey);
	    		List<String> roleKeys = new ArrayList(1);
	    		roleKeys.add("");
				List<Date> timestamps = new ArrayList(1);
				entityMgr.deleteRelations("OrganizationRole", orgKeys, roleKeys, timestamps);
			}
			catch (Exception ex)
			{
				resetAvailableRolesRule(orgKey);
				throw Utils.createEventFailedException(ex, "resetAvailableRolesRule", ERR_CODE);
	        }
	    }

	    result = new ContextAwareString("SUCCESS");
	    return result;
	}

	/**
	 * Builds an Organization value from the key and the orchestration parameters and asks the rule
	 * engine for the OrganizationUser additions and removals it implies. It logs both sets at
	 * debug level, then applies them as User assignments to the organization. Exceptions propagate
	 * so that execute can roll back the rule.
	 */
	private void callRuleEngine(String entityId, HashMap<String, Object> params) throws Exception
	{
		String METHOD_NAME = "callRuleEngine";
		RuleEngine rengine = RuleEngine.getRuleEngine();
		Organization org = new Organization(entityId, params);
		RelationshipChanges relationshipChanges = rengine.getRelationshipChanges("OrganizationUser", org, true);
		Set<String> usersToAdd = relationshipChanges.getEntitiesToAdd();
		Set<String> usersToRemove = relationshipChanges.getEntitiesToRemove();
		RoleManagerUtils.debug(super.getClass().getName(), "callRuleEngine", "orgsToAdd = " + usersToAdd);
		RoleManagerUtils.debug(super.getClass().getName(), "callRuleEngine", "orgsToRemove = " + usersToRemove);
		OrgMgrUtil.assignAndRemoveEntityToOrg(entityId, usersToAdd, usersToRemove, "User");
	}
	
}
