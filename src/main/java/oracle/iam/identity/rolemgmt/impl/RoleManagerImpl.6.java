package oracle.iam.identity.rolemgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.NoSuchRoleRelationshipException;
import oracle.iam.identity.exception.RoleMemberException;
import oracle.iam.identity.exception.RoleRelationshipLookupException;
import oracle.iam.identity.exception.RoleRelationshipRemoveException;
import oracle.iam.identity.exception.RoleRelationshipUpdateException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.identity.vo.Relationship;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.OIMEnv;

public class RoleManagerImpl extends RoleManagerCommon implements RoleManager, Serializable {
	
      
    protected String CLASS_NAME;
   
    
    /**{@inheritDoc}
     * Removes a role relation. 
     * @param roleParentKey the role parent unique identifier
     * @param roleChildKey the role child unique identifier
     *  
     * @return the relation operation result 
     * @throws ValidationFailedException in case of validation failure
     * @throws AccessDeniedException if the user make the request does not have permission
     * to remove the role relation
     * @throws RoleRelationshipRemoveException if the removal operation failed
     * @see Role
     */
    @Override
    public RoleManagerResult removeRoleRelationship(String roleParentKey, String roleChildKey) 
    throws ValidationFailedException, AccessDeniedException, RoleRelationshipRemoveException {
    	final String METHOD_NAME = "removeRoleRelationship";   
    	final String OPERATION = "DELETE";
        
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { roleParentKey, roleChildKey });
        
		// Existence is checked before access, so a missing parent is reported as a validation
		// failure rather than an access denial. Only NoSuchRoleException becomes
		// ValidationFailedException; any other lookup failure becomes
		// RoleRelationshipRemoveException.
		try {
			// throws an exception when the role is not found
			Utils.getEntityId("Role", roleParentKey, false);
		} catch (NoSuchRoleException e) {
			throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
		} catch (Exception e) {
			throw new RoleRelationshipRemoveException(e.getMessage(), e);
		}
		
		// The same existence check runs for the child. A missing child is likewise a validation
		// failure, not a remove failure.
		try {
			// throws an exception when the role is not found
			Utils.getEntityId("Role", roleChildKey, false);
		} catch (NoSuchRoleException e) {
			throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
		} catch (Exception e) {
			throw new RoleRelationshipRemoveException(e.getMessage(), e);
		}
		
		// verify the caller may change the hierarchy of both roles
		hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.CHANGE_HIERARCHY);
		hasAccess(roleChildKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.CHANGE_HIERARCHY);
		        
		Orchestration	orch		= RoleManagerUtils.getRoleRelationshipOrchestration(roleParentKey, roleChildKey, OPERATION, true);
		RoleManagerResult 		result 		= null;
        OrchestrationResult	orchResult	= null;
		
		try {
            orchResult = m_orchEngine.orchestrate(orch);
            RoleManagerUtils.logger(java.util.logging.Level.INFO, CLASS_NAME, METHOD_NAME, 
        	RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), 
        	new Object[] {OPERATION, orchResult.getResult()});
        } catch (oracle.iam.platform.kernel.ValidationFailedException e) {
            RoleManagerUtils.logger(java.util.logging.Level.SEVERE, CLASS_NAME, METHOD_NAME, 
            		RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);
            ValidationFailedException exception = new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
            exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
            throw exception;
        } catch (Exception e) {
            RoleManagerUtils.logger(java.util.logging.Level.SEVERE, CLASS_NAME, METHOD_NAME, 
            		RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleRelationshipRemoveException(e.getMessage(), e);
        }
		// check if the orchestration has failed
		RoleRelationshipRemoveException rrre = (RoleRelationshipRemoveException)checkOrchResult(orchResult, METHOD_NAME, new RoleRelationshipRemoveException());
		if (rrre != null) {
			throw rrre;
		}
				
		// process the orchResult
		result = getRoleManagerResult(orchResult);
		
		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
        
		return result;
    }   
    
    /**{@inheritDoc}
     * Retrieves the details of a relationship between parent and child role, 
     * identified by roleParentKey and roleChildKey. 
     *
     * @param roleParentKey the role parent identifier
     * @param roleChildKey the role child identifier
     * @param retAttrs - a set containing names of attribute to retrieve. If it is null
     * or empty the default relation attributes will be retrieved  
     * @return a Relationship containing the role relationship details
     * 
     * @throws AccessDeniedException in the case of the use making the request does not have permission
     * to view the relation
     * @throws NoSuchRoleRelationshipException in the case role relationship is not found
     * @throws RoleRelationshipLookupException in the case the relation attributes can not be resolved
     * @see oracle.iam.identity.vo.Relationship
     */
    @Override
    public Relationship getRoleRelationshipDetails(String roleParentKey, String roleChildKey, Set<String> retAttrs) 
    throws AccessDeniedException, NoSuchRoleRelationshipException, RoleRelationshipLookupException{        
    	final String METHOD_NAME = "getRoleRelationshipDetails";  
    	final String ENTITY = "RoleRole";
    	
    	RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] {roleParentKey, roleChildKey});
    	
    	// A null or empty attribute set is replaced by the default relationship attributes for
    	// "RoleRole". If no defaults can be resolved, the call fails with a lookup exception
    	// before any access check.
    	if (retAttrs == null || retAttrs.size() == 0) {
    		retAttrs = RoleManagerUtils.getRelationAttributes(ENTITY); 
    		
    		if (retAttrs == null) {
    			String message = LRB.DEFAULT.getString(
						RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
    			RoleRelationshipLookupException rrle = new RoleRelationshipLookupException(message);
    			rrle.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
    			throw rrle;
    		}
    	}
        
		// verify role parent accessibility
    	hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
		
    	Relationship roleRelationship = null;
    	
    	// Every failure while reading the relationship is reported as
    	// NoSuchRoleRelationshipException. isRoleParent relies on this to turn any read failure
    	// into false.
    	try {
    		roleRelationship = RoleManagerUtils.getRoleRelationshipRelation(roleParentKey, roleChildKey, retAttrs);
    	} catch (Exception e) {
    		throw new NoSuchRoleRelationshipException(e);
    	}
        
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, roleRelationship);
        
        return roleRelationship;
    }       

    
    /**{@inheritDoc}
     * Updates a role relationship. Unsupported with an LDAP data provider.
     */
    @Override
    public RoleManagerResult updateRoleRelationship(String roleParentKey, String roleChildKey, Map<String, Object> args) 
    throws ValidationFailedException, AccessDeniedException, RoleRelationshipUpdateException, NoSuchRoleRelationshipException {
	// The data-provider check comes first, so an LDAP-backed setup fails before logging,
	// validation or access checks. The exception carries an empty message.
	if(OIMEnv.isLDAPDataProvider()) {
		throw new UnsupportedOperationException("");	
	}
    	final String METHOD_NAME = "updateRoleRelationship";   
      final String OPERATION = "MODIFY";
        
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
        
        // Unlike the remove path, any failure to find either role is reported as
        // NoSuchRoleRelationshipException, including a plain missing role.
        try {
    		// throws an exception when the role is not found
    		Utils.getEntityId("Role", roleParentKey, false);
    	} catch (Exception e) {
    		throw new NoSuchRoleRelationshipException(e.getMessage(), e);
    	}
        
        try {
    		// throws an exception when the role is not found
    		Utils.getEntityId("Role", roleChildKey, false);
    	} catch (Exception e) {
    		throw new NoSuchRoleRelationshipException(e.getMessage(), e);
    	}
        
        // verify the caller may change the hierarchy of both roles
		hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.CHANGE_HIERARCHY);
		hasAccess(roleChildKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.CHANGE_HIERARCHY);
        
       	Orchestration orch	= RoleManagerUtils.getRoleRelationshipOrchestration(
       				roleParentKey, roleChildKey, OPERATION, true);
        
        // The caller's args travel as orchestration parameters; the relationship attributes to
        // change come only from this map.
        RoleManagerUtils.addParameters(orch, args);
        
        RoleManagerResult result = null;
        OrchestrationResult	orchResult = null;
        try {
            orchResult = m_orchEngine.orchestrate(orch);
            RoleManagerUtils.logger(java.util.logging.Level.INFO, CLASS_NAME, METHOD_NAME, 
                    RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), 
                    new Object[] {OPERATION, orchResult.getResult()});
            
        } catch (oracle.iam.platform.kernel.ValidationFailedException e) {
        	RoleManagerUtils.logger(java.util.logging.Level.SEVERE, CLASS_NAME, METHOD_NAME,
                RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);
        	
        	// A validation failure in the orchestration is also reported here as
        	// NoSuchRoleRelationshipException, not as ValidationFailedException.
        	throw new NoSuchRoleRelationshipException(e.getMessage(), e);
        	
        } catch (Exception e) {
            RoleManagerUtils.logger(java.util.logging.Level.SEVERE, CLASS_NAME, METHOD_NAME, 
            		RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleRelationshipUpdateException(e.getMessage(), e);
        }
        
        // check if the orchestration has failed
		RoleRelationshipUpdateException rrue = (RoleRelationshipUpdateException)
							checkOrchResult(orchResult, METHOD_NAME, new RoleRelationshipUpdateException());
		if (rrue != null) {
			throw rrue;
		}
		
		// process the orchResult
		result = getRoleManagerResult(orchResult);
		
		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
        
		return result;
        
    }

    /**{@inheritDoc}
     * Retrieves the roles children of the given parent role using either a direct or indirect search. 
     * The operation return all the role attrirbutes 
     * @param roleParentKey the role parent unique identifier
     * @param directAndIndirect boolean indicating direction of role relationship: if true the 
     * relation direct and indirect, otherwise the relation is only direct
     *  
     * @return a list with the role children
     * @throws AccessDeniedException if the user make the request does not have permission
     * 	to make the given operation
     * @throws RoleMemberException if the role parent is not found or the operation thrown an exeption
     * 
     * @see Role
     */
    @Override
    public List<Role> getRoleChildren(String roleParentKey, boolean directAndIndirect) 
    throws AccessDeniedException, RoleMemberException {        
        final String METHOD_NAME = "getRoleChildren";        
        
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, roleParentKey);
                
        try {
    		// throws an exception when the role is not found
    		Utils.getEntityId("Role", roleParentKey, false);
    	} catch (Exception e) {
    		throw new RoleMemberException(e.getMessage(), e);
    	}
		
		// verify role parent accessibility
		hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
		
        List<Role> roles = new ArrayList<Role>();
        
        try {
            Entity parentRole = m_entityManager.findEntity("Role", roleParentKey);
            // Children are always returned with the full default role attribute set; this overload
            // takes no attribute list.
            Set<String> retAttrs = RoleManagerUtils.getEntityAttributes("Role");
            
            if (retAttrs == null) {
    			String message = LRB.DEFAULT.getString(
    					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
    			RoleMemberException rme = new RoleMemberException(message);
    			rme.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
    			throw rme;
    		}
            
            List<Entity> childrenRoles =  RoleManagerUtils.getRoleChildren(parentRole, m_entityManager, directAndIndirect);

            roles = getRoles(childrenRoles, retAttrs);
            
        } catch (RoleMemberException ex) {
			throw ex;

		} catch (Exception e) {
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
            throw new RoleMemberException(e);
        }
        
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, roles.size());
        
        return roles;
    }
    
    /**{@inheritDoc}
     * Retrieves the direct roles - only children - of the given parent role.
     *  
     * @param roleParentKey the role parent unique identifier
     * @param retAttrs a set with the attributes to return or null
     * if all attributes will be returned
     * @param configParams a map of configuration to apply
     * @return a list with the role children
     * 
     * @throws AccessDeniedException if the user make the request does not have permission
     * 	to make the given operation
     * @throws RoleMemberException if the role parent is not found or the operation thrown an exeption
     * @see Role
     */
    @Override
    public List<Role> getDirectRoleChildren(String roleParentKey, Set<String> retAttrs, 
    Map<String, Object> configParams) throws AccessDeniedException, RoleMemberException {
        final String METHOD_NAME = "getDirectRoleChildren";
        
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] {roleParentKey, retAttrs, configParams});        
        
        try {
    		// throws an exception when the role is not found
    		Utils.getEntityId("Role", roleParentKey, false);
    	} catch (Exception e) {
    		throw new RoleMemberException(e.getMessage(), e);
    	}
		
		// verify role parent accessibility
        hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
        
        List<Role> roles = new ArrayList<Role>();
        
        try {
            Entity parentRole = m_entityManager.findEntity("Role", roleParentKey);
            
            // A null or empty attribute set means all default role attributes.
            if (retAttrs == null || retAttrs.size() == 0) {
        		retAttrs = RoleManagerUtils.getEntityAttributes("Role");
    		}
            
            if (retAttrs == null) {
    			String message = LRB.DEFAULT.getString(
    					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
    			RoleMemberException rme = new RoleMemberException(message);
    			rme.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
    			throw rme;
    		}
            
            List<Entity> childrenRoles =  
            	RoleManagerUtils.getDirectRoleChildren(parentRole, m_entityManager, configParams);
            
            roles = getRoles(childrenRoles, retAttrs);
            
        } catch (RoleMemberException ex) {
			throw ex;
			
		} catch (Exception e) {
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
            throw new RoleMemberException(e);
        }

        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, roles.size());
        
        return roles;
    }    
    
    /**
     * Check if a role is a parent
     * 
     * @param roleParentKey - the parent role key
     * @param roleChildKey - the child role key
     * 
     * @return <code>true</code> if roleParentKey is a parent of roleChildKey, <code>false</code> otherwise
     * 
     * @throws AccessDeniedException if the user making the request does not have permission
     * 	to make the given operation
     * @throws RoleMemberException in case of operation failure
     */
    @SuppressWarnings("unused")
	private boolean isRoleParent(String roleParentKey, String roleChildKey) 
    throws AccessDeniedException, RoleMemberException {
        final String METHOD_NAME = "isRoleParent";
        
        // Null keys give false without any lookup or access check.
        if (roleParentKey == null || roleChildKey == null) {
			return false;
		}
        
        try {
        	
        	// Passing null makes the lookup use the default relationship attributes.
        	getRoleRelationshipDetails(roleParentKey, roleChildKey, null);
            return true;
            
        } catch (NoSuchRoleRelationshipException e) {
        	return false;
        } catch (AccessDeniedException e) {
        	throw e;
        } catch (Exception e) {
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
            throw new RoleMemberException(e);
        }
    }
    
    /**
     * Check if a role is a direct or indirect parent
     * 
     * @param roleParentKey - the parent role key
     * @param roleChildKey - the child role key
     * 
     * @return <code>true</code> if roleParentKey is a parent of roleChildKey, <code>false</code> otherwise
     * 
     * @throws AccessDeniedException if the user making the request does not have permission
     * 	to make the given operation
     * @throws RoleMemberException in case of operation failure
     */
    @SuppressWarnings("unused")
	private boolean isAllRoleParent(String roleParentKey, String roleChildKey) 
    throws AccessDeniedException, RoleMemberException {
        
        if (roleParentKey == null || roleChildKey == null) {
			return false;
		}
        
        // This applies the child's VIEW_SEARCH access check and the full parent traversal. It
        // fails with RoleMemberException if the child does not exist.
        List<Role> parentRoles = getRoleParents(roleChildKey, true);
        
        for (Identity parentRole : parentRoles) {
			// Matches by entity id only; the first match ends the scan.
			if (parentRole.getEntityId().equals(roleParentKey)) {
				return true;
			}
		}
        
        return false;
    }
    
    /**{@inheritDoc}
     * Retrieves the roles parent of the given child role using either a direct or indirect search. 
     * The operation return all the role attributes 
     *  
     * @param roleChildKey the role child unique identifier
     * @param directAndIndirect boolean indicating direction of role relationship: if true the 
     * relation direct and indirect, otherwise the relation is only direct
     * 
     * @return a list with the role parents
     * 
     * @throws RoleMemberException
     * @throws AccessDeniedException
     * @see Role
     */
    @Override
    public List<Role> getRoleParents(String roleChildKey, boolean directAndIndirect) 
    throws AccessDeniedException, RoleMemberException {
        final String METHOD_NAME = "getRoleParents";        
        
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] {roleChildKey, directAndIndirect});
        
        try {
    		// throws an exception when the role is not found
    		Utils.getEntityId("Role", roleChildKey, false);
    	} catch (Exception e) {
    		throw new RoleMemberException(e.getMessage(), e);
    	}
		
		// verify role child accessibility
		hasAccess(roleChildKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
		
        List<Role> parentRoles = new ArrayList<Role>();
        
        try {
            Entity childRole = m_entityManager.findEntity("Role", roleChildKey);
            Set<String> retAttrs = RoleManagerUtils.getEntityAttributes("Role");
            
            if (retAttrs == null) {
    			String message = LRB.DEFAULT.getString(
    					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
    			RoleMemberException rme = new RoleMemberException(message);
    			rme.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
    			throw rme;
    		}
            
            List<Entity> parentEntityRoles = RoleManagerUtils.getRoleParents(childRole, m_entityManager, directAndIndirect);
            
            parentRoles = getRoles(parentEntityRoles, retAttrs);
        } catch (RoleMemberException ex) {
			throw ex;
			
		} catch (Exception e) {
			
			RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
			throw new RoleMemberException(e);
		}
        
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, parentRoles.size());
        
        return parentRoles;
    }
    
    /**{@inheritDoc}
     * Retrieves the direct roles - only parents - of the given child role.
     *  
     * @param roleChildKey the role child unique identifier
     * @param retAttrs a set with the attributes to return or null
     * if all attributes will be returned
     * @param configParams a map of configuration to apply
     * @return a list with the role parents
     * 
     * @throws RoleMemberException there has been a problem when getting the requested data
     * @see Role
     */
    @Override
    public List<Role> getDirectRoleParents(String roleChildKey, Set<String> retAttrs, 
    Map<String, Object> configParams) throws AccessDeniedException, RoleMemberException {
    	// Without an operation context, the access check gets null for it.
    	return getDirectRoleParents(roleChildKey,retAttrs,configParams,null) ;
    }
    
	@Override
	public List<Role> getDirectRoleParents(String roleChildKey, Set<String> retAttrs, 
	    Map<String, Object> configParams , OperationContext opContext ) throws AccessDeniedException, RoleMemberException {
		
	    final String METHOD_NAME = "getDirectRoleParents";   
	    
	    RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] {roleChildKey, retAttrs, configParams});
	    
	    try {
	        // throws an exception when the role is not found
	        Utils.getEntityId("Role", roleChildKey, false);
	    } catch (Exception e) {
	        throw new RoleMemberException(e.getMessage(), e);
	    }
	    
	    // Search attributes and config params are validated before the access check. Validation
	    // sees the caller's retAttrs as given, before defaults are filled in below.
	    try {
	        RoleManagerUtils.validateSearchAttributes(null, retAttrs, configParams,
	                "Role", true, "RoleRole");
	        
	    } catch (Exception e) {
	        // Any validation failure becomes RoleMemberException with the validation error code
	        // and the child key as its only error data.
	        String errorCode = RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId();
	        RoleManagerUtils.logger(java.util.logging.Level.SEVERE, CLASS_NAME, METHOD_NAME, errorCode, e);
	        
	        String message = LRB.DEFAULT.getString(errorCode);
	        
	        Serializable[] errorData = new String[]{roleChildKey};
	        RoleMemberException rme = new RoleMemberException(e);
	        rme.setErrorCode(errorCode);
	        rme.setErrorData(errorData);
	        rme.setErrorMessage(message);
	        
	        throw rme;
	    }
	    
	    // verify role child accessibility
	    hasAccess(roleChildKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH , opContext);
	    
	    List<Role> parentRoles = new ArrayList<Role>();
	    
	    try {
	        Entity childRole = m_entityManager.findEntity("Role", roleChildKey);
	        
	        // Defaults are substituted only after validation, so an empty set passes validation
	        // unchanged and then means all role attributes.
	        if (retAttrs == null || retAttrs.size() == 0) {
	            retAttrs = RoleManagerUtils.getEntityAttributes("Role");
	        }
	        
	        if (retAttrs == null) {
	            String message = LRB.DEFAULT.getString(
	                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
	            RoleMemberException rme = new RoleMemberException(message);
	            rme.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
	            throw rme;
	        }
	        
	        List<Entity> parentEntityRoles =
	                RoleManagerUtils.getDirectRoleParents(childRole, m_entityManager, configParams);
			
	        parentRoles = getRoles(parentEntityRoles, retAttrs);
	    } catch (RoleMemberException rme) {
	        throw rme;
	    } catch (Exception e) {
	        RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
	        throw new RoleMemberException(e);
	    }
	    
	    RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, parentRoles.size());
	    
	    return parentRoles;
	}
    
    /**
     * Builds one Role per entity in input order, reading retAttrs from each. roleEntities must not
     * be null, and an empty list yields an empty result. The list always holds Role objects,
     * whatever T the caller names; callers here assign it to List<Role>.
     */
    @SuppressWarnings("unchecked")
	private <T extends Identity> List<T> getRoles(List<Entity> roleEntities, Set<String> retAttrs) throws Exception {
    	
    	// startTime stays -1 unless perf debugging is on; it is read only under the same flag.
    	long startTime = -1;        
        if (RoleManagerUtils.isDebugPerf()) {
            startTime = RoleManagerUtils.startTime();
        }
		
		List<Role> roles = new ArrayList<Role>();
		
		for (Entity entity : roleEntities) {
		    String roleKey = entity.getID();
		    Role role = RoleManagerUtils.getRole(roleKey, entity, retAttrs);
		    
		    roles.add(role);
		}
		
		// Perf timing is printed to standard output, not to the logger, and only when perf
		// debugging is enabled.
		if (RoleManagerUtils.isDebugPerf()) {
            long endTime = RoleManagerUtils.elapsedTime(startTime);
            
            StringBuffer str = new StringBuffer();
            str.append("RM_DEBUG_PERF - ").append(RoleManagerUtils.timestamp());
            str.append(" - getRoles ");
            str.append(" - return ").append(roles.size()).append(" - time = ").append(endTime);
            
            System.out.println(str.toString());
        }
		
		// The double cast drops the element type so a List<Role> can be returned as List<T>.
		return (List<T>) (List) roles;
    }
    
    /**
     * Generate the result from the orchestration, marking the given keys that
     * did not succeed as failed
     * 
     * @param orchResult
     * @param keys
     * @return
     */
    @SuppressWarnings("unchecked")
    private RoleManagerResult getRoleManagerResult(	OrchestrationResult orchResult, List<String> keys) {
    	final String METHOD_NAME = "getRoleManagerResult";
    	
		RoleManagerResult result = getRoleManagerResult(orchResult);
		
		List<String> succeededKeys = new ArrayList<String>();
        
		// Succeeded keys come from the action result only when it is a List. Any other value, or
		// null, leaves succeededKeys empty, so every key is marked failed.
		Object actionResult =  m_orchEngine.getActionResult(orchResult.getProcessId()); 
        if( actionResult != null && ( actionResult instanceof List)) {
              succeededKeys = (List<String>) actionResult;     
              // set the succeeded results
              result.setSucceededResults(new HashSet<String>(succeededKeys));
        }
        
        String errorMessage = LRB.DEFAULT.getString(
				RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
		
		// Failed process ids are only logged with their failure reasons. They do not decide which
		// keys fail; only the succeeded list does.
		List<Long> failedList = orchResult.getFailedProcesses();
		
		if (failedList != null) {
			RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "orchestration - failedList = " + failedList);
			
			for (Long failedProcessId : failedList) {
				
				Throwable e = m_orchEngine.getFailureReason(failedProcessId);
				debugEx(METHOD_NAME, e);
			}
		}
        
		// Sizes are compared, not contents. Equal counts mean no failed keys, and the result keeps
		// only the succeeded set.
		if (keys.size() == succeededKeys.size()) {
			return result;
		}
		
		// calculate the failed keys and populate the partial results
		String[] failedKeys = new String[keys.size() - succeededKeys.size()];
		
		int counter = 0;
		for (String key : keys) {
			
			if (!succeededKeys.contains(key)) {
				failedKeys[counter] = key;
				counter++;
			}
		}
		
		// Every failed key gets the same generic operation-failure message.
		setFailedResults(result, failedKeys, errorMessage);
		
		return result;
    }
}
