/*
 * Validates role create, modify, rule-change and delete orchestrations and rewrites their
 * parameters before the role is stored. The single and bulk validate entry points read the
 * operation and target ids. For each role they call the four-argument validate, which runs
 * attribute, key, name-uniqueness, hierarchy, catalog, access-policy and publication checks in a
 * fixed order. After validation, preProcessAttributes fills in defaults, normalises multi-language
 * values, derives namespace, unique and tenant-qualified names, and the map is written back into
 * the orchestration. Validation failures surface as ValidationFailedException with an IAM code,
 * and several no-op public or protected methods serve as hooks a subclass can override.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.role;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcGroupNotFoundException;
import Thor.API.Operations.tcAccessPolicyOperationsIntf;
import Thor.API.Operations.tcGroupOperationsIntf;
import Thor.API.tcResultSet;

import java.io.InputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import javax.sql.DataSource;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.impl.RoleManagerSearch;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.impl.handlers.ValidationHandlerUtils;
import oracle.iam.identity.utils.EntityIds;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.LDAPContainerMapper;
import oracle.iam.ldapsync.exception.LDAPContainerMappingException;
import oracle.iam.ldapsync.resources.LRB;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.utils.LocaleOperationException;
import oracle.iam.platform.utils.LocaleUtil;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.platform.utils.cache.Cache;

/**
 * Role Management
 * Validation handler for role operations
 */
public class RoleValidationHandler implements ValidationHandler {
    /**
     * Config-service entity keys: role attribute definitions drive the value, locale and length
     * checks, and user attributes are the target of membership-rule validation.
     */
    private static final Constants.Entity CONFIG_ROLE = Constants.Entity.ROLE;
    private static final Constants.Entity CONFIG_USER = Constants.Entity.USER;
    /**
     * Plugin id used when the database holds no LDAP container mapper setting;
     * getLDAPContainerMapper returns it without putting it in the cache.
     */
    private static final String DEFAULT_PLUGIN = 
    	"oracle.iam.ldapsync.impl.DefaultLDAPContainerMapper";
    /**
     * Classpath properties resource holding named SQL statements; getLDAPContainerMapper loads it
     * and runs its GET_LDAP_CONTAINER_MAPPER entry.
     */
    private static final String DB_QUERIES_SQL = "META-INF/LDAPSyncQueries.sql";
    /**
     * Error code given to event-failed exceptions raised while pre-processing attributes, as
     * opposed to the validation failure codes used elsewhere.
     */
    protected String errCode = "IAM-3056108"; // generic error code for pluggable handlers
    /**
     * Static and non-final, so one value is shared by every instance; used for wrapped unexpected
     * exceptions and for role name length failures.
     */
    protected static String 
    	genericValidationErrCode = "IAM-3056104"; // generic error code for role validation failures
    
    /**
     * Both services stay null until initialize runs, so initialize must precede any validation or
     * pre-processing call on this handler.
     */
    private ConfigManagerInternal m_configManager = null;
    protected EntityManager m_entityManager = null;
    // for legacy usage in validateDelete()
    private tcGroupOperationsIntf m_legacyGroupManager;
    
    /**
     * Operation names the entry points act on; anything else returns at once without checks. The
     * contains test is case-sensitive, so only these exact upper-case names reach the
     * equalsIgnoreCase branches below.
     */
    private static Set<String> operationSuppored = new HashSet<>();
    
    static {
    	operationSuppored.add("CREATE");
    	operationSuppored.add("MODIFY");
    	operationSuppored.add("MODIFY_RULE");
    	operationSuppored.add("DELETE");
    }

    /**
     * The args map is not read; both services are fetched from Platform and kept in fields for
     * every later call.
     */
    public void initialize(HashMap<String, String> args) {
        // get a reference to the configuration manager
        m_configManager = Platform.getService(ConfigManagerInternal.class);        
        // get a reference to the entity manager
        m_entityManager = Platform.getService(EntityManager.class);        
    }
    
    // for legacy usage
    private tcGroupOperationsIntf getLegacyGroupManager() {
    	// Looked up on first use and then kept in the field, so later calls reuse the same service
    	// reference.
    	if (m_legacyGroupManager == null) {
    		m_legacyGroupManager = Platform.getService(tcGroupOperationsIntf.class);        
    	}
    	return m_legacyGroupManager;
    }

    /**
     * Bulk entry point. MODIFY validates each id with its own parameter set, pairing paramsList[i]
     * with entityIds[i], then pre-processes once; DELETE checks the selected roles as a group
     * before the per-id checks; CREATE is accepted as is.
     */
    public void validate(long processId, long eventId, 
    		BulkOrchestration orchestration) 
    		throws ValidationException, ValidationFailedException {

        final String METHOD_NAME = "validate (bulk)";

        RoleManagerUtils.loggerBegin(
    			this.getClass().getName(), METHOD_NAME, 
    			new Object[] {processId, eventId });
        try {
            OrchestrationTarget target = orchestration.getTarget();
            String entityType = target.getType();
            String operation = orchestration.getOperation();
            String[] entityIds = target.getAllEntityId();
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entity type = " + entityType);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "operation = " + operation);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entityIds = " + entityIds);
            
            // skip operations that are not supported
            if (!operationSuppored.contains(operation)) {
            	return;
            }
            
            // Bulk CREATE performs no validation or pre-processing in this handler.
            if (operation.equalsIgnoreCase("CREATE")){
            	// nothing to validate for bulk create
                
            }else if (operation.equalsIgnoreCase("MODIFY")) {
                HashMap<String, Object>[] paramsList 
                	= RoleManagerUtils.getParameters(orchestration);
                for (int i = 0; i < paramsList.length; i++) {
                	String entityId = entityIds[i];
                	HashMap<String, Object> params = paramsList[i];
                	
                	// role name modification of multiple role is not permitted
                	if (paramsList.length > 1 && 
                		params.containsKey(RoleManagerUtils.getRoleNameAttribute())) {
                		// Renaming is refused whenever the batch holds more than one role, since
                		// the single pre-processed set below is written to every id and a name in
                		// it would reach each role. Example: three ids where any one set contains
                		// the name attribute fails with IAM-3056124.
                		throw RoleManagerUtils.createValidationFailedException(
                				"IAM-3056124", 
                				new Object[] {RoleManagerUtils.getRoleNameAttribute() });
                	}
        			
                    validate(orchestration, entityType, entityIds[i], params);
                }
                
                // pre-process the first parameter set and add it for all entity ids
                paramsList = RoleManagerUtils.getParameters(orchestration);
                // Parameters are read again because the per-id validate calls may have added
                // entries to the orchestration. Only the first set is pre-processed, using the
                // first id's stored role for MLS and namespace merging, and that same map is then
                // added for the whole id set.
                if (paramsList.length > 0) {
                	String entityId = entityIds[0];
                	HashMap<String, Object> params = paramsList[0];
                    preProcessAttributes(operation, entityId, params);
                    Set<String> entityIdsSet = new HashSet<>(Arrays.asList(entityIds));
                    RoleManagerUtils.addParameters(orchestration, entityIdsSet, params);
                }
            }else if (operation.equalsIgnoreCase("DELETE")) {
            	 HashMap<String,Object>[] paramsList = 
            			 RoleManagerUtils.getParameters(orchestration);
            	 boolean forceUnlink = false;
            	 if (paramsList.length > 0) {
            		 // Force Unlink is read from the first parameter set only and applies to every
            		 // role in the batch. A Boolean is used as is; a String counts as true only
            		 // for "1" or any letter case of "true", so "yes" gives false; any other type
            		 // leaves it false.
            		 Object unlink = paramsList[0].get("Force Unlink");
            		 if (unlink != null) {
            			 // Force Unlink may be supplied either as Boolean or as String
            			 if (unlink instanceof Boolean) {
            				 forceUnlink = (boolean) unlink;
            			 } else if (unlink instanceof String) {
            				if (((String)unlink).equals("1") ||
            					((String)unlink).equalsIgnoreCase("true")) {
            					forceUnlink = true;
            				} else {
            					forceUnlink = false;
            				}
            			 }
            		 }
            	 }
            	 Set<Entity> entities = 
            			 RoleManagerUtils.getRoleEntities(Arrays.asList(entityIds));
            	 // Group check first: with forceUnlink the delete is allowed outright, otherwise
            	 // it fails only when every selected role is still linked.
            	 validateDelete(entities, forceUnlink);
            	 
            	 // Per-id pass with null params; the four-argument validate runs its
            	 // required-parameter check and then returns for any operation other than CREATE
            	 // or MODIFY.
            	 for (int i = 0; i < entityIds.length; i++) {
            		 String entityId = entityIds[i];
            		 validate(orchestration, entityType, entityId, null);
            	 }
            }
            
        }  catch (ValidationFailedException vfe) {
     		// Validation failures pass through unchanged; any other exception is logged and
     		// rewrapped with the generic role validation code, so callers see one exception type.
     		throw vfe;
     		
     	} catch (Exception e) {
    		RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, 
    				genericValidationErrCode, e);
    		throw RoleManagerUtils.createValidationFailedException(e, genericValidationErrCode);
    	}
        // log predefined Role Management business rules execution

        Utils.logOrchestration(orchestration, "RoleValidationActionHandler");
        RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME);
    }

    /**
     * Single-role entry point: adjusts tenant parameters, then runs the operation-specific path;
     * CREATE and MODIFY are validated and then pre-processed, with the rewritten map stored back
     * in the orchestration.
     */
    public void validate(long processId, long eventId, Orchestration orchestration) 
            throws ValidationException, ValidationFailedException {

        final String METHOD_NAME = "validate";

        RoleManagerUtils.loggerBegin(
    			this.getClass().getName(), METHOD_NAME, 
    			new Object[] {processId, eventId });
        try {
            OrchestrationTarget target = orchestration.getTarget();
            String entityType = target.getType();
            String operation = orchestration.getOperation();
            String entityId = target.getEntityId();
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entity type = " + entityType);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "operation = " + operation);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entityId = " + entityId);
            
            // skip operations that are not supported
            if (!operationSuppored.contains(operation)) {
            	return;
            }
            
            if (Utils.isMTFriendly()) {
            	// pass the tenant name on create
	            if (operation.equalsIgnoreCase("CREATE")) {
	            	
	            	// In multi-tenant mode a CREATE carries the tenant id; its tenant name is
	            	// looked up and added as a parameter so later name generation can use it.
	            	String tenantName = null;
	            	String tenantId 
	            		= (String) orchestration.getParameters().get(
	            			RoleManagerUtils.getTenantIdAttribute());
	            	
	            	tenantName = Utils.getTenantName(tenantId);    		
	    			orchestration.addParameter(
	    					RoleManagerUtils.getTenantNameAttribute(), tenantName);
	            }
            }
            
            // The tenant id parameter is removed whenever multi-tenancy is off and on every
            // MODIFY, so it survives only for a multi-tenant CREATE.
            if (!Utils.isMTFriendly() || 
            		operation.equalsIgnoreCase("MODIFY")) {
            	orchestration.deleteParameter(RoleManagerUtils.getTenantIdAttribute());
            }
            
            if (operation.equalsIgnoreCase("CREATE") ||
            	operation.equalsIgnoreCase("MODIFY")){
                // Order matters: validation sees the caller's raw values, and only afterwards does
                // preProcessAttributes add defaults and derived names to the same map, which
                // addParameters writes back.
                HashMap<String,Object> params = 
                		RoleManagerUtils.getParameters(orchestration);
                validate(orchestration, entityType, entityId, params);
                preProcessAttributes(operation, entityId, params);
                RoleManagerUtils.addParameters(orchestration, params);
                
            } else if (operation.equalsIgnoreCase("MODIFY_RULE")) {
            	HashMap<String,Object> params 
            		= RoleManagerUtils.getParameters(orchestration);
            	// MODIFY_RULE: the rule hook gets the raw value with a null role type. The rule is
            	// then turned into a User SearchRule, parsed when it is a String and passed
            	// through convertSearchRulePhyToLog when it is already a SearchRule, and checked
            	// against the user attribute configuration.
            	Object userMembershipRule = 
            		params.get(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);
            	validateRuleForStaticRole(null, entityId, userMembershipRule);
            	
            	SearchRule newUserMembershipRule = null;
            	// Any non-String value is cast to SearchRule, so another type raises
            	// ClassCastException, which the outer catch wraps with the generic code.
            	if (userMembershipRule instanceof String) {
            		newUserMembershipRule 
            			= SearchRuleUtils.getSearchRule((String)userMembershipRule, "User");
            	} else {
            		newUserMembershipRule 
            			= SearchRuleUtils.convertSearchRulePhyToLog(
            					(SearchRule)userMembershipRule, "User");
            	}
        		
        		Utils.validateSearchRule(newUserMembershipRule, CONFIG_USER);

            } else if (operation.equalsIgnoreCase("DELETE")) {
            	HashMap<String,Object> params 
            		= RoleManagerUtils.getParameters(orchestration);
            	// Same Force Unlink parsing as the bulk path; a missing key leaves it false.
            	Boolean forceUnlink = false;
           		Object unlink = params.get("Force Unlink");
           		if (unlink != null) {
           			// Force Unlink may be supplied either as Boolean or as String
           			if (unlink instanceof Boolean) {
           				forceUnlink = (Boolean) unlink;
           			} else if (unlink instanceof String) {
           				if (((String)unlink).equals("1") ||
           					((String)unlink).equalsIgnoreCase("true")) {
           					forceUnlink = true;
           				} else {
           					forceUnlink = false;
           				}
           			}
           		}
            	// The one role is wrapped in a one-element set, so validateDelete's all-roles-fail
            	// rule reduces to failing when this role is still linked.
            	Entity entity = RoleManagerUtils.getRoleEntity(entityId);
            	Set<Entity> entities = new HashSet<>();
            	entities.add(entity);
            	validateDelete(entities, forceUnlink);
            	
                validate(orchestration, entityType, entityId, null);
            }
        } catch (ValidationFailedException vfe) {
     		throw vfe;
     		
     	} catch (Exception e) {
    		RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, 
    				genericValidationErrCode, e);
    		throw RoleManagerUtils.createValidationFailedException(e, genericValidationErrCode);
    	}
        
        // log predefined Role Management business rules execution
        Utils.logOrchestration(orchestration, "RoleValidationActionHandler");
        RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME);
    }

    /**
     * Shared per-role check run by both entry points. It returns early for any operation but
     * CREATE or MODIFY, and for a MODIFY of a role that cannot be found. Otherwise it runs
     * read-only, OOTB role, key, email, parent, name, locale, valid-value, length and
     * possible-value checks, then subtype and additional-attribute checks; the first failure
     * throws.
     */
    public void validate(AbstractGenericOrchestration orchestration, String entityType,
            String entityId, HashMap<String, Object> params) throws Exception {

        final String METHOD_NAME = "validate";
        String operation = orchestration.getOperation();

        RoleManagerUtils.loggerBegin(
    			this.getClass().getName(), METHOD_NAME, 
    			new Object[] { operation, entityId });

        RoleManagerUtils.checkRequiredParameters(entityType, operation, params);

        Entity role = null;
        String roleName = null;
        Object roleDisplayName = null;
        boolean checkRoleNameUniqueness = false;
        
        Catalog catalogAttributes = null;
        Serializable accessPolicies = null;
        Serializable entityPubs = null;
        SearchRule userMembershipRule = null;
        Serializable roleMemberships = null;
        Serializable roleParents = null;
        
        String roleType = null;
        // Complex attributes are pulled out before the operation branches; each is cast to the
        // type validateRoleAdditionalAttributes expects, so a value of another type fails here
        // with ClassCastException.
        if (params != null) {
        	accessPolicies = (Serializable) 
        		params.get("Access Policies");
        	entityPubs = (Serializable) 
           		params.get("Organizations Published To");
           	userMembershipRule = (SearchRule) 
           		params.get(RoleManagerConstants.RoleAttributeName.USER_MEMBERSHIP_RULE.getId());    		
           	catalogAttributes = (Catalog) 
           		params.get("Catalog Attributes");    	
           	roleMemberships = (Serializable) 
           		params.get("Role Memberships");      	
           	roleParents = (Serializable) 
           		params.get("Role Parents");
           	
           	roleType = (String) 
               		params.get(RoleManagerConstants.SUB_TYPE);
        }
        
        // On CREATE the name is always checked for uniqueness; when the name is null,
        // validateRoleName returns before any check.
        if (operation.equalsIgnoreCase("CREATE")) {
        	roleName = RoleManagerUtils.getRoleName(params);
            checkRoleNameUniqueness = true;
            
        } else if (operation.equalsIgnoreCase("MODIFY")) {
        	try {
				// A lookup failure is treated like a missing role: the modify is then not
				// validated here at all.
				role = m_entityManager.findEntity("Role", entityId);
			} catch (Exception ex) {
				// ignore; handled below when the role is not found
			}
			if (role == null) {
				// role not found, nothing to validate
				return;
			}
			
        	// with an LDAP data provider the sub type is taken from the existing role
             if (OIMEnv.isLDAPDataProvider()) {
           	  // With an LDAP data provider the stored subtype replaces any supplied one, so
           	  // validateAndGenerateSubType is skipped whenever the stored role has a subtype.
           	  roleType = (String)role.getAttribute(RoleManagerConstants.SUB_TYPE);
             }
             
        	roleName = RoleManagerUtils.getRoleName(params);
        	
            // In multi-tenant mode the tenant name comes from the stored role and is added to the
            // orchestration, and the supplied name is passed through generateName with that tenant
            // before being compared with the stored name.
            if (Utils.isMTFriendly()) {
            	String tenantName = RoleManagerUtils.getTenantName(role);
            	orchestration.addParameter(
            			RoleManagerUtils.getTenantNameAttribute(), tenantName);	                        	    
                // form role name with tenant
                roleName = Utils.generateName(tenantName, roleName);
            }   
        	
			// Uniqueness is searched only when a name was supplied and differs from the stored
			// one; resubmitting the same name skips the search.
			String oldRoleName = RoleManagerUtils.getRoleName(role);
			if (roleName != null) {
				if (!roleName.equals(oldRoleName)) {
					checkRoleNameUniqueness = true;
				}
			}
			
			// A supplied display name is checked for emptiness by validateDisplayName unless the
			// role is OOTB; OOTB roles get stricter rules in validateOOTBRoles instead.
			if (params.containsKey(RoleManagerConstants.ROLE_DISPLAY_NAME)) {
			    roleDisplayName 
			    	= params.get(RoleManagerConstants.ROLE_DISPLAY_NAME);
			    // OOTB roles are checked in validateOOTBRoles
			    if (!RoleManagerUtils.isOOTBRole(role)) {
			    	validateDisplayName(roleDisplayName);
			    }
			}
        } else {
        	// Other operations, including DELETE with null params, leave without further checks.
        	return;
        }

        // From here params is used directly, so CREATE and MODIFY assume a non-null map.
        checkReadOnlyAttributes(params);
        // role is null on CREATE; validateOOTBRoles only reads it for MODIFY.
        validateOOTBRoles(role, operation, params);

        checkKeys(params);

        // Email is not mandatory on Role Manager Framework. Validating only
        // when it is supplied
        validateEmail((String)params.get(RoleManagerConstants.ROLE_EMAIL));

        // Parent role key validation
        String roleParentKey = RoleManagerUtils.getRoleParentKey(params);
        String parentKeyOperation = 
        	RoleManagerUtils.getRoleParentKeyOperation(params);
        
        // role is null on CREATE, in which case validateParentRoleKey resolves the parent and
        // returns without hierarchy checks.
        validateParentRoleKey(roleParentKey, roleName, role, parentKeyOperation);
        
        validateRoleName(roleName, entityId, params, checkRoleNameUniqueness, operation);

        ValidationHandlerUtils.validateMultipleValueLocaleCodes(params, CONFIG_ROLE);

        //validate name for valid values
        checkValidValues(params);
        // now check attributes length here.
        checkAttributesLength(params);
        
        // check string attribute values against their possible values, if defined
        for(String key: params.keySet()){
        	// Only String values are matched against possible values; multi-language maps and
        	// other types are skipped by this loop.
        	Object value = params.get(key);
        	if(value != null && value instanceof String){
        		validateForPossibleValues(key, value.toString());	
        	}
        	
        }
        
        // Now validate and generate subtype 
        if(roleType == null){
        	// The default validateAndGenerateSubType returns null, so unless a subclass overrides
        	// it roleType stays null whenever none was supplied.
        	roleType = validateAndGenerateSubType(roleType, userMembershipRule, roleMemberships, orchestration);
        }
        // Checks that reach other records and services run last, after every attribute-level check
        // has passed.
        validateRoleAdditionalAttributes(orchestration, entityId, roleType, roleName, accessPolicies, entityPubs, 
        		userMembershipRule, catalogAttributes, roleMemberships, roleParents);
        

        RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME);
    }
    
    /**
     * Checks one parent link for an existing role. A null key or the literal text "null" means no
     * parent. For DELETE the role must currently have this parent, else IAM-3056136; for any other
     * operation it must not have it yet, else IAM-3056135, and a hierarchy name check is added for
     * the new link.
     */
    public void validateParentRoleKey(String roleParentKey, String roleName, 
    		Entity role, String operation) throws Exception {
        // parent role key is not mandatory in case we are creating a new
        // top-level role
        if (roleParentKey != null && !roleParentKey.equals("null")) {
        	// The parent is resolved before the null role test, so on CREATE the parent key is
        	// still looked up even though no hierarchy rule is applied.
        	Entity parentRole 
        		= RoleManagerUtils.getRoleEntity(roleParentKey);
        	
        	if (role == null) {
        		// no existing child role to check against
        		return;
        	}
        	String roleChildKey = role.getID();
        	RoleManagerInternal m_roleManagerInternal = 
            	RoleManagerUtils.getRoleManagerInternal();
        	
        	if (operation != null && operation.equals("DELETE")) {
        		if (!m_roleManagerInternal.isRoleParent(
        				roleParentKey, roleChildKey, false)) {
        			throw RoleManagerUtils.createValidationFailedException(
        					"IAM-3056136", new Object[] { roleParentKey, roleChildKey });
        		}
        	} else {
        		// Example: adding parent 10 to role 20 that already has 10 as a parent fails with
        		// IAM-3056135 carrying both keys.
        		if (m_roleManagerInternal.isRoleParent(
        				roleParentKey, roleChildKey, false)) {
        			throw RoleManagerUtils.createValidationFailedException(
        					"IAM-3056135", new Object[] { roleParentKey, roleChildKey });
        		}
        		// check that the hierarchy validation is performed for the new parent role name
        		RoleManagerUtils.addRoleRelationshipValidationCheck(roleName, role, parentRole, m_entityManager);
        	}
        }
    }
    
    public boolean isRoleAssociatedWithMembershipRule(String roleKey) {
		String METHOD_NAME = "isRoleAssociatedWithMembershipRule";
		
		boolean isRoleAssociatedWithMembershipRule = false;
		final boolean CHECK_THAT_ROLE_HAS_RULE = false;
		if (CHECK_THAT_ROLE_HAS_RULE) {
			RoleManagerInternal m_roleManagerInternal = 
					RoleManagerUtils.getRoleManagerInternal();
			try {
				SearchRule sr = m_roleManagerInternal.getUserMembershipRule(roleKey);
				if (sr != null) {
					isRoleAssociatedWithMembershipRule = true;
				}
			} catch (Exception e) {
				RoleManagerUtils.logger(
						Level.SEVERE, this.getClass().getName(), METHOD_NAME, e.getMessage(), e);
			}
		}
		
		return isRoleAssociatedWithMembershipRule;
    }
    
    /**
     * Asks the legacy group service for provisioning policies assigned to the role key. A key that
     * is not a number, an API error or a missing group is logged and yields false, so such errors
     * never block a delete.
     */
    public boolean isRoleAssociatedWithAccessPolicy(String roleKey) {
    	final String METHOD_NAME = "isRoleAssociatedWithAccessPolicy";
    	try {
    		tcResultSet rSet = getLegacyGroupManager().
    			getAssignedProvisionPolicies(Long.parseLong(roleKey));
    		if (rSet.getRowCount() > 0) {
    			return true;
    		} 	
    	} catch (NumberFormatException e) {
    		RoleManagerUtils.logger(Level.SEVERE, 
    				this.getClass().getName(), METHOD_NAME, e.getMessage(), e);
    	} catch (tcAPIException e) {
    		RoleManagerUtils.logger(Level.SEVERE, 
    				this.getClass().getName(), METHOD_NAME, e.getMessage(), e);
    	} catch (tcGroupNotFoundException e) {
    		RoleManagerUtils.logger(Level.SEVERE, 
    				this.getClass().getName(), METHOD_NAME, e.getMessage(), e);
    	}
    	return false;
    }
    
    /**
     * Delete guard for a set of roles. forceUnlink skips every check. Otherwise any OOTB role
     * fails the whole request with IAM-3056151. Each remaining role counts as failed if it has a
     * direct parent, a direct child, a direct member or an assigned provisioning policy; the first
     * link found ends the checks for that role.
     */
    public void validateDelete(Set<Entity> entities, boolean forceUnlink) {
    	if (forceUnlink) {
    		return;
    	}

    	final String METHOD_NAME = "validateDelete";
    	// Throw error if it is OOTB Role
    	for (Entity entity : entities) {
            // The OOTB check runs over all roles before any link check, so one OOTB role in a
            // batch blocks it even when the others could be deleted.
            if (RoleManagerUtils.isOOTBRole(entity)) {
                String errCode = "IAM-3056151";
                throw RoleManagerUtils.createValidationFailedException(errCode);
            }
    	}

    	Entity errorEntity = null;
    	int errorCount = 0;
    	for (Entity entity : entities) {
	    	try {
	        	List<Entity> parents = 
	        			RoleManagerUtils.getDirectRoleParents(entity, m_entityManager);
		    	if (parents.size() > 0) {
		    		errorEntity = entity;
		    		errorCount++;
		    		continue;
		    	}
		    	
		    	List<Entity> children = 
		    			RoleManagerUtils.getDirectRoleChildren(entity, m_entityManager);
		    	if (children.size() > 0) {
		    		errorEntity = entity;
		    		errorCount++;
		    		continue;
		    	}
		    	
		        List<Entity> memberUsers = 
		        		RoleManagerUtils.getDirectRoleMembers(entity, m_entityManager);
		        if (memberUsers.size() > 0) {
		        	errorEntity = entity;
		        	errorCount++;
		        	continue;
		        }
		        
		    	if (isRoleAssociatedWithAccessPolicy(entity.getID())) {
		    		errorEntity = entity;
		    		errorCount++;
		    		continue;
		    	}
		    	
		    	if (isRoleAssociatedWithMembershipRule(entity.getID())) {
	        		errorEntity = entity;
		    		errorCount++;
		    		continue;
	        	}
	    	} catch (Exception e) {
	    		// When the counts differ the exception is ignored and the role is not counted as
	    		// failed.
	    		if (errorCount == entities.size()) {
	    			RoleManagerUtils.logger(Level.SEVERE, 
		    				this.getClass().getName(), METHOD_NAME, 
		    				genericValidationErrCode, e);
		    		throw RoleManagerUtils.createValidationFailedException(e, genericValidationErrCode);
	    		}
	    		// else just ignore
	    	}
    	}
    	
    	// fail only when all of the selected roles fail validation
    	if (errorCount == entities.size()) {
    		// Partial success is allowed: with three roles of which two still have children,
    		// errorCount is 2 and the delete proceeds; only when all three fail is IAM-3056126
    		// raised, naming the display name of the last failing role.
    		String roleDisplayName 
    			= RoleManagerUtils.getRoleDisplayName(errorEntity);
    		throw RoleManagerUtils.createValidationFailedException(
    				"IAM-3056126", new Object[] {roleDisplayName});
    	}
    }
    
    /**
     * The role key and data level are checked as read-only in every context; unique name and
     * namespace only when the context is not RECON, a null context included.
     */
    public void checkReadOnlyAttributes(HashMap<String,Object> params){
        RoleManagerUtils.checkReadOnlyAttribute(
        		RoleManagerConstants.ROLE_KEY, params);
        RoleManagerUtils.checkReadOnlyAttribute(
        		RoleManagerConstants.RoleAttributeName.DATA_LEVEL.getId(), params);
        
        ContextManager.ContextTypes ct = ContextManager.getContextType();
        if(ct == null || ct != ContextManager.ContextTypes.RECON) {
	        RoleManagerUtils.checkReadOnlyAttribute(
	        		RoleManagerConstants.ROLE_UNIQUE_NAME, params);
	        RoleManagerUtils.checkReadOnlyAttribute(
	        		RoleManagerConstants.ROLE_NAMESPACE, params);
        }
    }
    
    /**
     * Only a MODIFY of an OOTB role is restricted; custom roles and other operations pass. The
     * checks stop at the first offending attribute, in the order name, display name, category key.
     */
    public void validateOOTBRoles(Entity role, String operation, HashMap<String, Object> params) {
        if (operation.equalsIgnoreCase("MODIFY")) {
            
            // For OOTB role names and category attributes cannot be changed.
            // Also display name cannot be changed for OOTB roles
        	if (RoleManagerUtils.isOOTBRole(role)) {
        		final String METHOD_NAME = "validateOOTBRoles";
        		String errCode = null;
        		String errorAttr = null;
        		
        		if (params.containsKey(RoleManagerConstants.ROLE_NAME)) {
        			String roleName = RoleManagerUtils.getRoleName(params);
        			String oldRoleName = RoleManagerUtils.getRoleName(role);
        			// A supplied name must equal the stored one exactly; a null name counts as a
        			// change.
        			if (roleName == null || !oldRoleName.equals(roleName)) {
        				errorAttr = RoleManagerConstants.ROLE_NAME;
        			}
        		}
        		if (errorAttr == null && 
        				params.containsKey(RoleManagerConstants.ROLE_DISPLAY_NAME)) {
        			// the base value cannot be changed, and a plain value replaces the base
        			Object newRoleDisplayName 
        				= params.get(RoleManagerConstants.ROLE_DISPLAY_NAME);
        			
        			// For display name, a map may change locale values but not the base entry,
        			// while a plain String or null would replace the base and is refused. Example:
        			// {"fr": "X"} passes, {"base": "X"} or "X" fails with IAM-3056150.
        			if (newRoleDisplayName instanceof Map) {
        				@SuppressWarnings("unchecked")
						Map<String, Object> newRoleDisplayNameMap 
    						= (Map<String, Object>)newRoleDisplayName;
        				if (newRoleDisplayNameMap.containsKey("base")) {
        					errorAttr = RoleManagerConstants.ROLE_DISPLAY_NAME;
        				}
        			} else if (newRoleDisplayName instanceof String ||
        				newRoleDisplayName == null) {
        				errorAttr = RoleManagerConstants.ROLE_DISPLAY_NAME;
        			}
        		}
        		if (errorAttr == null && 
        				params.containsKey(RoleManagerConstants.ROLE_CATEGORY_KEY)) {
        			// Both sides are turned into text with + "", so a stored Long 5 and a supplied
        			// "5" match, and a missing value becomes the text "null".
        			String roleCategoryKey 
        				= role.getAttribute(RoleManagerConstants.ROLE_CATEGORY_KEY) + "";
        			String oldRoleCategoryKey 
        				= params.get(RoleManagerConstants.ROLE_CATEGORY_KEY) + "";
        			if (roleCategoryKey != null) {
        				// since param roleCategoryKey was provided, check for match
	        			if (!oldRoleCategoryKey.equals(roleCategoryKey)) {
	        				errorAttr = RoleManagerConstants.ROLE_CATEGORY_KEY;
	        			}
        			}
        		}
        		if (errorAttr != null) {
        			// Display name has its own code; name and category share IAM-3056139.
        			if (errorAttr.equals(RoleManagerConstants.ROLE_DISPLAY_NAME)) {
        				errCode = "IAM-3056150"; 
        			} else {
        				errCode = "IAM-3056139";
        			}
        			RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, 
    				errCode);
        			throw RoleManagerUtils.createValidationFailedException(errCode);
        		}
        	}
        }
        // For Custom roles both name and category key can be changed.
    }
    
    /**
     * Checks that the given role category exists.
     * @param roleCategory
     */
    public void checkRoleCategory(Object roleCategory) {
        // Only the lookup's side effect matters; the returned entity is discarded. A null category
        // would throw NullPointerException here, and checkKeys passes only non-null values.
        RoleManagerUtils.getRoleCategoryEntity(roleCategory.toString());
    }
    
    /**
     * Resolves the supplied category key and owner key and discards the results, so any exception
     * those lookups raise stops validation; absent or null keys are not looked up.
     */
    public void checkKeys(HashMap<String,Object> params) {
        String targetAttr = RoleManagerConstants.ROLE_CATEGORY_KEY;
        Object roleCategoryKey = params.get(targetAttr);
        if (roleCategoryKey != null) {
            checkRoleCategory(roleCategoryKey);
        }
        targetAttr = RoleManagerConstants.ROLE_OWNER_KEY;
        Object roleOwnerKey = params.get(targetAttr);
        if (roleOwnerKey != null) {
            RoleManagerUtils.getUserEntity(roleOwnerKey.toString());
        }
    }
    
	/** Overridable to determine whether to do the role unique name check 
	 *  or the role name and namespace check.
	 * @return
	 */
	public boolean mustCheckRoleUniqueName() {
		// Default true selects the unique-name comparison in the CONTAINER branch of
		// validateRoleName; a subclass returning false compares name plus namespace instead.
		return true;
	}
	
	/**
	 * Applies only when LDAP integration is enabled. The name plus the role container DN from the
	 * configured LDAPContainerMapper plugin may not exceed 255 characters: a 40-character name
	 * under a 220-character DN gives 260 and fails with the generic code. An exception while
	 * loading the plugin or the DN is only logged, and the check then passes.
	 */
	protected void checkRoleNameLength(String roleName, HashMap<String,Object> params) {
		final String METHOD_NAME = "checkRoleNameLength";
		//only check if LDAP sync flag is enabled
        if (!RoleManagerUtils.isLDAPIntegrationEnabled()) {
		RoleManagerUtils.logger(Level.INFO, this.getClass().getName(), 
				METHOD_NAME, "RoleValidationHandler.checkRoleName NO LDAP for " + roleName);
			return;
		}
        final int LDAP_MAX_ROLE_NAME = 255;
        boolean passedValidation = true;
        try{
            //call LDAP sync interface to validate the DN
            PluginRegistry registry = PluginFramework.getPluginRegistry();
            String pID = getLDAPContainerMapper();
            LDAPContainerMapper mapper = (LDAPContainerMapper) 
            	registry.getPluginInstance(LDAPContainerMapper.class.getName(), pID);
            String roleContainerDN = mapper.getRoleContainerDN(params);
            
            if (roleName.length() + roleContainerDN.length() > LDAP_MAX_ROLE_NAME) {
        		RoleManagerUtils.logger(Level.INFO, this.getClass().getName(), 
    				METHOD_NAME, "checkRoleName failed validation : " + 
        				roleName.length() + " + DN length: " + 
        				roleContainerDN.length());
                RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), 
                		METHOD_NAME, genericValidationErrCode);
                passedValidation = false;
            }
        }catch(Exception e){
    		RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), 
        			METHOD_NAME, genericValidationErrCode, e);
        }
		if (!passedValidation) {
			//no custom error message needed
	        throw RoleManagerUtils.createValidationFailedException(genericValidationErrCode); 
		}
	}

	/**
	 * Returns the LDAP container mapper plugin id, reading the cache key LDAPContainerMapperPlugin
	 * first. On a miss it loads the SQL resource, runs GET_LDAP_CONTAINER_MAPPER on the
	 * operational data source and takes column 1 of the first row, caching it in the
	 * SystemProperties category. With no row the default plugin is returned uncached, so the query
	 * runs again next time. Any failure becomes LDAPContainerMappingException IAM-3010041.
	 */
	private String getLDAPContainerMapper() throws LDAPContainerMappingException {
		final String METHOD_NAME = "getLDAPContainerMapper";
		Cache cache = Cache.getInstance();
		String cacheKey = "LDAPContainerMapperPlugin";
        String containerMapper = (String)cache.getFromCache(cacheKey);
		if( containerMapper != null ) {
			return containerMapper;
		}
		
	    Connection conn = null;
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    String plugin = DEFAULT_PLUGIN;
	    
		try {
	    	InputStream queriesIS = this.getClass().getClassLoader()
    			.getResourceAsStream(DB_QUERIES_SQL);
	    	Properties queries = new Properties();
	    	queries.load(queriesIS);
	        queriesIS.close();
            DataSource ds = Platform.getOperationalDS();
	    	conn = ds.getConnection();

	    	String sqlStr = queries.getProperty("GET_LDAP_CONTAINER_MAPPER");
	    	stmt = conn.prepareStatement(sqlStr);
	    	rs = stmt.executeQuery();
	    	if( rs.next() ) {
	    		plugin = rs.getString(1);
	    		cache.putInCache(cacheKey, plugin, "SystemProperties");
	    	}
	    	
	    } catch (Exception e) {
    		RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), 
        			METHOD_NAME, "IAM_3010041", e);
    		LDAPContainerMappingException lcme = 
    			new LDAPContainerMappingException(
    					LRB.DEFAULT.getString("IAM-3010041"), e);
    		lcme.setErrorCode("IAM-3010041");
    		throw lcme;
    	} finally {
	    	// Each close is guarded on its own and its exception swallowed, so one failed close
	    	// still lets the others run and does not replace the exception already in flight.
	    	if( rs != null ) {
	    		try {
	    			rs.close();
	    		} catch(Exception e){}
	    	}
	    	if( stmt != null ) {
	    		try {
	    			stmt.close();
	    		} catch(Exception e){}
	    	}
	    	if( conn != null ) {
	    		try {
	    			conn.close();
	    		} catch(Exception e){}
	    	}
	    }

		return plugin;	}


	/**
	 * Checks pattern and LDAP length for a supplied name, then, when asked, uniqueness under the
	 * configured RoleManagerUtils.ROLE_NAME_UNIQUENESS mode: HIERARCHY, UNIQUE or CONTAINER. A
	 * null name skips everything. In each mode a match whose id equals entityId is the role itself
	 * and is ignored.
	 */
	private void validateRoleName(String roleName, 
			String entityId, HashMap<String, Object> params, 
			boolean checkRoleNameUniqueness, String operation) {
		if (roleName == null) {
			return;
		}
		final String METHOD_NAME = "validateRoleName";
		RoleManagerUtils.loggerBegin(this.getClass().getName(), 
    			METHOD_NAME, new Object[] { roleName, 
				entityId });
            
		// Role Name must conform to a specified pattern
		RoleManagerUtils.validateStringPattern(
				RoleManagerUtils.getRoleNameAttribute(), 
				roleName, this.getClass().getName(), 
				METHOD_NAME);
		
		// Role Name length will be checked only when 
		// Name is getting modified in create or modify
		checkRoleNameLength(roleName, params);
		
		// Pattern and length are checked whenever a name is supplied, but the repository search
		// runs only for a new or changed name.
		if (checkRoleNameUniqueness) {
			RoleManagerSearch searcher = new RoleManagerSearch();
	           
			// if roleNameUniqueness = hierarchy;e.g. parent/child etc.
			if (RoleManagerUtils.ROLE_NAME_UNIQUENESS.equals(
					RoleManagerUtils.RoleNameUniquenessType.HIERARCHY)) { 
				try {
					Entity role = null;
					if (entityId != null) {
						try {
							role = m_entityManager.findEntity("Role", entityId);
						} catch (Exception ex) {
							// ignore; role stays null
						}
					}
	
					// HIERARCHY, modifying a role that has a parent: only the check against that
					// parent through checkHierarchyRoleNames applies, and the method returns
					// without the top-level search.
					if (role != null ){
					    // role is getting modified check for only parent role for updated role name
						Entity parentRole = RoleManagerUtils.getRoleParent(role, m_entityManager);
						if (parentRole != null) {
					    	RoleManagerUtils.checkHierarchyRoleNames(roleName, parentRole, m_entityManager);
					    	return;
					    }
					}
					
					SearchCriteria criteria = null;
					// Top-level case: the name, tenant-prefixed in multi-tenant mode, may be
					// shared with roles that have a parent but not with another parentless role,
					// which fails with IAM-3056117.
					if (Utils.isMTFriendly()) {
						String tenantName= RoleManagerUtils.getTenantName(params);
						roleName = Utils.generateName(tenantName, roleName);
					}
			                
					criteria = new SearchCriteria(
						RoleManagerUtils.getRoleNameAttribute(), 
			            roleName, SearchCriteria.Operator.EQUAL);
					List<Entity> matchedRoles = searcher.search(criteria, null, null);
	
					for (Entity matchedRole: matchedRoles) {
						if (entityId != null && entityId.equals(
								matchedRole.getID())) {
							continue; // OK role is being modified
						}
						Entity parentRole 
							= RoleManagerUtils.getRoleParent(matchedRole, m_entityManager);
						if (parentRole == null) {
							// a top-level role with the same name exists
					        throw RoleManagerUtils.createValidationFailedException(
					                "IAM-3056117", new Object[] { roleName });
						}
						
					}
						
				} catch (ValidationFailedException vfe) {
		     		throw vfe;
		     		
		     	} catch (Exception e) {
		    		RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, 
		    				genericValidationErrCode, e);
		    		throw RoleManagerUtils.createValidationFailedException(e, genericValidationErrCode);
		    	}
			} else if (RoleManagerUtils.ROLE_NAME_UNIQUENESS.equals(
					RoleManagerUtils.RoleNameUniquenessType.UNIQUE)) {
				SearchCriteria criteria = null;
				if (Utils.isMTFriendly()) {
					String tenantName = RoleManagerUtils.getTenantName(params);
					roleName = Utils.generateName(tenantName, roleName);
				}
                
				// use a list of matched roles as more than one role can be present with the same roleName
				// in the underlying repository
				criteria = new SearchCriteria(RoleManagerUtils.getRoleNameAttribute(), 
		                roleName, SearchCriteria.Operator.EQUAL);
				// UNIQUE: any other role with the same name fails with IAM-3056132, whatever its
				// parent or namespace.
				List<Entity> matchedRoles = searcher.search(criteria, null, null);

				for (Entity matchedRole: matchedRoles) {
					if (entityId != null && entityId.equals(matchedRole.getID())) {
						continue; // OK role is being modified
					}
					throw RoleManagerUtils.createValidationFailedException(
					        "IAM-3056132", new Object[] { roleName });
				}		
				
			} else if (RoleManagerUtils.ROLE_NAME_UNIQUENESS.equals(
					RoleManagerUtils.RoleNameUniquenessType.CONTAINER)) {
				try {
					Object namespace = null;
					
					// check that namespace with roleName generates a unique value
					if (operation.equals("MODIFY")) {
						// On MODIFY the namespace is resolved from the stored role together with
						// params, on CREATE from params alone; entityId must therefore be non-null
						// for MODIFY.
						Entity role = RoleManagerUtils.getRoleEntity(entityId);
						namespace = RoleManagerUtils.getRoleNamespace(role, params);	
					} else {
						namespace = RoleManagerUtils.getRoleNamespace(params);
					}
					RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, 
							"namespace = " + namespace);					
					
					Set<String> roleEntityAttrs 
						= RoleManagerUtils.getEntityAttributes("Role");
					boolean error = false;
					// Unique-name mode: the search is by the computed unique name, tenant-aware in
					// multi-tenant mode, and a hit other than this role counts only if its stored
					// unique name equals ours ignoring letter case.
					if (mustCheckRoleUniqueName()){
						String roleUniqueName = null;
						if (Utils.isMTFriendly()) {
							String tenantName = RoleManagerUtils.getTenantName(params);
							roleUniqueName = RoleManagerUtils.getRoleNameUnique(roleName, namespace, tenantName);
						} else {
							roleUniqueName = RoleManagerUtils.getRoleNameUnique(roleName, namespace);
						}
						SearchCriteria criteria 
							= new SearchCriteria(
									RoleManagerUtils.getRoleNameUniqueAttribute(), 
									roleUniqueName, SearchCriteria.Operator.EQUAL);				
						List<Entity> matchedRoles 
							= searcher.search(criteria, roleEntityAttrs, null);
						for (Entity matchedRole : matchedRoles) {			
							if (entityId != null && entityId.equals(
									matchedRole.getID())) {
								continue; // OK role is being modified
							}
						  
					        // compare roleUniqueName against matchedRole case-insensitively
							if (roleUniqueName.equalsIgnoreCase(
								matchedRole.getAttribute(
										RoleManagerUtils.getRoleNameUniqueAttribute()).toString())) {
								error = true;
								break;
							}
						}	 
					} else {
						// Name-and-namespace mode: a hit fails only when its name is exactly equal
						// and its namespace from getRoleNamespace equals ours; the same name in
						// another namespace is allowed.
						SearchCriteria criteria 
							= new SearchCriteria(
									RoleManagerUtils.getRoleNameAttribute(), 
									roleName, SearchCriteria.Operator.EQUAL);				
						List<Entity> matchedRoles 
							= searcher.search(criteria, roleEntityAttrs, null);
						for (Entity matchedRole : matchedRoles) {			
							if (entityId != null && entityId.equals(
									matchedRole.getID())) {
								continue; // OK role is being modified
							}
						    
					        // same role name in the same namespace is an error
							if (roleName.equals(matchedRole.getAttribute(
										RoleManagerUtils.getRoleNameAttribute()))) {
								Object matchedRoleNamespace 
									= RoleManagerUtils.getRoleNamespace(
											matchedRole, roleEntityAttrs);
								
								if (matchedRoleNamespace.equals(namespace))  {
									error = true;
									break;
								}
							}
						}
					}
					
					// Both modes end in one error, IAM-3056127, carrying the role name and
					// namespace.
					if (error) {
				    	throw RoleManagerUtils.createValidationFailedException(
				                "IAM-3056127", new Object[] { roleName, namespace });	
					}

				} catch (ValidationFailedException vfe) {
		     		throw vfe;	
		     	} catch (Exception e) {
		    		RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, 
		    				genericValidationErrCode, e);
		    		throw RoleManagerUtils.createValidationFailedException(e, genericValidationErrCode);
		    	}			
			}
		}
		
		RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME);
	}
	
	/**
	 * Email is optional: null skips the check, while any other value, empty text included, goes to
	 * validateEmailPattern.
	 */
	public void validateEmail(String email) {
            if (email == null) {
                return;
            }
            
            final String METHOD_NAME = "validateEmail";    
	    RoleManagerUtils.validateEmailPattern(
	    		email, this.getClass().getName(), METHOD_NAME);
        }

	/**
	 * Checks that the value is one of the attribute's possible values, if any are defined.
	 * 
	 * @param searchAttrName
	 * @param searchAttrValue
	 */
	public void validateForPossibleValues(String searchAttrName, 
			String searchAttrValue) {
		// An attribute with no defined possible values, or unknown to the config service, accepts
		// any text; otherwise the value must exactly equal one of the keys of its possible-values
		// map, else IAM-3050056 naming the value.
		Set<Object> possibleValues = null;
		try {
			possibleValues = getPossibleValues(searchAttrName);
		} catch (ConfigManagerException e) {
			throw RoleManagerUtils.createValidationFailedException(e, genericValidationErrCode);
		}
        if (possibleValues != null && possibleValues.size() > 0) {
             if(!possibleValues.contains(searchAttrValue)){
                throw RoleManagerUtils.createValidationFailedException(
                        "IAM-3050056", new Object[] { searchAttrValue });
             }
        }
	}
	
	/**
	 * Returns a new set of the possible-value keys from the role attribute definition; it is
	 * empty, not null, when the attribute is unknown or defines none.
	 */
	public Set<Object> getPossibleValues(String attrName) throws ConfigManagerException {
		Set<Object> possibleValues = new HashSet<>();
        Map<String, AttributeDefinition> attributeDefinitionMap
        = m_configManager.getAttributes(CONFIG_ROLE);
        
        AttributeDefinition attrDef = 
        	(AttributeDefinition) attributeDefinitionMap.get(attrName);
        if (attrDef != null) {
        	if (attrDef.getPossibleValues() != null) {
        		possibleValues.addAll(attrDef.getPossibleValues().keySet());
           	}
        }
        
		return possibleValues;
	}
	
    /**
     * Checks the locale codes of multi-language values for role attributes known to the config
     * service; email, the name attribute and LDAP DN are skipped. Every locale key other than base
     * must be in RoleManagerUtils.getLocales(). Example: {"base": "A", "xx": "B"} with xx not
     * configured records the attribute and "xx" and fails with IAM-3050095.
     */
    public void checkValidValues(Map<String, Object> attrs) {
        final String METHOD_NAME = "checkValidValues";
        try {
            Map<String, AttributeDefinition> attributeDefinitionMap
                                    = m_configManager.getAttributes(CONFIG_ROLE);
            StringBuilder messages = new StringBuilder();
            AttributeDefinition attrDef;
            Set<String> localeCodeSet = RoleManagerUtils.getLocales();
            
			ArrayList<String> invalidAttrs = new ArrayList<>();
			ArrayList<String> invalidLocales = new ArrayList<>();
            for (Map.Entry<String, Object> entry : attrs.entrySet()) {
                String attrName = entry.getKey().toString();
                Object attrValue = entry.getValue();
                attrDef = attributeDefinitionMap.get(attrName);
                if(attrDef != null) {

                    if(attrName.equalsIgnoreCase(RoleManagerConstants.ROLE_EMAIL) ||
						attrName.equalsIgnoreCase(RoleManagerUtils.getRoleNameAttribute()) ||
						attrName.equalsIgnoreCase("LDAP DN")){
                        // these attributes are not checked here
			continue;
                    }

                    // check the locale codes of multi-language values
			    	if (attrValue instanceof Map) {
						HashMap<String, Object> mlsMap 
							= (HashMap<String, Object>) attrValue;
						for (String localeCode : mlsMap.keySet()) {
							if (localeCode.equals("base")) {
								continue;
							}
							if (!localeCodeSet.contains(localeCode)) {
								String errCode 
									= "IAM-3050095"; // invalid locale for attr
								RoleManagerUtils.logger(Level.SEVERE, 
										this.getClass().getName(), 
	                					METHOD_NAME, errCode, 
	                					new Object[] {attrName, localeCode});
								invalidAttrs.add(attrName);
								invalidLocales.add(localeCode);
							}
						}
			    	}
                }
            }

            // All offenders are reported in one exception as parallel arrays: entry i of the
            // attribute array pairs with entry i of the locale array.
            if (invalidAttrs.size() > 0) {
		        throw RoleManagerUtils.createValidationFailedException(
		                "IAM-3050095", new Object[] { invalidAttrs.toArray(), 
		            		invalidLocales.toArray() });
            }
			if (messages.length() > 0){
                messages.deleteCharAt(messages.length() - 1);
                throw RoleManagerUtils.createValidationFailedException(
                        "IAM-3050072", new Object[] { messages.toString() });
            }
        } catch (ConfigManagerException e) {
    		// A config service failure is reported as IAM-3050027 with the cause attached.
    		String errCode="IAM-3050027";
			RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), 
					METHOD_NAME, errCode);
		    throw RoleManagerUtils.createValidationFailedException(e, errCode);
        }
        
    }
        
    /**
     * Enforces each role attribute's configured maximum size on String values and on every locale
     * value of a map. Attributes with possible values are skipped, as validateForPossibleValues
     * limits them. The first violation throws IAM-3050073 with the attribute name and limit: a
     * limit of 10 and an 11-character value fails. Null locale values pass.
     */
    public void checkAttributesLength(Map<String, Object> attrs) {
        final String METHOD_NAME = "checkAttributesLength";
        String errCode="IAM-3050073";
        try {
            Map<String, AttributeDefinition> attributeDefinitionMap
                                    = m_configManager.getAttributes(CONFIG_ROLE);
            AttributeDefinition attrDef;
            for (Map.Entry<String, Object> entry : attrs.entrySet()) {
                String attrName = entry.getKey().toString();
                attrDef = attributeDefinitionMap.get(attrName);
                if(attrDef != null) {

                    // Attributes with possible values are validated against those values,
                    // so only validate attributes which do not have possible values.
                    if(!attrDef.getPossibleValues().isEmpty()){
                        continue;
                    }

                    //check for max length
                    if(attrDef.getMaxSize() != null ){
                        int maxLength = attrDef.getMaxSize();
                        Object value = entry.getValue();
                        if(value instanceof String){
                            if(value.toString().length() > maxLength ){
                                Object[] errData = new Object[]{attrName,maxLength};
                                RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(),
		                                                METHOD_NAME, errCode,errData);
                                throw RoleManagerUtils.createValidationFailedException(errCode,errData);
                            }
                        }else if(value instanceof Map){
                            Map<String,Object> valueMap = (Map)value;
                            for(String locale : valueMap.keySet()){
                                String valueString = (String)valueMap.get(locale);
                                if( valueString != null && valueString.length() > maxLength ){
                                    Object[] errData = new Object[]{attrName,maxLength};
                                    RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(),
		                                                METHOD_NAME, errCode,errData);
                                    throw RoleManagerUtils.createValidationFailedException(errCode,errData);
                                }
                            }
                        }
                    }
                }
            }

        } catch (ConfigManagerException e) {
    		errCode="IAM-3050027";
			RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), 
					METHOD_NAME, errCode);
		    throw RoleManagerUtils.createValidationFailedException(e, errCode);
        }

    }

    /**
     * Refuses with IAM-3056149 a null value, an empty String, or a map whose base entry is empty.
     * A map without a base key passes, as does any other object type.
     */
    public void validateDisplayName(Object roleDisplayName) {
        boolean isRoleDisplayNameNullOrEmpty = false;
		
	    if (roleDisplayName == null) {
	        isRoleDisplayNameNullOrEmpty = true;
	    } else if (roleDisplayName instanceof String && 
	            RoleManagerUtils.isStringValueNullOrEmpty(roleDisplayName)) {
	        isRoleDisplayNameNullOrEmpty = true;
	    } else if (roleDisplayName instanceof Map) {
	        HashMap<String, Object> mlsMap 
	        	= (HashMap<String, Object>) roleDisplayName;
	        if (mlsMap.containsKey("base")) {
	        	if( RoleManagerUtils.isStringValueNullOrEmpty(
	                    mlsMap.get("base"))) {
	        		isRoleDisplayNameNullOrEmpty = true;
	        	}
	        }
        }
        if (isRoleDisplayNameNullOrEmpty) {
		    String errCode = "IAM-3056149"; // Role display name is required
		    throw RoleManagerUtils.createValidationFailedException(errCode);
		}
    }

    /**
	 * Hook for sub type related processing; not implemented by default,
	 * a custom handler may implement it.
	 * @param params
	 */
	protected void processSubType(HashMap<String,Object> params){
		// For any validations related to subtype.
	}
	
	/**
	 * Checks values that point at other records: catalog approver, certifier and fulfilment users
	 * and roles, parent roles, access policies, published organisations and the membership rule,
	 * in that order. Each reference has its own IAM code so the caller learns which one failed.
	 * Some steps call no-op hooks that a subclass may override to add checks by role type.
	 */
	protected void validateRoleAdditionalAttributes(AbstractGenericOrchestration orchestration, String roleKey, String roleType,
												  String roleName, Serializable accessPolicies,
												  Serializable entityPubs, SearchRule userMembershipRule,
												  Catalog catalogAttributes, Serializable roleMemberships,
												  Serializable roleParents) throws Exception {
		
        // Catalog validations: validate catalog approver, certifier and fulfillment users and roles
        if(catalogAttributes != null){
			String approverRole = catalogAttributes.getApproverRole();
			String approverUser = catalogAttributes.getApproverUser();
			String certifierRole = catalogAttributes.getCertfierRole();
			String certifierUser = catalogAttributes.getCertifierUser();
			String fulFillmentRole = catalogAttributes.getFulFillMentRole();
			String fulFilmentUser = catalogAttributes.getFulFillMentUser();
			
			// The hook runs before any catalog lookup, so an override can refuse catalog data for
			// a role type first.
			valCatalogForDynamicRole(roleType, roleKey);
			// Validating approver,certfier and fulfilment user with key in database
			try {
				// Any exception from the user lookup is replaced by this attribute's own code with
				// the key, and the original cause is not attached.
				if(approverUser != null) {
					RoleManagerUtils.getUserEntity(approverUser);
				}
			} catch(Exception e) {
				String errorCode = "IAM-3056193"; 
				throw RoleManagerUtils.createValidationFailedException(
						errorCode, new Object[] { approverUser });
			}
			
			try {
				if(certifierUser != null) {
					RoleManagerUtils.getUserEntity(certifierUser);
				}
			} catch(Exception e) {
				String errorCode = "IAM-3056194"; 
				throw RoleManagerUtils.createValidationFailedException(
						errorCode, new Object[] { certifierUser });
			}
			
			try {
				if(fulFilmentUser != null) {
					RoleManagerUtils.getUserEntity(fulFilmentUser);
				}
			} catch(Exception e) {
				String errorCode = "IAM-3056195"; 
				throw RoleManagerUtils.createValidationFailedException(
						errorCode, new Object[] { fulFilmentUser });
			}
			
			// Validating approver,certfier and fulfilment role with key in database
			if(approverRole != null && RoleManagerUtils.getRole(approverRole) == null){
				// Roles are tested by a null result from getRole rather than by an exception.
				String errorCode = "IAM-3056196"; 
				throw RoleManagerUtils.createValidationFailedException(
						errorCode, new Object[] { approverRole });
			}
			
			if(certifierRole != null &&  RoleManagerUtils.getRole(certifierRole) == null){
				String errorCode = "IAM-3056197"; 
				throw RoleManagerUtils.createValidationFailedException(
						errorCode, new Object[] { certifierRole });
			}
			
			if(fulFillmentRole != null && RoleManagerUtils.getRole(fulFillmentRole) == null){
				String errorCode = "IAM-3056198"; 
				throw RoleManagerUtils.createValidationFailedException(
						errorCode, new Object[] { fulFillmentRole });
			}
		}
		
		// Called whether or not memberships were supplied; the hook receives null when none were.
		valStaticMembersForDynamicRole(roleKey, roleType, roleMemberships);
		
		// validate the parent roles
		if(roleParents != null) { 
			Entity role = null;
			if (roleKey != null) {
				try {
					// A missing or failing lookup leaves role null, which makes
					// validateParentRoleKey skip the hierarchy rules for every parent.
					role = m_entityManager.findEntity("Role", roleKey);
				} catch (Exception ex) {
					// ignore; role stays null
				}
			}
			
			Map<String, List<String>> allRoleParents = new HashMap<String, List<String>>();
			// A plain list of parent keys is treated as additions; a map is keyed by operation,
			// and each key is passed on as the operation to validateParentRoleKey, where only
			// "DELETE" selects the removal rule. Example: {"DELETE": ["7"]} requires 7 to be a
			// current parent.
			if (roleParents instanceof List<?>) {
				List<String> parents = (List<String>)roleParents;
				allRoleParents.put("ADD", parents);
			} else if (roleParents instanceof Map<?,?>) {
				Map<String,List<String>> parents = (Map<String,List<String>>) roleParents;
				allRoleParents.putAll(parents);
			}
			
			List<String> invalidRoleParents = null;
			Role parentRole;
			for (String operation: allRoleParents.keySet()) {
				invalidRoleParents = new ArrayList<String>();
			        
				for (String parentKey : allRoleParents.get(operation)) {
					parentRole = RoleManagerUtils.getRole(parentKey);
			        // Unknown parents are collected instead of thrown at once; the list is reset
			        // for each operation key and raised after that key's loop as IAM-3056200.
			        if (parentRole == null) {
			        	invalidRoleParents.add(parentKey);
			    	    continue;
			        }
					validateParentRoleNotDynamic(parentRole);
					validateParentRoleKey(parentKey, roleName, 
								role, operation);
				}
			    if (invalidRoleParents.size() > 0) {
			        String errorCode = "IAM-3056200"; 
			        throw RoleManagerUtils.createValidationFailedException(
			                errorCode, new Object[] { invalidRoleParents });
			    }
			}
		}
		
		if (accessPolicies != null) {
			List<String> accessPoliciesList = new ArrayList<String>();
			// A list is taken as the keys to resolve; a map may only use ADD and DELETE keys,
			// compared ignoring letter case, else IAM-3056181, and the lists under "ADD" and
			// "DELETE" are merged for lookup; any other type fails with IAM-3056183.
			if (accessPolicies instanceof List<?>) {
				accessPoliciesList = (List<String>)accessPolicies;
			} else if (accessPolicies instanceof Map<?,?>) {
				Map<String, List<String>> apMap = (Map<String, List<String>>)accessPolicies;
				for(String key :  apMap.keySet()){
					if (!key.equalsIgnoreCase("ADD") && 
							!key.equalsIgnoreCase("DELETE")) {
						String errorCode = "IAM-3056181"; 
						throw RoleManagerUtils.createValidationFailedException(errorCode, new Object[] {key, roleKey});
					}
				}
				if (apMap.get("ADD") != null)
					accessPoliciesList.addAll(apMap.get("ADD"));
				if (apMap.get("DELETE") != null)
					accessPoliciesList.addAll(apMap.get("DELETE"));
			} else {
				String errorCode = "IAM-3056183"; 
				throw RoleManagerUtils.createValidationFailedException(errorCode, new Object[] {accessPolicies.getClass()});				
			}			
			
			OIMInternalClient oimClient = null;
			String loggedInUserName = ContextManager.getOIMUser();
			// The inter-event data map is created when absent, so the resolved policy names can be
			// stored on the orchestration under PolicyKeyNameMap.
			HashMap<String, Serializable> ieData = orchestration.getInterEventData();
			if (ieData == null) {
				ieData = new HashMap<String, Serializable>();
				orchestration.setInterEventData(ieData);
			}
		
			try {
			    // The legacy access policy service is used inside beginLegacyAuth, and the finally
			    // block always ends it with the user captured beforehand, even when validation
			    // throws.
			    oimClient = Utils.beginLegacyAuth();
			    Map<String, String> policyKeyNameMap = new HashMap<String, String>();
				tcAccessPolicyOperationsIntf accessPolicyOperations 
					= oimClient.getService(tcAccessPolicyOperationsIntf.class);
				
				Map accessPolicyKeyMap = new HashMap();
				accessPolicyKeyMap.put("Access Policies.Key", accessPoliciesList);
			    tcResultSet resultSet = accessPolicyOperations.findAccessPolicies(accessPolicyKeyMap);

			    if (resultSet.isEmpty()) {
					String errorCode = "IAM-3056178"; 
					throw RoleManagerUtils.createValidationFailedException(errorCode, new Object[] {accessPoliciesList});					
				} else {
				    for (int i = 0; i < resultSet.getRowCount(); i++) {
						resultSet.goToRow(i);
						String policyName = resultSet.getStringValue("Access Policies.Name");
						String policyKey = resultSet.getStringValue("Access Policies.Key");
						policyKeyNameMap.put(policyKey, policyName);
				    }
				    
				    // Example: keys [1, 2, 3] with rows for 1 and 2 gives a map of size 2, and
				    // IAM-3056178 reports the leftover set {3}.
				    if (policyKeyNameMap.size() != accessPoliciesList.size()) {
						Set<String> policies = new HashSet<String>(accessPoliciesList);
						policies.removeAll(policyKeyNameMap.keySet());
						String errorCode = "IAM-3056178"; 
						throw RoleManagerUtils.createValidationFailedException(errorCode, new Object[] {policies});					
					}
				    
				    // Key-to-name map of every requested policy, kept on the orchestration for use
				    // after validation.
				    ieData.put("PolicyKeyNameMap", (Serializable)policyKeyNameMap);
				}
			} catch (tcAPIException e) {
				// Only tcAPIException is mapped to IAM-3056177 here; the validation failures
				// raised above pass through this catch unchanged.
				String errorCode = "IAM-3056177"; 
				throw RoleManagerUtils.createValidationFailedException(errorCode, new Object[] {accessPoliciesList, e.getMessage()});
			}
			
			finally {
			    Utils.endLegacyAuth(oimClient, loggedInUserName);
			}
		}

		
		// validate the organizations the role is published to
		if (entityPubs != null) {
			List<EntityPublication> entityPubsList = new ArrayList<EntityPublication>();
		    // Publications follow the same shape rules as access policies, with UPDATE also
		    // allowed as a map key; other keys fail with IAM-3056182 and another type with
		    // IAM-3056184.
		    if (entityPubs instanceof List<?>) {
		    	entityPubsList = (List<EntityPublication>)entityPubs;
		    } else if (entityPubs instanceof Map<?,?>) {
				Map<String, List<EntityPublication>> epMap = (Map<String, List<EntityPublication>>)entityPubs;
				for(String key :  epMap.keySet()){
					if (!key.equalsIgnoreCase("ADD") && 
							!key.equalsIgnoreCase("UPDATE") &&
							!key.equalsIgnoreCase("DELETE")) {
						String errorCode = "IAM-3056182"; 
						throw RoleManagerUtils.createValidationFailedException(errorCode, new Object[] {key, roleKey});
					} 
				}
				if (epMap.get("ADD") != null)
					entityPubsList.addAll(epMap.get("ADD"));
				if (epMap.get("UPDATE") != null)
					entityPubsList.addAll(epMap.get("UPDATE"));
				if (epMap.get("DELETE") != null)
					entityPubsList.addAll(epMap.get("DELETE"));
			} else {
				String errorCode = "IAM-3056184"; 
				throw RoleManagerUtils.createValidationFailedException(errorCode, new Object[] {entityPubs.getClass()});				
			}			
		    // Scope ids are gathered into a set so a repeated organisation is counted once.
		    Set<String> orgIDs = new HashSet<String>(); // in case of duplicate keys passed
		    for (EntityPublication entityPub: entityPubsList) {
		    	orgIDs.add(entityPub.getScopeId());
		    }
		    try {
				EntityIds validOrgs 
					= Utils.getEntityIds("Organization", orgIDs, null);
				// Example: scope ids {a, b, c} with only a valid gives IAM-3056180 with 2 invalid
				// out of 3 and the set {b, c}. The sizes are read before removeAll strips the
				// valid ids from the set.
				if (validOrgs.getValidIds().size() != orgIDs.size()) {
					String errorCode = "IAM-3056180";
					int validSize = validOrgs.getValidIds().size();
					int totalSize = orgIDs.size();
					orgIDs.removeAll(validOrgs.getValidIds());
					
					throw RoleManagerUtils.createValidationFailedException(
					        errorCode, new Object[] { totalSize - validSize, 
											totalSize, orgIDs });
				}
		    } catch (OrganizationManagerException e) {
				// An organisation lookup failure becomes IAM-3056179 with the original message.
				String errorCode = "IAM-3056179";
				throw RoleManagerUtils.createValidationFailedException(errorCode, new Object[] {e.getMessage()});
		    }
		}
		
		// The hook runs before the generic rule check, letting a subclass refuse rules for some
		// role types; the rule is then validated against the user attribute configuration.
		if (userMembershipRule != null) {
			validateRuleForStaticRole(roleType, roleKey, userMembershipRule);
       		Utils.validateSearchRule(userMembershipRule, CONFIG_USER); 
		}
		
	}
	
	/**
	 * Hook called for each resolved parent before validateParentRoleKey; the default accepts every
	 * parent.
	 */
	public void validateParentRoleNotDynamic(Role parentRole) {
		// Overridable; the default implementation allows any parent role.
	}

	/**
	 * This can be overridden by client, based on their implementation
	 * @param roleType
	 * @param entityId
	 */
	public void validateRuleForStaticRole(String roleType, String entityId, Object userMembershipRule) throws Exception {
		// no validation by default
	}	
	
	/**
	 * Hook for a custom validator to validate catalog attributes according to the role type.
	 * @param roleType
	 * @param roleKey
	 */
	public void valCatalogForDynamicRole(String roleType, String  roleKey){
		
	}
	
	/**
	 * This can used by custom validator for role according to role type from client.
	 */
	public void valStaticMembersForDynamicRole(String roleKey, String roleType, 
			Serializable roleMemberships){
		
	}
	
	/**
	 * Fills defaults and derived values into params in place after validation. A lookup failure
	 * for a non-null entityId skips all of it. Owner defaults to the logged-in user's key and
	 * category to getDefaultRoleCategory(). MLS values, namespace and unique name, multi-tenant
	 * name and catalog item follow in that order.
	 */
	public void preProcessAttributes(String operation, String entityId, 
				HashMap<String, Object> params) {
		final String METHOD_NAME = "preProcessAttributes";
		Entity role = null;
		if (entityId != null) {
	        try {
		    	role = m_entityManager.findEntity("Role", entityId);
	        } catch (Exception ex) {
	        	// role cannot be found; skip pre-processing
				return;
	        }
		}
		
		try {
		    // Default Role Owner and Category Attributes for custom Roles
		    // only if not provided
			String targetAttr = RoleManagerConstants.ROLE_OWNER_KEY;
			
			// The owner default applies on CREATE, or on MODIFY only when the owner key is present
			// but null or empty, so a modify that does not mention the owner never resets it.
			if (operation.equalsIgnoreCase("CREATE") || 
				(operation.equalsIgnoreCase("MODIFY")
					&& params.containsKey(targetAttr))) { 
				Object roleOwnerKey = params.get(targetAttr);
		        if (roleOwnerKey == null || roleOwnerKey.toString().isEmpty()) {
	                params.put(targetAttr, RoleManagerUtils.getLoggedUserKey());
		        }
		    }
		        
			targetAttr = RoleManagerConstants.ROLE_CATEGORY_KEY;
			Object roleCategoryKey = params.get(targetAttr);
			// Category defaults on the same terms, but only for null: a category given as empty
			// text is kept, unlike the owner, where empty text also counts as missing.
			if (roleCategoryKey == null &&
				(operation.equalsIgnoreCase("CREATE") || 
				(operation.equalsIgnoreCase("MODIFY")
					&& params.containsKey(targetAttr)))) {
		        roleCategoryKey = getDefaultRoleCategory();
	                 if(roleCategoryKey != null){
	                 	params.put(targetAttr, roleCategoryKey);
	                 }
			}
	        
		} catch (Exception e) {
    		// Failures here are reported as event-failed exceptions using errCode rather than as
    		// validation exceptions.
    		RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), 
        			METHOD_NAME, errCode, e);
			throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
    	}
		
       // Generic code for MLS attribute pre-processing
       preProcessMLSAttributes(operation, role, params);
       
       // Namespace processing precedes multi-tenant naming; both read the role name from params.
       if (mustPreProcessRoleNamespaceAttribute()) {
	       // pre-process the name and namespace to build roleNameUnique
	       preProcessRoleNamespaceAttribute(operation, role, params);
       }
       
       // MT: pre-process the name and tenant to build mt roleName
       if (Utils.isMTFriendly()) {
    	   preProcessMTRoleNameAttribute(operation, role, params);
       }
       
       Catalog catalogAttributes = 
    	   (Catalog) params.get("Catalog Attributes");
       
       // Catalog attributes pre-processing: populate the catalog item from the role data
	   if(!Utils.isLDAPDataProvider()) {
	 	   // Outside LDAP data-provider mode, a Role value object built from the id and the
	 	   // processed params is used to fill the catalog item, which replaces any supplied one in
	 	   // params.
	 	   Set<String> retAttrs = new HashSet<>();
		   retAttrs.add(RoleManagerConstants.RoleAttributeName.DESCRIPTION.getId());	
		   retAttrs.add(RoleManagerConstants.RoleAttributeName.DISPLAY_NAME.getId());
		   retAttrs.add(RoleManagerConstants.RoleAttributeName.NAME.getId());    	
		   retAttrs.add(RoleManagerConstants.RoleAttributeName.OWNER_KEY.getId());
		   Role roleVO = new Role(entityId, params);
		   catalogAttributes = RoleManagerUtils.populateCatalogItem(catalogAttributes, roleVO);
		   params.put("Catalog Attributes", catalogAttributes);
	   }
    }
    
    /**
     * On CREATE this first makes sure the display name has a base value. Then every MLS attribute
     * of the Role entity definition present in params is normalised through preProcessMLSAttribute
     * and removed from params when nothing is left; existingRole is null on CREATE.
     */
    public void preProcessMLSAttributes(String operation, Entity existingRole, HashMap<String, Object> params) {
    	
    	final String METHOD_NAME = "preProcessMLSAttributes";
    	
	    if (operation.equalsIgnoreCase("CREATE")) {
    		
    	    String targetAttr = RoleManagerConstants.ROLE_DISPLAY_NAME;
	    	Object roleDisplayName = params.get(targetAttr);
	    	
	    	boolean populateBaseValueWithRoleName = false;
	    	// Example on CREATE: a missing display name, or a map whose values are all empty such
	    	// as {"en": ""}, becomes {"base": roleName}.
	    	if (roleDisplayName == null) {
	    		populateBaseValueWithRoleName = true;
	    	} else if (roleDisplayName instanceof Map<?,?>) {
				HashMap<String, Object> map 
					= (HashMap<String, Object>) roleDisplayName;
				Set<String> keysToRemove = new HashSet<>();
				for (String key : map.keySet()) {
					Object val = map.get(key);
					if (RoleManagerUtils.isMLSValueNullOrEmpty(val)) {
						keysToRemove.add(key);
					}
				}
				for (String keyToRemove : keysToRemove) {
					map.remove(keyToRemove);
				}
				if (map.size() == 0) {
					populateBaseValueWithRoleName = true;
				}
	    	}
	    	if (populateBaseValueWithRoleName) {
				Object roleName = params.get(RoleManagerConstants.ROLE_NAME);
				Map<String, Object> roleDisplayNameParamMap = new HashMap<>();
				roleDisplayNameParamMap.put("base", roleName);
				params.put(targetAttr, roleDisplayNameParamMap);
	    	}
	    	roleDisplayName = params.get(targetAttr);
	    	// A map display name that kept some locale values but has no base gets base mapped to
	    	// null, so the base key is present after CREATE.
	    	if (roleDisplayName instanceof Map<?,?>) {
				HashMap<String, Object> map 
				= (HashMap<String, Object>) roleDisplayName;
			    if (!map.containsKey("base")) {
			        map.put("base", null); // add if base not provided
					params.put(targetAttr, map);
				}
	    	}
    	}

        // business rule for pre-processing MLS type attributes
        try {
	        EntityDefinition ed = 
	        m_entityManager.getEntityDefinition("Role");
	        oracle.iam.platform.entitymgr.vo.AttributeDefinition attrDef;
	        for (String attrName : ed.getAttributeDefinitions().keySet()) {
				if (params.containsKey(attrName)) {
					attrDef =  ed.getAttributeDefinition(attrName);
					
					Object value = params.get(attrName);
					if (attrDef.isMLS()) {
						Object existingValue = existingRole == null ? null 
								: existingRole.getAttribute(attrName);
						Map<String, Object> mlsMapLowerProcessed 
							= preProcessMLSAttribute(attrName, value, existingValue);
						// A null result means every value was empty, so the attribute is dropped
						// from params instead of being stored empty.
						if (mlsMapLowerProcessed == null) {
							params.remove(attrName);
						} else {
							params.put(attrName, mlsMapLowerProcessed);
						}
					}
				}
	        }
        } catch (Exception e) {
    		RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), 
        			METHOD_NAME, errCode, e);
			throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, 
					errCode);
    	}
        
    }
    
	
    /**
     * Normalises one multi-language value. A String becomes {"base": value}, or null when empty; a
     * Map is edited in place and returned, or null when it ends up with no keys; any other type,
     * null included, throws LocaleOperationException IAM-0079905.
     */
    private Map<String, Object> preProcessMLSAttribute(String attrName,   
    		Object newValue, Object existingValue) throws Exception {
    	final String METHOD_NAME = "preProcessMLSAttribute";
        Map<String, Object> mlsMap = null;
        if (newValue instanceof Map) {
                mlsMap = (HashMap<String,Object>)newValue;
                boolean hasBaseValue = false;
                Object baseValue = null;
                if (mlsMap.containsKey("base")) {
                	hasBaseValue = true;
                    baseValue = mlsMap.get("base");
                }
                
                // base is present but empty while other locales are given:
                // use the default language value, else the first non-empty one
                if (hasBaseValue && mlsMap.size() > 1 && 
					RoleManagerUtils.isMLSValueNullOrEmpty(baseValue)) {
                	
				    // When base is present but empty and other locales exist, the default
				    // language's value is used, else the first non-empty locale in map iteration
				    // order. Example: {"base": "", "fr": "Rôle"} with no default-language value
				    // gets base "Rôle". If every value is empty the base key is removed.
				    Object defaultValue = 
				    		mlsMap.get(LocaleUtil.getDefaultLanguage());
                    if (RoleManagerUtils.isMLSValueNullOrEmpty(defaultValue)) {
                    	// pick the first one that has a value
                        for (String localeCode : mlsMap.keySet()) {
						    if (localeCode.equals("base")) {
					            continue;
					        }
                            defaultValue = mlsMap.get(localeCode);
							if (!RoleManagerUtils.isMLSValueNullOrEmpty(defaultValue)) {
						        break;
						    }
                        }
                    }
				    if (!RoleManagerUtils.isMLSValueNullOrEmpty(defaultValue)) {
                        mlsMap.put("base", defaultValue);    
                    } else {
                    	// all values provided are empty
                    	mlsMap.remove("base");
                    }
                    
                }
                // remove an empty base value and set empty locale values to null
                Set<String> keysToRemove = new HashSet<>();
                // An empty base is then removed and an empty locale value set to null. Replacing
                // the value of an existing key while iterating keySet does not change the map's
                // structure, so the loop stays valid.
                for (String key : mlsMap.keySet()) {
                	Object val = mlsMap.get(key);
				    if (val != null && RoleManagerUtils.isMLSValueNullOrEmpty(val)) {
					    if (key.equals("base")) {
						    keysToRemove.add(key);
						} else {
							mlsMap.put(key, null);
					    }
					}
                }

                for (String keyToRemove : keysToRemove) {
					mlsMap.remove(keyToRemove);
				}
                 if (mlsMap.size() == 0) {
					mlsMap = null;
                }

			} else if (newValue instanceof String) {
				if (RoleManagerUtils.isMLSValueNullOrEmpty(newValue)) {
				    mlsMap = null;
				} else {
				    mlsMap = new HashMap<>(1);
				    mlsMap.put("base", newValue); // plain value becomes the base value
				}
			} else {
	        	LocaleOperationException loe = new LocaleOperationException(
	        			oracle.iam.platform.utils.resources.LRB.DEFAULT.getString("IAM-0079905"));
	        	loe.setErrorCode("IAM-0079905");
	        	throw loe;
			}

        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, 
        		"attrName = " + attrName + " was = " + newValue + ", now = " + mlsMap);
        return mlsMap;        
	}
    
    /**
     * On CREATE it stores the namespace from params and a unique name built from name, namespace
     * and, in multi-tenant mode, tenant. On MODIFY the stored namespace wins unless it is empty,
     * with null counted as empty, in which case the requested one is written. The unique name is
     * rebuilt from the new or old name and written only when it differs from the stored one.
     */
    public void preProcessRoleNamespaceAttribute(String operation, Entity role, HashMap<String, Object> params) {

        final String METHOD_NAME = "preProcessRoleNamespaceAttribute";

        try 
        {
	        if (operation.equalsIgnoreCase("CREATE")) {
	            Object namespace = RoleManagerUtils.getRoleNamespace(params);
	            String roleName = RoleManagerUtils.getRoleName(params);
	            String roleNameUnique = null;
	            if (Utils.isMTFriendly()) {
	            	String tenantName = RoleManagerUtils.getTenantName(params);
	                roleNameUnique = RoleManagerUtils.getRoleNameUnique(roleName, namespace, tenantName);
	            } else {
	                roleNameUnique = RoleManagerUtils.getRoleNameUnique(roleName, namespace);
	            }
	            
	            params.put(RoleManagerUtils.getRoleNamespaceAttribute(), namespace);
	            params.put(RoleManagerUtils.getRoleNameUniqueAttribute(), roleNameUnique);
	        } else if (operation.equalsIgnoreCase("MODIFY")) {
	        	String 
		            roleName = RoleManagerUtils.getRoleName(role), 
		            newRoleName = RoleManagerUtils.getRoleName(params);
	            // Without a rename the stored name is used, so the unique name is recomputed on
	            // every MODIFY, renamed or not.
	            if (newRoleName == null) {
	                newRoleName = roleName;
	            }
	            Object namespace = role.getAttribute(
	            		RoleManagerUtils.getRoleNamespaceAttribute());
	            if (namespace == null) {
	            	namespace = "";
	            }
	            Object newNamespace = RoleManagerUtils.getRoleNamespace(
							role, params);
	            
	            boolean changeNamespaceOnModify = false;
				if (changeNamespaceOnModify) {
	                if (namespace.equals("Default")) {
	                    newNamespace = namespace;
	                }
	    
	                if (!newNamespace.equals(namespace)) {
	                    params.put(RoleManagerUtils.getRoleNamespaceAttribute(), newNamespace);
	                }
				} else {
					// Example: a stored role with no namespace and a request for "EU" gets
					// namespace "EU" written; a role already in "HR" keeps "HR" whatever is asked.
					if (namespace.equals("")) {
						// existing role has no namespace, so set it
						params.put(RoleManagerUtils.getRoleNamespaceAttribute(), newNamespace);
					} else {
						newNamespace = namespace;
					}
				}
	                
			    String roleNameUnique = RoleManagerUtils.getRoleNameUnique(role);
			    String newRoleNameUnique = null;
			        
			    if (Utils.isMTFriendly()) {
			    	String tenantName = RoleManagerUtils.getTenantName(params);
		            newRoleNameUnique = RoleManagerUtils.getRoleNameUnique(newRoleName, newNamespace, tenantName);
		        } else {
		            newRoleNameUnique = RoleManagerUtils.getRoleNameUnique(newRoleName, newNamespace);
		        }
		        if (!newRoleNameUnique.equals(roleNameUnique)) {
		            params.put(RoleManagerUtils.getRoleNameUniqueAttribute(), newRoleNameUnique);
		        }
			}
	        
        } catch (Exception e) {
    		RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), 
        			METHOD_NAME, errCode, e);
			throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
    	}
    }
    
    /**
     * Builds the tenant-qualified name kept under the MT name attribute. On CREATE it takes the
     * supplied MT name if any, else the plain name, and stores generateName(tenant, name). On
     * MODIFY a supplied MT name is prefixed, or rebuilt when it already has the prefix; without
     * one the new plain name is prefixed. The result is written only when it differs from the
     * stored MT name.
     */
    public void preProcessMTRoleNameAttribute(String operation, Entity role, HashMap<String, Object> params) {
    	String
    		roleName, newRoleName, tenantName, newMTRoleName, mtRoleName; 
    	
    	if (operation.equalsIgnoreCase("CREATE")) {
    		 roleName = RoleManagerUtils.getRoleName(params);
    		 tenantName = RoleManagerUtils.getTenantName(params);
    		 mtRoleName = RoleManagerUtils.getMTRoleName(params);
    		 if (mtRoleName != null) {
    			 roleName = mtRoleName;
    		 }
    		 mtRoleName = Utils.generateName(tenantName, roleName);
    		 
    		 params.put(RoleManagerUtils.getMTRoleNameAttribute(), roleName);
    		 params.put(RoleManagerUtils.getMTRoleNameAttribute(), mtRoleName);
    	} else if (operation.equalsIgnoreCase("MODIFY")) {
    		tenantName = RoleManagerUtils.getTenantName(params);
    		mtRoleName = RoleManagerUtils.getMTRoleName(role);
    		roleName = RoleManagerUtils.getRoleName(role);
    		newMTRoleName = RoleManagerUtils.getMTRoleName(params);
    		newRoleName = RoleManagerUtils.getRoleName(params);
    		if (newMTRoleName != null) {
    			// A name already starting with the tenant name has that prefix stripped by
    			// generateNameWithoutPrefix and is rebuilt through generateName with false, so it
    			// is not prefixed twice.
    			if (newMTRoleName.startsWith(tenantName)) {
					newMTRoleName 
						= Utils.generateName(tenantName, Utils
							.generateNameWithoutPrefix(tenantName, newMTRoleName), false);

    			} else {
    				newMTRoleName = Utils.generateName(tenantName, newMTRoleName);
    			}
    			
	    	} else if (newRoleName != null) {
	    		newMTRoleName = Utils.generateName(tenantName, newRoleName);
	    	}
	    	if (newMTRoleName != null && !newMTRoleName.equals(mtRoleName)) {
	    			params.put(RoleManagerUtils.getMTRoleNameAttribute(), newMTRoleName);
	    	}
    	}
    }
    
    /**
     * Boxes the configured default category key as a Long for use as the category parameter value.
     */
    public Object getDefaultRoleCategory() {
    	return new Long(RoleManagerUtils.getDefaultRoleCategoryKey());
    }
	
    /** Overridable to determine whether the role namespace and unique
	 *  name attributes are pre-processed.
	 * @return
	 */
	public boolean mustPreProcessRoleNamespaceAttribute() {
		// Default true makes preProcessAttributes fill namespace and unique name; a subclass
		// returning false leaves them as supplied.
		return true;
	}
    
    /**
     * Overridable to validate and generate the role sub type;
     * returns null by default.
     * @param roleType
     * @param userMembershipRule
     * @param roleMemberships
     * @return
     */
    protected String validateAndGenerateSubType(String roleType, 
    		SearchRule userMembershipRule, Serializable roleMemberships, 
    		AbstractGenericOrchestration orchestration) {
    	// Returning null keeps roleType null, so the hooks in validateRoleAdditionalAttributes see
    	// no subtype unless a subclass generates one.
    	return null;
    }
    
}
