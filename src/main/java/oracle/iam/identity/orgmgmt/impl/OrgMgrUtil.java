/*
 * Provides static helpers for organization management: listing and clearing the entity
 * publications and admin role memberships scoped to an organization, building and widening user
 * membership search rules, checking organizations and then revoking, enabling or disabling their
 * resources, reading resource and administrator result sets into maps, finding organizations
 * through the entity manager, and editing organization-user and organization-role relations. Two
 * service references, the entity manager and the internal organization manager, are fetched once
 * when the class loads and are shared by all methods that use the static fields. Failures from the
 * underlying APIs are logged and rethrown as organization-manager exceptions carrying error codes
 * and error data. The relation helpers turn sets or single keys into parallel, equal-length lists
 * of organization keys and entity keys, then pass them to one method that deletes relations before
 * it adds them.
 */
package oracle.iam.identity.orgmgmt.impl;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcBulkException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Exceptions.tcObjectNotFoundException;
import Thor.API.Exceptions.tcOrganizationNotFoundException;
import Thor.API.Operations.tcObjectOperationsIntf;
import Thor.API.Operations.tcOrganizationOperationsIntf;
import Thor.API.Operations.tcProvisioningOperationsIntf;
import Thor.API.tcResultSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.NoSuchOrganizationException;
import oracle.iam.identity.exception.NoSuchResourceException;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.exception.ResourceStatusChangeException;
import oracle.iam.identity.exception.SearchKeyNotUniqueException;
import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.vo.OrgUserRelationship;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AdminRoleServiceInternal;
import oracle.iam.platform.authopss.api.EntityPublicationServiceInternal;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.util.AuthorizationServiceUtil;
import oracle.iam.platform.authopss.util.EntityResolverUtil;
import oracle.iam.platform.authopss.vo.AdminRoleMembership;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platform.utils.entityresolver.IExternalEntity;
import oracle.iam.platform.utils.entityresolver.IExternalEntityResolver;

import org.opends.sdk.DN;
import org.opends.sdk.LocalizedIllegalArgumentException;

public class OrgMgrUtil {
	
	/**
	 * Entity manager fetched in the static initializer and used by the relation, member lookup,
	 * criteria and mapping helpers; findEntity and findEntities fetch their own local copy
	 * instead.
	 */
	private static EntityManager entityMgr = null;
	
	/**
	 * Internal organization manager, also fetched at class load, used for organization details,
	 * membership rules, member lists and the password policy flag.
	 */
	private static OrganizationManagerInternal orgManager = null;
    
    /**
     * Translates the column names of the organization administrators result set into the map keys
     * that getAdministrativeGroups returns; a column with no entry, or mapped to an empty string,
     * is left out of the result.
     */
    private static HashMap<String,String> m_groupMap = new HashMap<String, String>();
    
    static {
        m_groupMap.put("Groups.Key", "groupkey");
        m_groupMap.put("Organizations-Groups.Update Date","groupupdateaccess");
        m_groupMap.put("Organizations-Groups.Write Access", "groupwriteaccess");
        m_groupMap.put("Organizations-Groups.Delete Permission", "groupdeleteaccess");
        // The empty value drops this column from each group map, because getAdministrativeGroups
        // skips empty names as well as missing ones.
        m_groupMap.put("Organizations.Key", "");
        m_groupMap.put("Groups.Group Name", "groupname");
        m_groupMap.put("Organizations-Groups.Row Version", "");
        
        // These lookups run once, when the class is first loaded, so the platform services must be
        // available by then or class loading fails.
        entityMgr = Platform.getService(EntityManager.class);
        orgManager = Platform.getService(OrganizationManagerInternal.class);
    }
        
    
    /**
     * Looks up the localized text for errCode, with errData as the message arguments when given,
     * and then lets UserManagerUtils.getErrorMessage build the final message from that text, the
     * code and the data.
     */
    public static String buildExceptionMessage(String errCode, Object[] errData) {
        String message;
        if (errData != null) {
            message = oracle.iam.identity.resources.LRB.DEFAULT.getString(errCode,errData);
        } else {
            message = oracle.iam.identity.resources.LRB.DEFAULT.getString(errCode);
        }
        message = UserManagerUtils.getErrorMessage(message, errCode, errData);
        return message;
    }
    
    
    /**
     * Returns the publications scoped to orgId whose published entity has no more than one
     * publication in total. These are the roles, application instances, entitlements and admin
     * roles that would be left with no publication if this organization's publications were
     * removed.
     */
    public static List<EntityPublication> getOrphanablePublishedEntities(String orgId) {
    	List<EntityPublication> result = new ArrayList<EntityPublication>();
    	
    	EntityPublicationServiceInternal eps = Platform.
													getService(EntityPublicationServiceInternal.class);
    	List<EntityPublication> pubs = eps.listEntityPublicationInScope(PolicyConstants.Resources.ROLE, 
																		null, orgId, false, null);
    	List<EntityPublication> arpubs = eps.listEntityPublicationInScope(PolicyConstants.Resources.ADMIN_ROLES, 
				 														  null, orgId, false, null);    	
    	List<EntityPublication> appPubs = eps.listEntityPublicationInScope(PolicyConstants.Resources.APPLICATION_INSTANCE, 
																		  null, orgId, false, null);
    	List<EntityPublication> entPubs = eps.listEntityPublicationInScope(PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT, 
																		  null, orgId, false, null);
		// The roles list returned by the service is extended in place, so the result keeps this
		// order: roles, then application instances, entitlements and admin roles.
		pubs.addAll(appPubs);
		pubs.addAll(entPubs);
		pubs.addAll(arpubs);		
    	for(EntityPublication pub : pubs) {
    		List<EntityPublication> epList = eps.listEntityPublications(pub.getEntityTypeAsEnum(), pub.getEntityId() , null);
    		// A count above one means the entity is still published somewhere else. A count of
    		// zero or one keeps the publication in the result.
    		if ( epList.size() > 1 ) {
    			continue;
    		} else {
    			result.add(pub);
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Collects the publications of the same four resource types scoped to orgId and removes them
     * in a single service call, returning the service's own boolean result.
     */
    public static boolean removeEntityPublicationsForOrg(String orgId) {
    	EntityPublicationServiceInternal eps = Platform.
															getService(EntityPublicationServiceInternal.class);
    	List<EntityPublication> pubs = eps.listEntityPublicationInScope(PolicyConstants.Resources.ROLE, 
    																	null, orgId, false, null);
    	List<EntityPublication> appPubs = eps.listEntityPublicationInScope(PolicyConstants.Resources.APPLICATION_INSTANCE, 
																		  null, orgId, false, null);
    	List<EntityPublication> arPubs = eps.listEntityPublicationInScope(PolicyConstants.Resources.ADMIN_ROLES, 
																		  null, orgId, false, null);
    	List<EntityPublication> entPubs = eps.listEntityPublicationInScope(PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT, 
																		  null, orgId, false, null);
		pubs.addAll(appPubs);
		pubs.addAll(entPubs);
		pubs.addAll(arPubs);
    	boolean result = eps.removeEntityPublications(pubs);
    	
    	return result;
    }
    
    /**
     * Removes each admin role membership scoped to orgId, one call per membership, and then
     * removes the organization from admin role rule scopes through AuthorizationServiceUtil.
     */
    public static void removeAdminRoleMembershipsForOrg(String orgId) {
    	AdminRoleServiceInternal adminRoleService = Platform.
    															getService(AdminRoleServiceInternal.class);
    	List<AdminRoleMembership> memberships = adminRoleService.listMembershipsInScope(orgId, null, false, null);
    	for(AdminRoleMembership membership : memberships) {
    		adminRoleService.removeAdminRoleMembership(membership);
    	}
    	
    	// Runs only after every membership has been removed without an exception, because any
    	// failure in the loop leaves the method before this line.
    	AuthorizationServiceUtil.removeAdminRoleRuleScope(orgId);
    }
    
    /**
     * Builds a readable summary of the entities behind the given publications, used where a
     * message has to name them. Roles are read through the role manager, while application
     * instances and entitlements are resolved through external entity resolvers. Each type
     * collects into its own buffer and the buffers are joined at the end.
     */
    public static String formatEntityPublicationList(List<EntityPublication> epList) throws Exception {
    	StringBuilder roleSB = new StringBuilder();
    	StringBuilder appSB = new StringBuilder();
    	StringBuilder resSB = new StringBuilder();
    	
    	RoleManagerInternal roleManager = Platform.getService(RoleManagerInternal.class);
    	
    	for(EntityPublication ep : epList) {
    		String entityId = ep.getEntityId();
    		String name = null;
    		PolicyConstants.Resources resourceType = ep.getEntityTypeAsEnum();
    		// Only these three types add text. Any other type, admin roles included, falls out of
    		// the switch and is left out of the summary.
    		switch(resourceType) {
    		case APPLICATION_INSTANCE:
    			IExternalEntityResolver resolver = EntityResolverUtil.getAppInstanceResolver();
    			IExternalEntity entity = resolver.getExternalEntity(entityId);
    			// An entity that the resolver cannot find yields null and is skipped, so it
    			// neither adds a name nor adds the section header.
    			if ( entity != null ) {
    				name = entity.resolve(IExternalEntity.Attribute.APP_INSTANCE_NAME);
    				// The first name of each type writes the section header, and later names are
    				// separated by a comma and a space.
    				if ( appSB.length() > 0 ) {
    					appSB.append(", ");
    				} else {
    					appSB.append(" Application Instances: ");
    				}
    				appSB.append(name);
    			}
    			break;
    		case IT_RESOURCE_ENTITLEMENT:
    			resolver = EntityResolverUtil.getEntitlementResolver();
    			entity = resolver.getExternalEntity(entityId);
    			if ( entity != null ) {
    				name = entity.resolve(IExternalEntity.Attribute.ENTITLEMENT_NAME);
    				if ( resSB.length() > 0 ) {
    					resSB.append(", ");
    				} else {
    					resSB.append(" Entitlements: ");
    				}
    				resSB.append(name);
    			}
    			break;
    		case ROLE:
    			Set<String> retAttrs = new HashSet<String>();
    			retAttrs.add(RoleManagerConstants.ROLE_DISPLAY_NAME);
    			Role role = roleManager.getDetails(entityId, retAttrs);
    			if ( role != null ) {
    				name = role.getDisplayName();
    				
    				// clean up display name
    				name = cleanUpRoleDisplayName(name);
    				
    				if ( roleSB.length() > 0 ) {
    					roleSB.append(", ");
    				} else {
    					roleSB.append(" Roles: ");
    				}
    				roleSB.append(name);
    			}
    			break;
    		}
    	}
    	
    	// Sections always come out as roles, then entitlements, then application instances,
    	// whatever the input order. For example, roles R1 and R2 plus application instance A1 give
    	// " Roles: R1, R2 Application Instances: A1", with a leading space. An empty or fully
    	// unresolvable list gives an empty string.
    	roleSB.append(resSB.toString()).append(appSB.toString());
    	return roleSB.toString();
    }
    
    /**
     * Strips the "{base=" prefix and the final character from a display name that starts with that
     * prefix. Any other name, including null, is returned unchanged.
     */
    public static String cleanUpRoleDisplayName( String name) {
    	String confusingPart = "{base=";
    	if ( name != null && name.startsWith(confusingPart) ) {
    		StringBuilder sb = new StringBuilder();
    		char[] chArray = name.toCharArray();
    		int confusingPartLength = confusingPart.length();
    		// Copies everything after the prefix except the last character. For "{base=Admins}"
    		// (13 characters) it copies 13 - (6 + 1) = 6 characters starting at index 6, which
    		// gives "Admins".
    		sb.append(chArray, confusingPartLength, name.length()-(confusingPartLength+1));
    		
    		return sb.toString();
    	}
    	
    	return name;
    }
    
    /**
     * Previews the users that a membership rule would select for organization orgKey, without
     * changing any membership, by handing the final rule to the organization manager.
     */
    public static List<User> evaluateUserMembership(SearchRule userMembershipRule, Set<String> retAttrs, 
     							   Map<String, Object> configParam,
     							   String orgKey,
     							   boolean includeStaticMembers) 
     	throws OrganizationManagerException, AccessDeniedException, 
     	       oracle.iam.platform.entitymgr.UnsupportedOperationException {
    	 
     	// With no rule, the search selects only users whose act_key equals orgKey, with subtree
     	// depth.
     	if ( userMembershipRule == null ) {
     		userMembershipRule = new SearchRule("act_key", orgKey, 
     											SearchCriteria.Operator.EQUAL, null, 
     											SearchRule.SearchDepth.SUBTREE_SCOPE);
     	} else {
     		// Static members are included by OR-ing an act_key = orgKey criterion onto the
     		// caller's rule. Without this flag the caller's rule is used as given.
     		if ( includeStaticMembers ) {
     			SearchCriteria c = new SearchCriteria("act_key", 
     														orgKey, 
     														SearchCriteria.Operator.EQUAL);
     			userMembershipRule = SearchRuleUtils.addSearchCriteria(userMembershipRule, c, 
     																   SearchCriteria.Operator.OR);
     		}
     	}
     	
     	// retAttrs and configParam are passed through unchanged and control which attributes and
     	// which paging or sorting the preview returns.
     	return orgManager.previewDynamicUserMembership(orgKey, 
     											userMembershipRule, 
     											retAttrs, 
     											configParam);
     }
     
     /**
      * Widens a child organization's membership rule by combining it with the rules of its
      * ancestors that search the same base DN. It climbs the parent chain and stops at the first
      * ancestor whose search base differs or cannot be parsed. The returned rule is the same
      * object the caller passed in unless at least one parent rule was combined into it.
      */
     public static SearchRule getScopedUserMembershipRule(String orgKey, SearchRule userMembershipRule) 
     		throws OrganizationManagerException, AccessDeniedException {
		 
    	 SearchRule result = userMembershipRule;
    	 
		 // Gather additional search information by traversing the parent
		 // organizations and combining their search rules
		 Set<String> retAttrs = new HashSet<String>(1);
		 retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_MEMBERSHIP_RULE.getId());
		 retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
		 // Only the membership rule and parent key are requested for this organization and for
		 // each parent; the same attribute set is reused on every lookup.
		 Organization org = orgManager.getDetails(orgKey, retAttrs, false);
		 
		 String searchBaseDN = userMembershipRule.getSearchBase();
		 // A rule with no search base is returned without any ancestor lookup.
		 if ( searchBaseDN != null ) {
			 result.setSearchBase(searchBaseDN);
			 
			 Long parentKey = (Long)org.getAttribute(OrganizationManagerConstants.PARENT_ORG_KEY);
			 // The loop ends at the root, where the parent key is null, or at a break. For
			 // example, with child C under P under G, if P has no rule, P is skipped; if G's base
			 // matches C's, G's rule is combined in and the walk moves to G's parent.
			 while( parentKey != null ) {
				 Organization parentOrg = orgManager.getDetails(parentKey.toString(), retAttrs, false);
				 SearchRule parentSearchRule = 
					 (SearchRule)parentOrg.getAttribute(OrganizationManagerConstants.AttributeName.ORG_MEMBERSHIP_RULE.getId());
				 
				 if ( parentSearchRule != null ) {
					 
					 // the search base of the parent rules has to match the
					 // search base of the child rules
					 try {
						 DN parentDn = DN.valueOf(parentSearchRule.getSearchBase());
						 DN childDn = DN.valueOf(searchBaseDN);
						 // Bases are compared as parsed DNs rather than as raw strings. A
						 // differing base ends the walk even if a higher ancestor would match.
						 if ( childDn.equals(parentDn) ) {
							 SearchRule parentRule = orgManager.getUserMembershipRule(parentKey.toString());
							 result = SearchRuleUtils.combineSearchRules(result, parentRule);

							 parentKey = (Long)parentOrg.getAttribute(OrganizationManagerConstants.PARENT_ORG_KEY);
						 } else {
							 // Once a parent has a rule with a different base, no higher ancestor
							 // is considered.
							 break;
						 }
					 } catch(LocalizedIllegalArgumentException ex) {
						 // invalid DN: stop traversing
						 break;
					 }
				 } else {
					 // A parent with no membership rule adds nothing and does not stop the walk;
					 // it moves on to that parent's own parent.
					 parentKey = (Long)parentOrg.getAttribute(OrganizationManagerConstants.PARENT_ORG_KEY);
				 }
			 }
		 }     
		 
		 return result;
     }
     
     
    /**
     * Checks that every organization in orgKeys exists and is readable, then revokes the resources
     * in one bulk call. resourceKeyForOrgKey and orgKeys are passed to that call side by side.
     */
    public static void revokeResource(long[] orgKeys, long[] resourceKeyForOrgKey) 
            throws NoSuchResourceException, NoSuchOrganizationException, ResourceStatusChangeException, 
            AccessDeniedException {
        
        Log.LOGGER.entering("oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "revokeResource",new Object[]{orgKeys});

        try {
            tcObjectOperationsIntf moUserUtility = Platform.getService(tcObjectOperationsIntf.class);
            OrganizationManager orgMgr = Platform.getService(OrganizationManager.class);
             
            Set<String> retAttrs = new HashSet<String>();
            retAttrs.add("act_key");
            // All organizations are checked before anything is revoked, so a missing or denied
            // organization stops the method with nothing changed by it.
            for ( int i = 0; i < orgKeys.length ; i++ ) {
                String org = String.valueOf(orgKeys[i]);
                try {
                	orgMgr.getDetails(org, retAttrs, false);
                } catch(NoSuchOrganizationException e) {
                	throw e;
                } catch(OrganizationManagerException e) {
                	// Other organization-manager failures during the check are reported as a
                	// resource status change failure, with the original exception as the cause.
                	throw new ResourceStatusChangeException(e.getMessage(), e);
                } catch(AccessDeniedException e) {
                	throw e; 
                }
            }
                    
            // Any failure of the bulk call is turned into one of the declared exceptions by the
            // handlers below.
            moUserUtility.revokeAppsForOrganizations(resourceKeyForOrgKey, orgKeys);
        } catch(tcObjectNotFoundException e) {
            Log.LOGGER.log(Level.SEVERE, "revokeResource", e);
            throw new NoSuchResourceException(e.getMessage(), e.getCause());
        } catch(tcOrganizationNotFoundException e) {
            Log.LOGGER.log(Level.SEVERE, "revokeResource", e); 
            NoSuchOrganizationException nsoe = new NoSuchOrganizationException(e.getMessage(), e.getCause());
            nsoe.setErrorCode("IAM-3051008");            
            nsoe.setErrorData(new Serializable[] {orgKeys.toString() });
            throw nsoe;
        } catch(tcAPIException e) {
            Log.LOGGER.log(Level.SEVERE, "revokeResource", e);
            throw new ResourceStatusChangeException(e.getMessage(), e.getCause());
        } catch(tcBulkException e) {
            Log.LOGGER.log(Level.SEVERE, "revokeResource", e);
            throw new ResourceStatusChangeException(e.getMessage(), e.getCause());
        }
        
    }//end revokeResource
    
    /**
     * Same flow as revokeResource, but enables the resources, and adds error codes and data to the
     * exceptions raised while the organizations are being checked.
     */
    public static void enableResource(long[] orgKeys, long[] resourceKeyForOrgKey) 
            throws NoSuchResourceException, NoSuchOrganizationException, ResourceStatusChangeException, 
            AccessDeniedException {
        
        Log.LOGGER.entering("oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "enableResource",new Object[]{orgKeys});

        try {
            tcObjectOperationsIntf moOrgUtility = Platform.getService(tcObjectOperationsIntf.class);
            OrganizationManager orgMgr = Platform.getService(OrganizationManager.class);
             
            Set<String> retAttrs = new HashSet<String>();
            retAttrs.add("act_key");
            for ( int i = 0; i < orgKeys.length ; i++ ) {
                String org = String.valueOf(orgKeys[i]);
                try {
                	orgMgr.getDetails(org, retAttrs, false);
                } catch(NoSuchOrganizationException e) {
                	// The error data names only the organization key that failed, so the message
                	// points at the one organization that could not be found.
                	e.setErrorCode("IAM-3051008");
        			e.setErrorData(new Serializable[] {String.valueOf(orgKeys[i])} );
        			throw e;
                } catch(OrganizationManagerException e) {
                	// Keeps the original error code and error information so the caller sees the
                	// organization-manager failure behind the status change error.
                	ResourceStatusChangeException rsce = new ResourceStatusChangeException(e.getMessage(), e);
            		rsce.setErrorCode(e.getErrorCode());
            		rsce.copyErrorInfo(e);
            		throw rsce;
                } catch(AccessDeniedException e) {
                	throw e; 
                }
            }
            
            moOrgUtility.enableAppsForOrganizations(resourceKeyForOrgKey, orgKeys);
        } catch(tcObjectNotFoundException e) {
            Log.LOGGER.log(Level.SEVERE, "enableResource", e);
            throw new NoSuchResourceException(e.getMessage(), e.getCause());
        } catch(tcOrganizationNotFoundException e) {
            Log.LOGGER.log(Level.SEVERE, "enableResource", e); 
            NoSuchOrganizationException nsoe = new NoSuchOrganizationException(e.getMessage(), e.getCause());
            nsoe.setErrorCode("IAM-3051008");            
            nsoe.setErrorData(new Serializable[] {String.valueOf(orgKeys)});
            throw nsoe;
        } catch(tcAPIException e) {
            Log.LOGGER.log(Level.SEVERE, "enableResource", e);
            throw new ResourceStatusChangeException(e.getMessage(), e.getCause());
        } catch(tcBulkException e) {
        	Log.LOGGER.log(Level.SEVERE, "enableResource", e);
        	// Builds the message from the bulk summary and each per-item message. For example, a
        	// summary of "Failed" with messages "a" and "b" gives "Failed: ab", because the item
        	// messages are appended with no separator.
        	StringBuilder buf = new StringBuilder();
        	if ( e.isMessage != null) {
        		buf.append(e.isMessage).append(": ");
        	}
        	String[] errorMessages = e.isErrorMessages;
        	if ( errorMessages != null ) {
        		for ( String msg : errorMessages ) {
        			buf.append(msg);
        		}
        	}
        	
        	throw new ResourceStatusChangeException(buf.toString(), e);
        }
        
    }//end enableResource
    
    /**
     * Same flow as enableResource, but disables the resources. A missing organization found during
     * the check is rethrown as is, without the extra error code and data.
     */
    public static void disableResource(long[] orgKeys, long[] resourceKeyForOrgKey) 
            throws NoSuchResourceException, NoSuchOrganizationException, ResourceStatusChangeException, 
            AccessDeniedException {
        
        Log.LOGGER.entering("oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "disableResource",new Object[]{orgKeys});

        try {
            tcObjectOperationsIntf moOrgUtility = Platform.getService(tcObjectOperationsIntf.class);
            OrganizationManager orgMgr = Platform.getService(OrganizationManager.class);
             
            Set<String> retAttrs = new HashSet<String>();
            retAttrs.add("act_key");
            for ( int i = 0; i < orgKeys.length ; i++ ) {
                String org = String.valueOf(orgKeys[i]);
                try {
                	orgMgr.getDetails(org, retAttrs, false);
                } catch(NoSuchOrganizationException e) {
                	throw e;
                } catch(OrganizationManagerException e) {
                	ResourceStatusChangeException rsce = new ResourceStatusChangeException(e.getMessage(), e);
            		rsce.setErrorCode(e.getErrorCode());
            		rsce.copyErrorInfo(e);
            		throw rsce;
                } catch(AccessDeniedException e) {
                	throw e; 
                }
            }
                    
            // Bulk disable over all the organizations, started only after every one has passed the
            // check.
            moOrgUtility.disableAppsForOrganizations(resourceKeyForOrgKey, orgKeys);
        } catch(tcObjectNotFoundException e) {
            Log.LOGGER.log(Level.SEVERE, "disableResource", e);
            throw new NoSuchResourceException(e.getMessage(), e.getCause());
        } catch(tcOrganizationNotFoundException e) {
            Log.LOGGER.log(Level.SEVERE, "disableResource", e); 
            NoSuchOrganizationException nsoe = new NoSuchOrganizationException(e.getMessage(), e.getCause());
            nsoe.setErrorCode("IAM-3051008");            
            nsoe.setErrorData(new Serializable[] {String.valueOf(orgKeys) });
            throw nsoe;
        } catch(tcAPIException e) {
            Log.LOGGER.log(Level.SEVERE, "disableResource", e);
            throw new ResourceStatusChangeException(e.getMessage(), e.getCause());
        } catch(tcBulkException e) {
        	Log.LOGGER.log(Level.SEVERE, "disableResource", e);
        	StringBuilder buf = new StringBuilder();
        	if ( e.isMessage != null) {
        		buf.append(e.isMessage).append(": ");
        	}
        	String[] errorMessages = e.isErrorMessages;
        	if ( errorMessages != null ) {
        		for ( String msg : errorMessages ) {
        			buf.append(msg);
        		}
        	}
        	
        	throw new ResourceStatusChangeException(buf.toString(), e);
        }
        
    }//end disableResource

   /**
    * Returns one map per resource row of the organization, keyed by the result set's column names.
    * Any failure, including a key that is not a number, becomes an OrganizationManagerException
    * with code IAM-3051300 and the key as its parameter.
    */
   public static List<HashMap<String,Object>> getResources(String orgsKey) 
                        throws OrganizationManagerException {
		if (Log.LOGGER.isLoggable(Level.FINE))
			Log.LOGGER.entering("oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "getResources",new Object[]{orgsKey});
   
		ContextManager.getOIMUser();    
		List<HashMap<String,Object>> resources = new ArrayList<HashMap<String,Object>>();

		try {
			tcOrganizationOperationsIntf moOrganizationUtility = Platform.getService(tcOrganizationOperationsIntf.class);
			tcResultSet resourceResultset;
                            
			// The parse is inside the try, so a key that is not a number ends in the wrapped
			// exception below rather than a raw NumberFormatException.
			long orgkey = Long.parseLong(orgsKey);        
			resourceResultset = moOrganizationUtility.getObjects(orgkey);
                
			int rowCount = resourceResultset.getRowCount();                
			String[] columnNames= resourceResultset.getColumnNames();
			for (int i = 0;i<rowCount;i++) {
				resourceResultset.goToRow(i);
				HashMap<String, Object> resource = new HashMap<String, Object>();
                    
				for(int index = 0; index < columnNames.length; index++) {
					String key = columnNames[index];
					// Columns with a null or empty name carry no key and are skipped.
					if(key == null || key.equalsIgnoreCase("")) {
						continue;
					}
					// Only the process instance creation column is read as a timestamp; every
					// other value is read as a string.
					if(key.equalsIgnoreCase("Process Instance.Create")) {
						resource.put(key, resourceResultset.getTimestamp(columnNames[index]));
					}
					else {
						resource.put(key, resourceResultset.getStringValue(columnNames[index]));
					}
				}
	   
				resources.add(resource);
			}
		} catch (Exception e) {
			if (Log.LOGGER.isLoggable(Level.FINE))
				Log.LOGGER.logp(Level.FINE, "oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "getResources", "Error while fetching resources for the organization", e);
			Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "getResources", "IAM-3051300", e.getMessage());
			OrganizationManagerException orgEx = new OrganizationManagerException(oracle.iam.identity.resources.LRB.DEFAULT.getString("IAM-3051301", new Object[]{orgsKey}), e);
			orgEx.setErrorCode("IAM-3051300");
			orgEx.setParameters(new String[]{orgsKey});		
			throw  orgEx;
		}
		if (Log.LOGGER.isLoggable(Level.FINE))
			Log.LOGGER.exiting("oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "getResources",new Object[]{resources});
    
    return resources;
  }//end getResources
  
  
     /**
      * Returns a map from each requested action type to true when the resource instance appears
      * among the organization's objects for that action, and false otherwise. Any failure,
      * including a null actions array, ends in an OrganizationManagerException with code
      * IAM-3051300.
      */
     public static Map<String ,Object> getPermissionsforSelectedResource(String orgKey,String resourceInstanceKey,String[] actionsArray)
           throws OrganizationManagerException {
           if (Log.LOGGER.isLoggable(Level.FINE))
            Log.LOGGER.entering("oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "getPermissionsforSelectedResource",new Object[]{orgKey
            		});
      
            Map<String ,Object> permissionsForActionsMap = new HashMap<String, Object>();   

        try {
            tcProvisioningOperationsIntf moOrganizationUtility = Platform.getService(tcProvisioningOperationsIntf.class);
                    
            List<HashMap<String,Object>> resources = new ArrayList<HashMap<String,Object>>();
            tcResultSet resourceResultset;
            String[] orgKeyArray = { String.valueOf(orgKey) };
            for(String actionType : actionsArray) {  
                // The search is run once for each action type, for this one organization, with
                // object type "O" and an empty filter map.
                resourceResultset = moOrganizationUtility.findObjects(actionType, orgKeyArray, "O", new HashMap());
                resources = getResourcesFromResultSet(resourceResultset);
                for (HashMap<String,Object> resource : resources)    {
                    // The instance key column is checked under both spellings and compared
                    // ignoring case. A match in either spelling marks the action as allowed.
                    if ( ( resource.containsKey("OBJECT INSTANCE.KEY") && resource.get("OBJECT INSTANCE.KEY").toString().equalsIgnoreCase(resourceInstanceKey))) {    
                        permissionsForActionsMap.put(actionType, true);
                    }
                    if ( ( resource.containsKey("Object Instance.Key") && resource.get("Object Instance.Key").toString().equalsIgnoreCase(resourceInstanceKey))) {    
                        permissionsForActionsMap.put(actionType, true);
                    } 
                }
                // An action with no matching row is put in explicitly as false, so every requested
                // action is a key of the result.
                if (!permissionsForActionsMap.containsKey(actionType)) {
                    permissionsForActionsMap.put(actionType, false);                    
                }
            }       
        } catch (Exception e) {
            if (Log.LOGGER.isLoggable(Level.FINE))
                 Log.LOGGER.logp(Level.FINE, "oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "getPermissionsforSelectedResource", "Error while getting permissions for the resource for the organization", e);
                   Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "getPermissionsforSelectedResource", "IAM-3051300", e.getMessage());
                       OrganizationManagerException orgEx = new OrganizationManagerException(oracle.iam.identity.resources.LRB.DEFAULT.getString("IAM-3051301", new Object[]{orgKey}), e);
                       orgEx.setErrorCode("IAM-3051300");
                       orgEx.setParameters(new String[]{orgKey});       
                       throw  orgEx;
        }
        
       
        return permissionsForActionsMap;
    }//end getPermissionsforSelectedResource
    
    /**
     * Turns each row of a result set into a map of column name to value, reading the process
     * instance creation column as a timestamp and every other column as a string. Columns with a
     * null or empty name are skipped, the same way getResources reads its rows.
     */
    private static  List<HashMap<String,Object>> getResourcesFromResultSet(tcResultSet resourceResultset)
            throws tcAPIException, tcColumnNotFoundException {
        List<HashMap<String,Object>> resources = new ArrayList<HashMap<String,Object>>();
        
        int rowCount = resourceResultset.getRowCount();  
        String[] columnNames= resourceResultset.getColumnNames();
        for (int i = 0;i<rowCount;i++) {
            resourceResultset.goToRow(i);
            HashMap<String, Object> resource = new HashMap<String, Object>();

            for(int index = 0; index < columnNames.length; index++) {
                String key = columnNames[index];
                if(key == null || key.equals("")) {
                    continue;
                }
                if(key.equalsIgnoreCase("Process Instance.Create")) {
                    resource.put(key, resourceResultset.getTimestamp(columnNames[index]));
                }
                else {
                    resource.put(key, resourceResultset.getStringValue(columnNames[index]));
                }
            }
            resources.add(resource);
        }
        return resources;
    }

    /**
     * Returns one map per administrator group of the organization, holding only the columns that
     * m_groupMap renames; failures become an OrganizationManagerException with code IAM-3051302.
     */
    public static List<HashMap<String,Object>> getAdministrativeGroups(String orgsKey) 
                        throws OrganizationManagerException {    
		if (Log.LOGGER.isLoggable(Level.FINE))
			Log.LOGGER.entering("oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "getAdministrativeGroups",new Object[]{orgsKey});
		ContextManager.getOIMUser();  
		List<HashMap<String,Object>> groups = new ArrayList<HashMap<String,Object>>();
		// This parse sits outside the try, so a key that is not a number raises
		// NumberFormatException directly instead of the wrapped exception.
		long orgkey = Long.parseLong(orgsKey); 
		try {
			tcOrganizationOperationsIntf moOrganizationUtility = Platform.getService(tcOrganizationOperationsIntf.class);
			tcResultSet groupsResultset = moOrganizationUtility.getAdministrators(orgkey);
                
			int groupRowCount = groupsResultset.getRowCount();
			String[] groupColumnNames= groupsResultset.getColumnNames();
			for (int i = 0;i<groupRowCount;i++) {
				groupsResultset.goToRow(i);
				HashMap<String, Object> group  = new HashMap<String, Object> ();                    
				for(int k = 0; k < groupColumnNames.length; k++) {
					String columnName = groupColumnNames[k];
					// The lookup renames the column, for example "Groups.Group Name" to
					// "groupname". Unlisted columns and those mapped to an empty string are
					// dropped.
					String attrName = m_groupMap.get(columnName);
					if (attrName == null || attrName.equals("")) {
						continue;                            
					}
					group.put(attrName, groupsResultset.getStringValue(columnName));
				}
				groups.add(group);
			}
	
		} catch (Exception e) {    
			if (Log.LOGGER.isLoggable(Level.FINE))
				Log.LOGGER.logp(Level.FINE, "oracle.iam.identity.usermgmt.impl.OrgMgrUtil", "getAdministrativeGroups", "Error while fetching administrative group details of an organization", e);
			Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.usermgmt.impl.OrgMgrUtil", "getAdministrativeGroups", "IAM-3051302", e.getMessage());
			OrganizationManagerException orgEx = new OrganizationManagerException(oracle.iam.identity.resources.LRB.DEFAULT.getString("IAM-3051303", new Object[]{orgsKey}), e);
			orgEx.setErrorCode("IAM-3051302");
			orgEx.setParameters(new String[]{orgsKey});	
			throw  orgEx;
		}
		if (Log.LOGGER.isLoggable(Level.FINE))
			Log.LOGGER.exiting("oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "getAdministrativeGroups",new Object[]{groups});
    
    return groups;
	}//end getAdministrativeGroups
  
	/**
	 * Loads one Organization entity with the requested attributes from the entity manager. A
	 * provider report of ORGANIZATION_NOT_FOUND becomes NoSuchOrganizationException with code
	 * IAM-3051008; every other failure is logged and becomes OrganizationManagerException with
	 * code IAM-3052200.
	 */
	public static Entity findEntity(String id, Set<String> attrs)
		throws NoSuchOrganizationException, OrganizationManagerException {
	
		String entityType = "Organization";
		Entity entity = null;
	        
		try {
			EntityManager entityMgr = Platform.getService(EntityManager.class);
			entity = entityMgr.findEntity(entityType, id, attrs);
		} catch (ProviderException pe) {
			// Only a provider message exactly equal to this text is treated as a missing
			// organization; any other provider message falls to the generic code.
			if (pe.getMessage() != null && pe.getMessage().equals("ORGANIZATION_NOT_FOUND")) {
				String message = LRB.DEFAULT.getString("IAM-3051008", new Object[] {id});
				NoSuchOrganizationException nsoe = new NoSuchOrganizationException(message);
				nsoe.setErrorCode("IAM-3051008");
				nsoe.setErrorData(new Serializable[] {id} );
				throw nsoe;
			} else {
				String message = LRB.DEFAULT.getString("IAM-3052200", new Object[] {entityType, id});
				Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "findEntity", message, pe);
				OrganizationManagerException orgEx = new OrganizationManagerException(message, pe);
				orgEx.setErrorCode("IAM-3052200");
				orgEx.setParameters(new String[]{entityType, id});		
				throw  orgEx;
			}
		} catch (Exception e) {
			String message = LRB.DEFAULT.getString("IAM-3052200", new Object[] {entityType, id});
			Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "findEntity", message, e);
			OrganizationManagerException orgEx = new OrganizationManagerException(message, e);
			orgEx.setErrorCode("IAM-3052200");
			orgEx.setParameters(new String[]{entityType, id});		
			throw  orgEx;
		}
		
		return entity;
	}//end findEntity
	
	/**
	 * Wraps the found entity in an Organization holding only the attributes named in attrs.
	 */
	public static Identity findOrganization(String id, Set<String> attrs)
		throws NoSuchOrganizationException, OrganizationManagerException {
	
		Entity entity = findEntity(id, attrs);
		Identity organization = new Organization(entity.getID());
		// Each requested attribute is copied by name, so an attribute the entity does not hold is
		// set to whatever getAttribute returns for it.
		for (String attrName : attrs) {
			organization.setAttribute(attrName, entity.getAttribute(attrName));
		}
		return organization;
	}//end findOrganization
	
  /**
   * Searches Organization entities matching filter, sorted by organization name in ascending
   * order. Any failure becomes an OrganizationManagerException with code IAM-3052201.
   */
  public static List<Entity> findEntities(SearchCriteria filter, Set<String> attrs) 
          throws OrganizationManagerException {
    
    String entityType = "Organization";
    
    // The range runs from row 1 to -1, and both values are passed to the entity manager as they
    // stand.
    long start = 1;
    long end = -1;
    String sortAttrName = OrganizationManagerConstants.AttributeName.ORG_NAME.getId();
    Searchable.SortOrder order = Searchable.SortOrder.ASCENDING;
    List<Entity> entities = Collections.EMPTY_LIST;
    try {
      EntityManager entityMgr = Platform.getService(EntityManager.class); 
      entities = entityMgr.findEntities(entityType, filter, attrs, start, end, sortAttrName, order);
    } catch (Exception e) {	    
      String message = LRB.DEFAULT.getString("IAM-3052201", new Object[] { entityType });
      Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.orgmgmt.impl.OrgMgrUtil", "findEntities", message, e);
      OrganizationManagerException orgEx = new OrganizationManagerException(message, e);
      orgEx.setErrorCode("IAM-3052201");
      orgEx.setParameters(new String[] {entityType});		
      throw orgEx;
    }
    
    return entities;
  }//end findEntities
  
	/**
	 * Runs findEntities and turns each entity into an Organization with the requested attributes,
	 * keeping the search order.
	 */
	public static List<Identity> findOrganizations(SearchCriteria filter, Set<String> attrs) 
		throws OrganizationManagerException {

		List<Entity> entities = findEntities(filter, attrs);		
		List<Identity> organizations = new ArrayList<Identity>(entities.size());
		
		Identity organization = null;
		for (Entity entity : entities) {
			organization = new Organization(entity.getID());
			for (String attrName : attrs) {
				organization.setAttribute(attrName, entity.getAttribute(attrName));
			}
			organizations.add(organization);
		}
		
		return organizations;
	}//end findOrganizations
	
	/**
	 * Returns the entity id of the single organization whose attribute equals the given value,
	 * fetching only the id field.
	 */
	public static String findOrganization(String attributeName, Object attributeValue)
  throws NoSuchOrganizationException, SearchKeyNotUniqueException, OrganizationManagerException {

    SearchCriteria criteria = new SearchCriteria(attributeName, attributeValue, SearchCriteria.Operator.EQUAL);
    List<Identity> orgs = new ArrayList<Identity>();
    Set<String> searchSet = new HashSet<String>();
    searchSet.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
    try {
      // Every search failure, whatever its type, is wrapped in a new OrganizationManagerException.
      orgs = findOrganizations(criteria, searchSet);	
    } catch (Exception e) {
      throw new OrganizationManagerException(e);
    }
    // The search must match exactly one organization. Two or more matches give
    // SearchKeyNotUniqueException (IAM-3051319) and none gives NoSuchOrganizationException
    // (IAM-3051320), both with the attribute name and value as error data.
    if ( orgs.size() > 1) {
      // more than one organization has the same value for this attribute
      String errCode = "IAM-3051319";
      Serializable[] errData = new Serializable[]{attributeName, attributeValue.toString()};
      String error = LRB.DEFAULT.getString(errCode, errData);
      SearchKeyNotUniqueException sknue = new SearchKeyNotUniqueException(error);
      sknue.setErrorCode(errCode);
      sknue.setErrorData(errData);
      throw sknue;
      
    } else if ( orgs.size() == 0 ) {
      // No organizations found
      String errCode = "IAM-3051320";
      Serializable[] errData = new Serializable[]{attributeName, attributeValue.toString()};
      String error = LRB.DEFAULT.getString(errCode, errData);
      NoSuchOrganizationException nsoe = new NoSuchOrganizationException(error);
      nsoe.setErrorCode(errCode);
      nsoe.setErrorData(errData);
      throw nsoe;
      
    } else {
      return orgs.get(0).getEntityId();
    }
  }//end findOrganization
	  
  /**
   * Relates one entity to several organizations at once. The organization sets become lists, and
   * the entity id is repeated so each organization key has an entity key at the same index.
   */
  public static void assignAndRemoveOrgsToEntity(String entityId,
          Set<String> orgsToAdd,
          Set<String> orgsToRemove,
          String entityType) throws Exception {
      List<String> orgsAddList = new ArrayList<String>(orgsToAdd);		
      List<String> orgsRemoveList = new ArrayList<String>(orgsToRemove);		
      // For example, entity "42" with orgsToAdd {"1","2"} gives orgs ["1","2"] and entities
      // ["42","42"]. Set order does not matter because every entity entry is the same.
      List<String> entityAdd = createList(entityId, orgsToAdd.size());
      List<String> entityRemove = createList(entityId, orgsToRemove.size());
      addAndRemoveOrgEntityRelation(entityType, orgsAddList,
              orgsRemoveList, entityAdd, entityRemove);
  }//end assignAndRemoveOrgsToEntity
  
  /**
   * The mirror of assignAndRemoveOrgsToEntity: one organization related to several entities, with
   * the organization key repeated to match each entity list.
   */
  public static void assignAndRemoveEntityToOrg(String orgKey,
          Set<String> entityToAdd,
          Set<String> entityToRemove,
          String entityType) throws Exception {
      List<String> entityAdd = new ArrayList<String>(entityToAdd);
      List<String> entityRemove = new ArrayList<String>(entityToRemove);
      List<String> orgsAdd = createList(orgKey, entityToAdd.size());
      List<String> orgsRemove = createList(orgKey, entityToRemove.size());
      addAndRemoveOrgEntityRelation(entityType, orgsAdd,
              orgsRemove, entityAdd, entityRemove);
  }//end assignAndRemoveEntityToOrg
 
  /**
   * Same as the six-argument form with ruleBased set to true, so every added relation is marked as
   * rule based.
   */
  public static void addAndRemoveOrgEntityRelation(
          String entity,
          List<String> orgsAdd,
          List<String> orgsRemove,
          List<String> entityAdd,
          List<String> entityRemove) throws Exception {
      
      addAndRemoveOrgEntityRelation(entity, orgsAdd, orgsRemove, entityAdd, entityRemove, true);
      
  }//end addAndRemoveOrgEntityRelation
  
  /**
   * Deletes and then adds organization relations for users or roles. orgsAdd[i] is paired with
   * entityAdd[i], and orgsRemove[i] with entityRemove[i]. Any entity type other than "User"
   * (ignoring case) is handled as a role.
   */
  public static void addAndRemoveOrgEntityRelation(
          String entity,
          List<String> orgsAdd,
          List<String> orgsRemove,
          List<String> entityAdd,
          List<String> entityRemove, 
          boolean ruleBased) throws Exception {
      final String ERR_CODE = "IAM-3051321";
      // An empty timestamp list is passed to deleteRelations.
      List<Date> timestamps = new ArrayList<Date>(1);
      // Each pair of lists must have matching lengths; otherwise nothing is changed and an
      // event-failed exception with code IAM-3051321 is thrown.
      if (orgsAdd.size() == entityAdd.size() && orgsRemove.size() == entityRemove.size()) {
          List<HashMap<String, Object>> attrsMapList = 
              new ArrayList<HashMap<String, Object>>(orgsAdd.size());
          // One attribute map per added pair sets the rule-based column to 1 or 0, for example
          // oum_rule_based = 0 for a home organization user relation.
          for (int i = 0; i < orgsAdd.size(); i++) {
              HashMap<String, Object> attrsMap = new HashMap<String, Object>();              
              attrsMap.
                  put(getOrgRuleAttribute(entity),
                      ruleBased ? new Long(1): new Long(0));
              
              attrsMapList.add(attrsMap);
          }
          try {
              // Deletes run before adds, so the same organization-entity pair can be removed and
              // added again in one call to reset its rule flag. Empty lists skip their call.
              if (!orgsRemove.isEmpty()) {
                  entityMgr.deleteRelations(getEntityRelation(entity), orgsRemove, entityRemove, timestamps);
              }
              if (!orgsAdd.isEmpty()) {
                  entityMgr.addRelations(getEntityRelation(entity), orgsAdd,
                          entityAdd, attrsMapList);
              }
          } catch (Exception ex) {
              throw UserManagerUtils.
                  createEventFailedException(ex, "addAndRemoveOrgEntityRelation", ERR_CODE);

          }
      } else {
          throw UserManagerUtils.
              createEventFailedException("addAndRemoveOrgUserRelation", ERR_CODE);
      }
  }//end addAndRemoveOrgEntityRelation
  
  /**
   * Adds a single user-to-home-organization relation marked as not rule based, and removes
   * nothing.
   */
  public static void addHomeOrgRelationForUser(String userKey, String homeOrgKey) throws Exception {
	  List<String> orgsToAdd = new ArrayList<String>();
	  orgsToAdd.add(homeOrgKey);
	  List<String> userToAdd = new ArrayList<String>();
	  userToAdd.add(userKey);
	  List<String> orgsToRemove = new ArrayList<String>();
	  List<String> userToRemove = new ArrayList<String>();
	  addAndRemoveOrgEntityRelation("User", orgsToAdd, orgsToRemove, userToAdd, userToRemove, false);
  }
  
  /**
   * For every user key, deletes the user's relation to homeOrgKey and adds it again with the rule
   * flag 0. It then flushes the user-organization membership cache so later reads see the change.
   */
  public static void addHomeOrgRelationsForOrg(String homeOrgKey, List<String> userKeys) throws Exception {
	  List<String> orgsToAdd = new ArrayList<String>();
	  List<String> orgsToRemove = new ArrayList<String>();
	  List<String> userToRemove = new ArrayList<String>(userKeys);
	  // The user key itself is unused; the loop only repeats the organization key once per user,
	  // keeping both organization lists as long as the user lists.
	  for ( String userKey : userKeys) {
		  orgsToAdd.add(homeOrgKey);
		  orgsToRemove.add(homeOrgKey);
	  }
	  
      addAndRemoveOrgEntityRelation("User", orgsToAdd, orgsToRemove, userKeys, 
    		  						userToRemove, false);
      // flush cache
      Cache cache = Cache.getInstance();
	  cache.flushCategory("User_Organization_Membership");
  }
  
  /**
   * Moves a user's home organization. The old and the new relation are deleted, and then the new
   * one is added with the rule flag 0.
   */
  public static void changeHomeOrgRelationForUser(String userKey, String oldHomeOrgKey, String newHomeOrgKey) 
		throws Exception {
	  List<String> orgsToAdd = new ArrayList<String>();
	  orgsToAdd.add(newHomeOrgKey);
	  List<String> userToAdd = new ArrayList<String>();
	  userToAdd.add(userKey);
	  List<String> orgsToRemove = new ArrayList<String>();
	  orgsToRemove.add(oldHomeOrgKey);
	  // Deleting the new relation too means a relation the user already had with the new
	  // organization is re-created as not rule based.
	  orgsToRemove.add(newHomeOrgKey);
	  List<String> userToRemove = new ArrayList<String>();
	  userToRemove.add(userKey);
	  userToRemove.add(userKey);
	  addAndRemoveOrgEntityRelation("User", orgsToAdd, orgsToRemove, userToAdd, userToRemove, false);  
  }
  
  /**
   * "User" in any case maps to the organization-user relation; every other type maps to the
   * organization-role relation.
   */
  private static String getEntityRelation(String entity) {
      if (entity.equalsIgnoreCase("User")) {
          return "OrganizationUser";
      }
      return "OrganizationRole";
  }
  
  /**
   * Picks the column that stores the rule-based flag, for user relations or for every other type.
   */
  private static String getOrgRuleAttribute(String entity) {
      if (entity.equalsIgnoreCase("User")) {
          return "oum_rule_based";
      }
      return "oar_rule_based";
  }
  
  /**
   * Returns a list of i copies of the given key, for example ("7", 3) gives ["7","7","7"]. Zero
   * gives an empty list.
   */
  public static List<String> createList(String userKey, int i) {
      List<String> users = new ArrayList<String>(i);
      for (int j = 0; j < i; j++) {
          users.add(userKey);
      }
      return users;
  }
  
  /**
   * Removes every user's membership in the organization, whether rule based or not, by reading the
   * members and deleting each relation. It then flushes the membership cache.
   */
  public static void removeUserMembershipsForOrg(String orgId) 
  		throws OrganizationManagerException, Exception {
	  Set<String> retAttrs = new HashSet<String>();
	  retAttrs.add(oracle.iam.identity.usermgmt.api.UserManagerConstants.
                    AttributeName.USER_KEY.getId());
	  
	  List<User> userMembers = orgManager.getOrganizationMembers(orgId, retAttrs, null, null);
	  Set<String> usersToRemove = new HashSet<String>();
	  Set<String> usersToAdd = new HashSet<String>();
	  for(User user : userMembers) {
		  usersToRemove.add(user.getEntityId());
	  }
	  
	  // With an empty add set this only deletes. Each member key is paired with orgId by
	  // assignAndRemoveEntityToOrg.
	  assignAndRemoveEntityToOrg(orgId, usersToAdd, usersToRemove, "User");
	  			  
	  // flush cache
      Cache cache = Cache.getInstance();
	  cache.flushCategory("User_Organization_Membership");
  }
  
  /**
   * Delegates to the internal organization manager to report whether the new password policy is
   * enforced for the organization.
   */
  public static boolean isEnforcePasswordPolicy(String newOrgKey)
  		throws OrganizationManagerException {
	  return orgManager.isEnforceNewPasswordPolicy(newOrgKey);
  }
  
  	/**
  	 * Pages and sorts the user members of an organization through the OrganizationUser relation's
  	 * member lookup capability. The search is run in column terms, and each row is turned back
  	 * into a User with attribute names. Every row becomes an OrgUserRelationship whose relation
  	 * type comes from the oum_rule_based column.
  	 */
  	public static List<OrgUserRelationship> getOrganizationMembers(Organization org, 
												SearchCriteria criteria, 
												Set<String> retAttrs, 
												Map<String, Object> configParams, 
												OrgMembersLookupable.MemberShipType memberShipType) {		
		String orgKey=org.getEntityId();
		final String METHOD_NAME="getOrganizationMembers";
		List<OrgUserRelationship> orguser = new ArrayList<OrgUserRelationship>();
		
		// default if not provided
		int minIndex = 1; 
		// The default maxIndex is -1, and the default sort is by usr_key in ascending order.
		int maxIndex = new Long(-1).intValue();
		String sortedby = "usr_key";
		OrgMembersLookupable.SortOrder order = OrgMembersLookupable.SortOrder.ASCENDING;
		
		// Extract the parameters if not null
		if (configParams != null && configParams.size()>0) {
			// STARTROW, ENDROW, SORTEDBY and SORTORDER override the defaults when present and not
			// empty. Row values that are neither Integer nor Long become 0. Only
			// Searchable.SortOrder.DESCENDING switches the order, by an identity comparison with
			// that enum constant.
			if (configParams.get("STARTROW") != null  && !configParams.get("STARTROW").toString().equals("")) {
				minIndex = extractIntFromObject( configParams.get("STARTROW"));
			}
			if (configParams.get("ENDROW") != null  && !configParams.get("ENDROW").toString().equals("")) {
				maxIndex = extractIntFromObject(configParams.get("ENDROW"));
			}
			if (configParams.get("SORTEDBY") != null && !configParams.get("SORTEDBY").toString().equals("")) {
				sortedby = configParams.get("SORTEDBY").toString();
			}
			// the sort order is passed as Searchable.SortOrder and translated to OrgMembersLookupable.SortOrder
			if (configParams.get("SORTORDER") != null  && !configParams.get("SORTORDER").toString().equals("") 
				  && configParams.get("SORTORDER") == Searchable.SortOrder.DESCENDING) {
				order = OrgMembersLookupable.SortOrder.DESCENDING;
			}
		}
		// forge Columns, Relation  and the columns to be fetched
		try {
			// Requested attributes and the sort attribute are translated to User columns before
			// the lookup.
			Set<String> retAttrsColumns = entityMgr.getTargetFields("User", retAttrs);
			Set<String> sortByColumnSet = new HashSet<String>();
			sortByColumnSet.add(sortedby);
			sortByColumnSet = entityMgr.getTargetFields("User", sortByColumnSet);
			// Only the first translated sort column is used. An empty set makes next() throw,
			// which, like the explicit check, ends in the RuntimeException below.
			String sortByColumn = sortByColumnSet.iterator().next();		

			if (sortByColumn == null || sortByColumnSet.size() == 0) {
				throw new Exception("sortByColumn is empty");
			}			
	        EntityDefinition userEntityDefinition = entityMgr.getEntityDefinition("User");
	        // Maps every User attribute name to its column; this map drives both the criteria
	        // conversion and the re-keyed attribute definitions.
	        Map<String, String> attributesAndColumnsMap = entityMgr.mapEntityAttributes("User", userEntityDefinition.getAttributeNames());
	        if(criteria!=null) {
	        	// Criteria are rewritten with column names; an attribute with no mapping turns its
	        	// part into null.
	        	criteria= convertSearchCriteria(criteria,attributesAndColumnsMap);
	        }
			OrgMembersLookupable orgMemberLookup = (OrgMembersLookupable) entityMgr.getRelationCapability("OrganizationUser", OrgMembersLookupable.class);
			Map<String, AttributeDefinition> user_attributesDef=userEntityDefinition.getAttributeDefinitions();
			Map<String, AttributeDefinition> user_attributesDefKeyAsColumn=new HashMap<String, AttributeDefinition>();
			// Re-keys the attribute definitions by column name because the lookup works with
			// columns, not attribute names.
			for(String attributeName : user_attributesDef.keySet()){
				user_attributesDefKeyAsColumn.put(attributesAndColumnsMap.get(attributeName), user_attributesDef.get(attributeName));
			}
			DataProviderSearchResult dpsr=orgMemberLookup.searchMembers(orgKey, criteria, retAttrsColumns, minIndex, maxIndex, sortByColumn, order,user_attributesDefKeyAsColumn,memberShipType);
			// Any status other than SUCCESS returns an empty list with no error.
			if(dpsr.getStatus().equals(DataProviderResult.Status.SUCCESS)){
				List<DataProviderResult> results=dpsr.getResultSet();
				Log.LOGGER.log(Level.INFO, METHOD_NAME+ "result set size --"+results.size());
				for(DataProviderResult dpr : results){
					DataProviderLookupResult dplr=(DataProviderLookupResult)dpr;
					String userKey=dplr.getId();
					
					// Map columns 2 attributes
					HashMap<String, Object> data = dplr.getResult();
					
					// type, i.e. dynamic or not?
					String relationshipType=(String)data.remove("oum_rule_based");
					// The rule-based column is removed from the row first, so it becomes the
					// relation type rather than a User attribute.
					HashMap<String, Object> userAttrs = mapColumns2Attributes("User", data);
					User userVo=new User(userKey,userAttrs);
					
					OrgUserRelationship our=new OrgUserRelationship(org.getEntityId(),userKey);
					our.setOrganization(org);
					our.setUser(userVo);
					our.setRelationType(relationshipType);
					orguser.add(our);
				}
			}
			return orguser;
		} catch (Exception e) {
			// Every failure, checked or not, is logged as SEVERE and rethrown as an unchecked
			// RuntimeException.
			Log.LOGGER.log(Level.SEVERE, METHOD_NAME+":Exception is"+e); 
			throw new RuntimeException(e);
		} 
	}
	
	/**
	 * Turns an Integer or a Long into an int, narrowing a Long as Java does. Any other type, for
	 * example the String "10", gives 0.
	 */
	private static int extractIntFromObject(Object obj) {
				if (obj instanceof java.lang.Integer) {
					return ((Integer) obj).intValue();
				} else if (obj instanceof java.lang.Long) {
					return ((Long) obj).intValue();
				}
				return 0;
	}
  
  /** Translates attribute names contained in the SearchCriteria given as the filter
   *  to entity properties, e.g. database column names. Criteria whose attribute name has
   *  no mapping are converted to null.
   * 
   * @param filter SearchCriteria as specified by the caller
   * @param attrMap mapping of attribute names to column names
   * @return SearchCriteria with database column names
   */
   private static SearchCriteria convertSearchCriteria(SearchCriteria filter, Map<String, String> attrMap) {
  	     // Rebuilds the criteria tree bottom up. Nested criteria in either argument are converted
  	     // recursively, and a string first argument is replaced by its column. For example, with a
  	     // map of attrA to colA, (attrA EQUAL "x") becomes (colA EQUAL "x").
  	     SearchCriteria result = null;
         Object arg1 = filter.getFirstArgument();
         Object arg2 = filter.getSecondArgument();
        
         // The second argument is converted first, so a nested criterion on the right is already
         // in column form when the parent is rebuilt.
         if (arg2 instanceof SearchCriteria) 
             arg2 = convertSearchCriteria((SearchCriteria) arg2, attrMap);
        
         if (arg1 instanceof SearchCriteria) 
         {
             arg1 = convertSearchCriteria((SearchCriteria) arg1, attrMap);
             result = new SearchCriteria(arg1, arg2, filter.getOperator());
         } 
         else if (arg1 instanceof String) 
         {
             if (attrMap.containsKey(arg1) )
             {
                 result = new SearchCriteria(attrMap.get(arg1), 
                                                                 arg2, 
                                                                 filter.getOperator());
             }
         } 
         else 
         {
             // A first argument that is neither a criterion nor a string leaves the original
             // filter as it is.
             result = filter;
         }
	             
	      return result;
  }
  
  	/** Maps the columns of a data provider result set, i.e. the columns returned by an attribute lookup
	 * of a provider to the respective attribute name.
	 * 
	 * @param type of entity
	 * @param data HashMap to map
	 * @return HashMap with entity attribute keys
	 * @throws Exception if the target fields can not be mapped
	 */
	private static HashMap<String, Object> mapColumns2Attributes(String type, HashMap<String, Object> data)
		throws Exception {

		// Builds a new map with the same values, with each column key replaced by its attribute
		// name as given by the entity manager.
		HashMap<String, Object> data2 = new HashMap<String, Object>();
		
		// A column with no attribute maps to a null key; HashMap accepts it, and later unmapped
		// columns overwrite the earlier value under that key.
		Map<String, String> column2AttrMap = entityMgr.mapEntityTargetFields(type, data.keySet());
		for (String column : data.keySet()) {
			data2.put(column2AttrMap.get(column), data.get(column));
		}
		
		return data2;
	}//end mapColumns2Attributes
  
	/**
	 * Returns the entity manager's definition for the type, or null after a SEVERE log with code
	 * IAM-3056006 when no such entity type exists.
	 */
	public static EntityDefinition getEntityDefinition(String entityType) {
		EntityDefinition entityDef = null;
	
		try {
			entityDef = entityMgr.getEntityDefinition(entityType);
			return entityDef;
		} catch (NoSuchEntityException e) {
			Log.LOGGER.logp(Level.SEVERE, "OrgMgrUtil", "getEntityDefinition", "IAM-3056006", new Object[] {entityType});
			return null;
		}
	}
  
}//End OrgMgrUtil Class
