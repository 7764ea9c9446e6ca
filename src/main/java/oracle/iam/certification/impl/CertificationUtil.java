/*
 * Helper bean for the certification engine that turns identity-store value objects into the
 * certification-side objects (IDCAccount, IDCAttributes, IDCPolicy, IDCUser and related) and
 * gathers the data a certification needs: organizations and their descendants, users, roles with
 * their policies, reviewers, past decisions and system settings. Static helpers translate search
 * trees and paging maps, and build accounts, attributes and policies. Instance methods call
 * services injected through the setters and internal managers that are looked up lazily from
 * Platform. The account builders share one path: a user's accounts are filtered, often by
 * replacing each Account's attribute values in place, and are then mapped through
 * createIDCAccountFromAccount, which may return null.
 */
package oracle.iam.certification.impl;

import static oracle.iam.certification.impl.__.LOGGER;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationInstance;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttributeWrapper;
import oracle.iam.certification.vo.IDCAttribute;
import oracle.iam.certification.vo.IDCAttributeValue;
import oracle.iam.certification.vo.IDCAttributes;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCPolicy;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.TotalPhases;
import oracle.iam.certification.vo.base.AbstractDomainObject;
import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.exception.PasswordVerificationException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.usermgmt.api.PasswordVerifier;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.Proxy;
import oracle.iam.oimcommon.api.AccountService;
import oracle.iam.oimcommon.api.OrganizationService;
import oracle.iam.oimcommon.api.PolicyService;
import oracle.iam.oimcommon.api.RoleService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.utils.ValueObjectsConverter;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.AccountAttributeValue;
import oracle.iam.oimcommon.vo.ApplicationInstance;
import oracle.iam.oimcommon.vo.Organization;
import oracle.iam.oimcommon.vo.Policy;
import oracle.iam.oimcommon.vo.PolicyAttributeValue;
import oracle.iam.oimcommon.vo.Resource;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.base.AbstractEntity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;
import oracle.soa.management.CompositeDN;
import oracle.soa.management.facade.Composite;

import org.apache.commons.collections.BeanMap;
import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.PropertyValues;
import org.springframework.util.StopWatch;

/**
 * Implementing CertificationConstants lets the phase states, STATUS_ABSTAIN, the certifier type
 * constants and the reviewer and entity type names be used unqualified throughout the class. The
 * annotation covers raw collection uses such as the raw Map returned by getNameValueMap, the
 * CaseInsensitiveMap in getDeltaEntitlements and the BeanMap iterator.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class CertificationUtil implements CertificationConstants {

    // Class name passed to the entering, throwing and logp calls, so log records from the password
    // check, the exception helper and the reviewer lookup name this class as their source.
    private static String CLASSNAME = CertificationUtil.class.getName();
    
    // Property name handed to the workflow service when listing composites; both composite lookups
    // ask only for composites where this property has the value "true".
    private static String COMPOSITE_PROPERTY = "certificationComposite";

    private static Logger logger = LOGGER;

    // These service fields are filled only through the setters at the end of the class, so the
    // instance methods that use them need the setters to have been called first.
    private OrganizationService organizationService;
    private UserService userService;
    private RoleService roleService;
    private PolicyService policyService;
    private AccountService accountService;
    private CertificationTaskManager certificationTaskManager;

    // These three managers are not injected. They start null and are filled on first use by the
    // lazy getters at the end of the class, which fetch them from Platform.
    private UserManagerInternal          userManagerInternal;
    private RoleManagerInternal          roleManagerInternal;
    private OrganizationManagerInternal  organizationManagerInternal;   

    
    // Catalog helper used by getReviewerEntityMap to read the catalog entries, and with them the
    // certifier role or user, for a list of entity keys.
    private IDCCatalogUtil idcCatalogUtil;

	// Largest number of ids given to ListBatcher for one IN search in getUsers and
	// getOrganizations(List).
	private final int BATCH_SIZE = 500;

    // System property read through the cache in getRoleWithPolicies; only the value "true", in any
    // letter case, makes the policies of parent roles count for a role.
    public static final String ALLOW_ROLE_HIER_EVAL = "XL.AllowRoleHierarchicalPolicyEval";
    public static final LRB LRB = new LRB();

    // Looks the name up in the orchestration parameters and unwraps the stored ContextAware value.
    // A name that is absent gives null from the map, and calling getObjectValue on it then throws
    // NullPointerException, so only names known to be set can be passed.
    public static Object getParamValue(String name, Orchestration orchestration) {
        HashMap<String, ContextAware> contextParams = orchestration.getParameters();
        return contextParams.get(name).getObjectValue();
    }

    // Builds the paging settings for a search from a loose parameter map. Without overrides it
    // fetches 25 rows from the first row with sort order 0 and the given sort attribute; a null
    // map keeps all of these defaults.
    public static PaginationContext createPaginationContext(Map<String, Object> configParams,
                                                            String defaultSortAttribute) {
        PaginationContext context = new PaginationContext();
        context.setRowsToFetch(25);
        context.setRowsToSkip(0);
        context.setSortOrder(0);
        context.setSortAttribute(defaultSortAttribute);


        if (configParams != null) {
            // Only the exact string DESCENDING sets sort order 1; any other value, lowercase
            // descending included, leaves sort order 0.
            Object order = configParams.get("SORTORDER");
            if (order != null) {
                if ("DESCENDING".equals(order.toString())) {
                    context.setSortOrder(1);
                }
            }
            Object startRow = configParams.get("STARTROW");
            Object endRow = configParams.get("ENDROW");

            // STARTROW and ENDROW are used only when both are present. Their string forms go
            // through Integer.parseInt, so a value that is not a whole number throws
            // NumberFormatException out of this method instead of falling back to the defaults.
            if (endRow != null && startRow != null) {
                Integer startingRow = Integer.parseInt(startRow.toString());
                Integer endingRow = Integer.parseInt(endRow.toString());
                // only a positive, ordered row range overrides the defaults
                if (startingRow.intValue() > 0 && endingRow.intValue() > 0 &&
                    endingRow.intValue() >= startingRow.intValue()) {
                    // Rows are 1-based and inclusive: STARTROW 11 and ENDROW 35 give 35 - 11 + 1 =
                    // 25 rows to fetch and 11 - 1 = 10 rows to skip. A range such as 0 to 10, or
                    // 20 to 5, fails the check above and keeps the default 25 rows from the start.
                    context.setRowsToFetch(endingRow.intValue() - startingRow.intValue() + 1);
                    context.setRowsToSkip(startingRow.intValue() - 1);
                }
            }
            Object sortedBy = configParams.get("SORTEDBY");
            if (sortedBy != null) {
                context.setSortAttribute(sortedBy.toString());
            }

        }

        return context;
    }

    // Translates a certification search tree into the flat parameter map the certification query
    // reads. The state key starts at "6" and is replaced only by a certificationStatusForQuery
    // leaf whose value is not "-1"; every other key appears only when a matching leaf is found in
    // the tree.
    public static Map<String, Object> decodeCertificationSearchCriteria(SearchCriteria searchCriteria) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("state", "6");
        decodeCertificationSearchCriteria0(searchCriteria, map);
        return map;
    }


    // Flattens a search tree into one map of attribute name to value, keeping every leaf whatever
    // its name. The operators joining the leaves are dropped, so an OR tree flattens the same way
    // as an AND tree, and a null tree gives an empty map.
    public static Map<String, Object> convertSearchCriteria(SearchCriteria searchCriteria) {
        Map<String, Object> map = new HashMap<String, Object>();
        convertSearchCriteria(searchCriteria, map);
        return map;
    }

    private static void convertSearchCriteria(SearchCriteria searchCriteria,
                                              Map<String, Object> map) {
        if (searchCriteria == null)
            return;
        // A node is a leaf when its first argument is a String, and then its second argument is
        // the value. Otherwise both arguments are taken to be subtrees and are walked left then
        // right, so when a name occurs twice the value from the later leaf in that order
        // overwrites the earlier one.
        if (searchCriteria.getFirstArgument() instanceof String) {
            Object secondArgument = searchCriteria.getSecondArgument();
            map.put(searchCriteria.getFirstArgument().toString(), secondArgument);
        } else {
            convertSearchCriteria((SearchCriteria) searchCriteria.getFirstArgument(), map);
            convertSearchCriteria((SearchCriteria) searchCriteria.getSecondArgument(), map);
        }
    }

    // Builds a left-deep AND chain in the map's key iteration order: filters {a=1, b=2} become
    // ((a, 1) AND (b, 2)), and a third key wraps that node once more. A null or empty map returns
    // null rather than an empty criterion, so callers must handle a null result.
    public static SearchCriteria convertFilters(Map<String, Object> filters) {
        SearchCriteria searchCriteria = null;

        if (filters != null) {
            for (String key : filters.keySet()) {
                if (searchCriteria == null)
                    searchCriteria =
                            new SearchCriteria(key, filters.get(key), SearchCriteria.Operator.AND);
                else
                    searchCriteria =
                            new SearchCriteria(searchCriteria,
                                               new SearchCriteria(key, filters.get(key),
                                                                  SearchCriteria.Operator.AND),
                                               SearchCriteria.Operator.AND);


            }
        }
        return searchCriteria;
    }

    // Converts each certification in list order into a new list; the input list must not be null,
    // because the loop reads it directly.
    public static List<CertificationInstance> toCertificationInstanceList(List<IdentityCertification> idcList) {
        List<CertificationInstance> ciList = new ArrayList<CertificationInstance>();
        for (IdentityCertification idc: idcList) {
            ciList.add(toCertificationInstance(idc));
        }
        return ciList;
    }


    // Copies the stored certification into the instance view field by field. The id fills both
    // certificationId and certId, the start date comes from the period, the phase comes from the
    // certification state, and pending is always false for an instance built here.
    public static CertificationInstance toCertificationInstance(IdentityCertification idc) {
        CertificationInstance certification = new CertificationInstance();
        certification.setCertificationId(idc.getId());
        certification.setStatus(idc.getState());
        certification.setName(idc.getName());
        certification.setBusinessUnitName(idc.getBusinessUnitName());
        certification.setStartDate(idc.getPeriod());
        certification.setCreateDate(idc.getCreateDate());
        certification.setEndDate(idc.getEndDate());
        certification.setLastModifiedDate(idc.getUpdateDate());
        certification.setCertifier(idc.getCertifier());
        certification.setCreateUser(idc.getCreateUser());
        certification.setUpdateUser(idc.getUpdateUser());
        certification.setIncremental(idc.isIncremental());
        certification.setIncrementalBaseDate(idc.getIncrementalBaseDate());
        certification.setIncrementalWithPreviousStatus(idc.isIncrementalWithPreviousStatus());
        certification.setPercentComplete(idc.getPercentComplete());
        certification.setPhase(idc.getCertificationState());
        certification.setTotalPhases(idc.getTotalPhases());
        certification.setLiTot(idc.getLiTot());
        certification.setLid1Compl(idc.getLid1Compl());
        certification.setLid1Tot(idc.getLid1Tot());
        certification.setLid2Compl(idc.getLid2Compl());
        certification.setLid2Tot(idc.getLid2Tot());
        certification.setLid3Compl(idc.getLid3Compl());
        certification.setLid3Tot(idc.getLid3Tot());
        certification.setPending(false);
        certification.setType(idc.getType());
        certification.setCertId(idc.getId());
        certification.setRemediationStatus(idc.getRemediationStatus());
        return certification;
    }


    // Recursive worker for decodeCertificationSearchCriteria. Like convertSearchCriteria it treats
    // a String first argument as a leaf, but it writes keys only for the leaf names it checks
    // below and ignores every other leaf.
    private static void decodeCertificationSearchCriteria0(SearchCriteria searchCriteria,
                                                           Map<String, Object> map) {
        if (searchCriteria == null)
            return;

        if (searchCriteria.getFirstArgument() instanceof String) {
            // Name and business unit leaves set the same three keys, so when both appear the one
            // met later in the walk decides the search. The value's '*' wildcards become '%', so
            // "Fin*" becomes "Fin%" for a begins-with match.
            if (searchCriteria.getFirstArgument().equals("name")) {
                map.put("searchParameterName", "certificationName");
                map.put("searchParameterValue",
                        searchCriteria.getSecondArgument().toString().replace('*', '%'));
                map.put("searchType", "beginsWith");
            }
            if (searchCriteria.getFirstArgument().equals("businessUnitName")) {
                map.put("searchParameterName", "businessUnitName");
                map.put("searchParameterValue",
                        searchCriteria.getSecondArgument().toString().replace('*', '%'));
                map.put("searchType", "beginsWith");
            }
            // A status value of "-1" leaves the default state in place; any other status value
            // must be a String, because it is cast before being stored.
            if (searchCriteria.getFirstArgument().equals("certificationStatusForQuery") &&
                !searchCriteria.getSecondArgument().equals("-1")) {
                map.put("state", (String) searchCriteria.getSecondArgument());
            }
            // A startDate or endDate leaf with a null value is skipped. A java.util.Date, or a
            // java.sql.Date which extends it, becomes a Timestamp holding the same millisecond
            // value, so the query always receives a timestamp for these keys.
            if (searchCriteria.getFirstArgument().equals("startDate") &&
                searchCriteria.getSecondArgument() != null) {
                Timestamp timestamp = null;
                if (searchCriteria.getSecondArgument() instanceof Date) {
                    timestamp = new Timestamp(((Date) searchCriteria.getSecondArgument()).getTime());
                } else {
                    timestamp =
                            new Timestamp(((java.sql.Date) searchCriteria.getSecondArgument()).getTime());
                }
                map.put("startDate", timestamp);
            }
            if (searchCriteria.getFirstArgument().equals("endDate") &&
                searchCriteria.getSecondArgument() != null) {
                Timestamp timestamp = null;
                if (searchCriteria.getSecondArgument() instanceof Date) {
                    timestamp = new Timestamp(((Date) searchCriteria.getSecondArgument()).getTime());
                } else {
                    timestamp =
                            new Timestamp(((java.sql.Date) searchCriteria.getSecondArgument()).getTime());
                }
                map.put("endDate", timestamp);
            }
            // The id, type and reviewer id values are passed through unchanged, with no type
            // conversion, and are stored under the same names as their leaves.
            if (searchCriteria.getFirstArgument().equals("certificationId")) {
                map.put("certificationId", searchCriteria.getSecondArgument());
            }

            if (searchCriteria.getFirstArgument().equals("type")) {
                map.put("type", searchCriteria.getSecondArgument());
            }

            if (searchCriteria.getFirstArgument().equals("primary_reviewer_id")) {
                Object id = searchCriteria.getSecondArgument();
                map.put("primary_reviewer_id", id);
            }
        } else {
            decodeCertificationSearchCriteria0((SearchCriteria) searchCriteria.getFirstArgument(),
                                               map);
            decodeCertificationSearchCriteria0((SearchCriteria) searchCriteria.getSecondArgument(),
                                               map);
        }
    }

    // Collects the ids of organizations below the parent, down to depth levels, by repeated scans
    // of a flat list. A null parent is matched against parent id 0. Matched organizations are
    // removed from the passed list, so the caller's list shrinks and no organization is reported
    // twice. Example: with depth 2, a parent A whose children are B and C, and D under B, the
    // result is [B, C, D]; a child of D would need depth 3.
    public List<Long> getChildOrganizationIds(List<Organization> organizations,
                                              Organization parentOrganization, int depth) {
        List<Long> organizationIds = new ArrayList<Long>();
        List<Organization> visited = new ArrayList<Organization>();
        // Depth 0 or below returns an empty list at once; each recursive call lowers the depth by
        // one, which bounds the recursion.
        if (depth > 0) {
            long parentId = parentOrganization == null ? 0L : parentOrganization.getId().longValue();
            for (Organization org : organizations) {
                if (org.getParentId().equals(parentId)) {
                    organizationIds.add(org.getId());
                    visited.add(org);
                }
            }
            // Removing this level's matches before recursing means each deeper scan looks at fewer
            // entries.
            organizations.removeAll(visited);
            for (Organization org : visited) {
                List<Long> ids = getChildOrganizationIds(organizations, org, depth - 1);
                organizationIds.addAll(ids);
            }
        }
        return organizationIds;
    }


    // Returns the ids of users in the organization and, when recursive, in its descendants down to
    // depth levels. The ids come back as a set, so a user reported for more than one organization
    // appears once. The stop watch only feeds the timing shown in the FINE log.
    public Set<Long> getUserIds(Organization organization, boolean recursive, int depth) {
        StopWatch sw = new StopWatch();
        sw.start("getUsers");
        List<Long> globalUserIds = new ArrayList<Long>();
        List<Long> organizationIds = new ArrayList<Long>();
        organizationIds.add(organization.getId());
        // The list from organizationService is handed straight to getChildOrganizationIds, which
        // removes entries from that same list as it walks it.
        if (recursive) {
            organizationIds.addAll(getChildOrganizationIds(this.organizationService.getOrganizations(),
                                                           organization, depth));
        }
        CertificationUtil.logger.log(Level.FINE,
                                     "---> loading users from business units --> " + organizationIds);
        // The starting organization's id was added first, so its users are always included, with
        // the descendants' users after it.
        globalUserIds.addAll(this.organizationService.getUserIdsByOrganizations(organizationIds));
        Set<Long> globalUserIdSet = new HashSet<Long>(globalUserIds);
        CertificationUtil.logger.log(Level.FINE,
                                     "---> loaded " + globalUserIdSet.size() + " users " +
                                     sw.shortSummary());

        return globalUserIdSet;
    }


    // A null certifier is invalid, a User is valid only while its status is Active, and any other
    // entity, such as a Role, is accepted without further checks.
    public static boolean isValidCertifier(AbstractEntity certifier) {
        if (certifier == null) {
            return false;
        }
        if (certifier instanceof User) {
            return certifier != null && ((User) certifier).getStatus() != null &&
                   ((User) certifier).getStatus().equals(User.UserStatus.Active);
        } else {
            return true;
        }
    }

    /**
     * This method removes the inactive certifiers from the certifier to users map
     * @param certifierUsersMap
     */
    public static void removeInvalidCertifiers(Map<User, Set<Long>> certifierUsersMap) {
        // Invalid certifiers are gathered first and removed after the loop, because removing map
        // entries while iterating its key set would throw ConcurrentModificationException. A null
        // map leaves the set empty, so nothing is removed or logged.
        Set<User> invalidUsers = new HashSet<User>();
        if (certifierUsersMap != null) {
            for (User certifier : certifierUsersMap.keySet()) {
                if (!certifier.getStatus().equals(User.UserStatus.Active)) {
                    invalidUsers.add(certifier);
                }
            }
        }
        if (invalidUsers.size() > 0) {
            for (User invalidUser : invalidUsers) {
                certifierUsersMap.remove(invalidUser);
            }
            CertificationUtil.logger.log(Level.FINE, "---> Invalid Certifiers " + invalidUsers);
        }
    }

    // Pass-through to the user service; the three-argument overload further down fetches users in
    // batches through the user manager with chosen attributes.
    public List<User> getUsers(List<Long> userIds) {

        return this.userService.getUsers(userIds);
    }


    // Returns the role for the id from roleMap, loading it from the role service and caching it
    // under its own id when missing. Policies are attached only on such a load and only when the
    // entitlement option is 1 or 5; a role already in the map is returned exactly as stored, with
    // whatever policies it had.
    public Role getRoleWithPolicies(Long roleId, Map<Long, Role> roleMap, IDCConfiguration config,
                                    CertificationCreationContext context) {
        Role role = roleMap.get(roleId);
        if (role == null) {
            role = this.roleService.getRole(roleId);
            roleMap.put(role.getId(), role);
            if (config.getEntitlementOption() == 1 ||
                config.getEntitlementOption() == 5) {

                // The role's own policies are loaded first; parent role policies, when enabled,
                // are appended to this same list.
                List<Policy> _policies = policyService.loadPoliciesByRole(role, context);
                // handling parent roles
                // checking if parent roles hierarchy is enabled and gather policies for all parent roles
                
                boolean roleHierarchy = false;
                try{
                    // Any failure while reading the property, including a missing property whose
                    // null value fails the equalsIgnoreCase call, is caught and ignored, which
                    // leaves hierarchy evaluation off.
                    String stringVal = getSystemPropertyValue(ALLOW_ROLE_HIER_EVAL);
                    if (stringVal.equalsIgnoreCase("true")) {
                        roleHierarchy = true;
                    }
                }catch(Exception e){}

                if (roleHierarchy) {
                    List<oracle.iam.identity.rolemgmt.vo.Role> idRoles = null;
                    // getting parent roles from role manager
                    try {
                        // Parents come from the role manager with its boolean argument set to
                        // true. A failure is logged as a warning and leaves the parent list null,
                        // so only the role's own policies are used.
                        idRoles = getRoleManagerInternal().getRoleParents(role.getId().toString(), true);
                    } catch (Exception roleEx) {
                        logger.log(Level.WARNING, "CertificationUtil.getRoleWithPocies - Failed to get the parent roles of " + role.getName(), roleEx);
                    }

                    // process parent roles to find policies
                    if (idRoles != null && idRoles.size() > 0) {

                        logger.log(Level.FINE, "CertificationUtil.getRoleWithPocies - getting policies from the parent roles of role of " + role.getName());
                        for (oracle.iam.identity.rolemgmt.vo.Role idRole : idRoles) {
                            // Each parent is rebuilt as a bare Role carrying only the id parsed
                            // from its entity id and its name, which is all that
                            // loadPoliciesByRole receives here. Its policies are appended to the
                            // child's list without removing repeats, so a policy held by two roles
                            // in the chain can appear twice.
                            Role parentRole = new Role();
                            parentRole.setId(Long.parseLong(idRole.getEntityId()));
                            parentRole.setName(idRole.getName());

                            // using policy service to find policies
                            List<Policy> parentPols = policyService.loadPoliciesByRole(parentRole, context);
                            if (parentPols != null && parentPols.size() > 0) {
                                _policies.addAll(parentPols);

                            }
                        }
                    }


                }

                // Policies are set only when the service returned a list; otherwise the role keeps
                // whatever policies it was loaded with.
                if (_policies != null) {
                    role.setPolicies(_policies);
                }
            }
        }
        
        return role;
    }

    // Copies each readable bean property of the object into Spring property values, skipping names
    // found in excludeProperties. The exclusion list must not be null, and each value is the
    // object the getter returns.
    public static PropertyValues getPropertyValues(Object object, List<String> excludeProperties) {
        MutablePropertyValues pvs = new MutablePropertyValues();
        BeanMap beanMap = new BeanMap(object);
        for (Iterator key = beanMap.keyIterator(); key.hasNext(); ) {
            String propertyName = (String) key.next();
            if (!excludeProperties.contains(propertyName)) {
                Object value = beanMap.get(propertyName);
                pvs.addPropertyValue(propertyName, value);
            }
        }
        return pvs;
    }


    // Builds one IDCAccount per account of the user, keeping all of its attribute values. Returns
    // null, not an empty list, when the user's account list is null. An account without values is
    // considered only when includeEmptyAccounts is set, and an inactive one is dropped when
    // includeActiveAccountsOnly is set.
    public static List<IDCAccount> createAllIDCAccounts(User gu,
                                                        boolean includeEmptyAccounts,
                                                        boolean includeActiveAccountsOnly) {
        List<IDCAccount> accounts = null;
        if (gu.getAccounts() != null) {
            accounts = new ArrayList<IDCAccount>();
            for (Object accObj: gu.getAccounts()) {
                Account account = (Account) accObj;
                // Accounts without attribute values are included only when includeEmptyAccounts is set.
                if (includeEmptyAccounts ||
                    (account.getAttributeValues() != null && account.getAttributeValues().size() > 0)) {
                    if (!includeActiveAccountsOnly || (isAccountActive(account))) {
                        List<AccountAttributeValue> attributes = account.getAttributeValues();
                        account.setAttributeValues(attributes);
                        // With includeEmptyAccounts false the builder also returns null for an
                        // account holding no certifiable entitlement, so such accounts are dropped
                        // here even though they have values.
                        IDCAccount idcAccount =
                            CertificationUtil.createIDCAccountFromAccount(account, true,
                                                                          includeEmptyAccounts);
                        if (idcAccount != null) {
                            accounts.add(idcAccount);
                        }
                    }
                }
            }
        }
        return accounts;
    }

    // The attribute values of every included account are cleared, and the account is kept
    // without its values when it passes the active check. The caller's Account objects are
    // changed.
    public static List<IDCAccount> createOnlyIDCAccounts(User gu,
                                                         boolean includeEmptyAccounts,
                                                         boolean includeActiveAccountsOnly) {
        // Returns null when the user's account list is null. The emptiness test runs before the
        // values are cleared, so it still decides which accounts are kept.
        List<IDCAccount> accounts = null;
        if (gu.getAccounts() != null) {
            accounts = new ArrayList<IDCAccount>();
            for (Object accObj: gu.getAccounts()) {
                Account account = (Account) accObj;
                // Clear the attribute values of every account that would be included.

                if (includeEmptyAccounts ||
                    (account.getAttributeValues() != null && account.getAttributeValues().size() > 0)) {
                    account.setAttributeValues(null);
                    if (!includeActiveAccountsOnly || (isAccountActive(account))) {
                        // Built with includeEmptyAccounts true, so the certifiable-entitlement
                        // check is skipped and the builder never returns null; the attributes
                        // built from the cleared values form an empty IDCAttributes.
                        accounts.add(CertificationUtil.createIDCAccountFromAccount(account, true, true));
                    }
                }
            }
        }
        return accounts;
    }

    // Builds attributes and skips the certifiable-entitlement check, so this form never returns
    // null.
    public static IDCAccount createIDCAccountFromAccount(Account account) {
        return CertificationUtil.createIDCAccountFromAccount(account, true, true);
    }

    // Passes includeEmptyAccounts as true, so only the createIDCAttributes flag changes the
    // outcome and null is never returned.
    public static IDCAccount createIDCAccountFromAccount(Account account,
                                                         boolean createIDCAttributes) {
        return CertificationUtil.createIDCAccountFromAccount(account, createIDCAttributes, true);
    }

    // Maps an account to its certification object. When attributes are requested and
    // includeEmptyAccounts is false, the account must hold at least one value whose catalog entry
    // has the Entitlement type and is certifiable; otherwise null is returned and nothing is
    // built. Example: an account whose only value has a non-certifiable catalog entry gives null.
    // With createIDCAttributes false the check is skipped entirely.
    public static IDCAccount createIDCAccountFromAccount(Account account,
                                                         boolean createIDCAttributes,
                                                         boolean includeEmptyAccounts) {
        if (createIDCAttributes) {
            // if includeEmptyAccounts is false, then skip the accounts which has no certifiable Entitlements
            if (!includeEmptyAccounts) {
                boolean hasCertifiableEntitlements = false;
                if (account.getAttributeValues() != null && account.getAttributeValues().size() > 0) {
                    List<AccountAttributeValue> accountAttributes = account.getAttributeValues();
                    for (AccountAttributeValue acntAttr: accountAttributes) {
                        if (acntAttr.getCatalog() != null &&
                         acntAttr.getCatalog().getEntityType() != null && 
                            OIMType.Entitlement.getValue().equals(acntAttr.getCatalog().getEntityType().getValue()) &&
                            acntAttr.getCatalog().isCertifiable()) {
                            hasCertifiableEntitlements = true;
                            break;
                        }
                    }
                }
                if (!hasCertifiableEntitlements) {
                    return null;
                }
            }
        }

        IDCAccount idcAccount = new IDCAccount();
        idcAccount.setIamAccountId(account.getId());
        idcAccount.setItemRisk(account.getItemRisk());
        idcAccount.setProvisioningMethod(account.getProvisioningMethod());
        idcAccount.setProvisionedBy(account.getProvisionedBy());
        idcAccount.setSummaryRisk(account.getSummaryRisk());
        idcAccount.setLastCertRisk(account.getLastCertificationRisk());
        idcAccount.setProvMechRisk(account.getProvisioningMethodRisk());
        idcAccount.setOpenSodViolations(account.getOpenSod());
        idcAccount.setSodRisk(account.getSodRisk());
        idcAccount.setLastCertificationDecision(account.getLastCertificationDecision());
        // The display name falls back to the application instance name when no display name is
        // set.
        idcAccount.setAppInstanceDisplayName((account.getAppInstanceDisplayName() != null) ?
                                             account.getAppInstanceDisplayName() :
                                             account.getAppInstanceName());
        idcAccount.setAppInstanceId(account.getAppInstanceId());
        if (account.getAppInstance() != null) {
            Catalog catalog = account.getAppInstance().getCatalog();
            // Catalog details come from the application instance's catalog entry. Its certifier
            // role and user are stored as strings and parsed with Long.valueOf, so they must hold
            // whole numbers, and the entity type must be set whenever a catalog entry is present.
            if (catalog != null) {
                idcAccount.setDescription(catalog.getEntityDescription());
                idcAccount.setAuditObjective(catalog.getAuditObjectives());
                idcAccount.setCategory(catalog.getCategoryName());
                idcAccount.setDataOwnerRole(catalog.getCertfierRole() !=
                                            null ? Long.valueOf(catalog.getCertfierRole()) : null);
                idcAccount.setDataOwner(catalog.getCertifierUser() !=
                                        null ? Long.valueOf(catalog.getCertifierUser()) : null);
                idcAccount.setEntityDisplayName(catalog.getEntityDisplayName());
                idcAccount.setEntityType(catalog.getEntityType().getValue());
            }
        }
        idcAccount.setName(account.getName());
        idcAccount.setCreateUser(account.getCreatedBy());
        idcAccount.setUpdateUser(account.getUpdatedBy());
        idcAccount.setCreateDate(account.getCreateDate());
        idcAccount.setUpdateDate(account.getUpdateDate());

        idcAccount.setItResourceTypeId(account.getItResourceTypeId());
        idcAccount.setItResourceTypeName(account.getItResourceTypeName());

        // With createIDCAttributes false no attribute set is assigned here, so the account carries
        // no entitlement values.
        if (createIDCAttributes) {
            idcAccount.setIDCAttributes(createIDCAttributesFromRXAttributes(account.getAttributeValues()));
        }
        return idcAccount;
    }

    // Groups account attribute values by attribute name and builds one IDCAttribute per name with
    // one IDCAttributeValue per non-null value. A null or empty input gives an empty
    // IDCAttributes, never null. Names are visited in HashMap order, so attribute order need not
    // match the input, while values within one name keep their input order.
    public static IDCAttributes createIDCAttributesFromRXAttributes(List<AccountAttributeValue> allAccountAttributeValues) {
        IDCAttributes attributes = new IDCAttributes();
        if (allAccountAttributeValues != null) {
            Map<String, List<AccountAttributeValue>> attributeNameAttributeValuesMap =
                new HashMap<String, List<AccountAttributeValue>>();
            attributeNameAttributeValuesMap =
                    createAttributeNameAttributeValuesMap(allAccountAttributeValues);
            if (attributeNameAttributeValuesMap != null) {
                for (String attributeName: attributeNameAttributeValuesMap.keySet()) {
                    List<AccountAttributeValue> accountAttributeValues =
                        attributeNameAttributeValuesMap.get(attributeName);
                    if (accountAttributeValues != null && accountAttributeValues.size() > 0) {
                        IDCAttribute attribute = new IDCAttribute(attributeName);
                        List<IDCAttributeValue> attributeValues =
                            attribute.getIDCAttributeValues();
                        // The new attribute may start without a value list, so one is created and
                        // attached; the values added below go into that attached list.
                        if (attributeValues == null) {
                            attributeValues = new ArrayList<IDCAttributeValue>();
                            attribute.setIDCAttributeValues(attributeValues);
                        }
                        for (AccountAttributeValue accountAttributeValue: accountAttributeValues) {
                            if (accountAttributeValue != null) {
                                IDCAttributeValue attributeValue = new IDCAttributeValue();
                                attributeValue.setValue(accountAttributeValue.getAttributeValue());
                                attributeValue.setGlossaryDefinition(accountAttributeValue.getGlossaryDefinition());
                                attributeValue.setGlossaryShortDescription(accountAttributeValue.getGlossaryShortDescription());
                                attributeValue.setIamAttributeValueId(accountAttributeValue.getId());
                                // Attribute id and label are set on the shared IDCAttribute for
                                // every value, so the last non-null value of that name decides
                                // them.
                                attribute.setAttributeId(accountAttributeValue.getAttributeId());
                                attribute.setLabel(accountAttributeValue.getAttributeLabel());
                                attributeValue.setItemRisk(accountAttributeValue.getItemRisk());
                                attributeValue.setProvisioningMethod(accountAttributeValue.getProvisioningMethod());
                                attributeValue.setProvisionedBy(accountAttributeValue.getProvisionedBy());
                                attributeValue.setSummaryRisk(accountAttributeValue.getSummaryRisk());
                                attributeValue.setOpenSodViolations(accountAttributeValue.isOpenSodViolations());
                                attributeValue.setSodRisk(accountAttributeValue.getSodRisk());
                                attributeValue.setLastCertificationDecision(accountAttributeValue.getLastCertificationDecision());
                                attributeValue.setLastCertRisk(accountAttributeValue.getLastCertificationRisk());
                                attributeValue.setProvMechRisk(accountAttributeValue.getProvisioningMethodRisk());
                                attributeValue.setAccessPolicyName(accountAttributeValue.getAccessPolicyName());
                                attributeValue.setRequestKey(accountAttributeValue.getRequestKey());

                                // With a catalog entry present, the glossary definition set above
                                // from the account value is overwritten by the catalog display
                                // name. Certifier role, certifier user and entity key are numeric
                                // strings parsed with Long.valueOf.
                                if (accountAttributeValue.getCatalog() != null) {
                                    attributeValue.setCertifiable(accountAttributeValue.getCatalog().isCertifiable());
                                    attributeValue.setAuditObjective(accountAttributeValue.getCatalog().getAuditObjectives());
                                    attributeValue.setCategory(accountAttributeValue.getCatalog().getCategoryName());
                                    attributeValue.setDataOwnerRole(accountAttributeValue.getCatalog().getCertfierRole() != null ?
                                                                    Long.valueOf(accountAttributeValue.getCatalog().getCertfierRole()) : null);
                                    attributeValue.setDataOwner(accountAttributeValue.getCatalog().getCertifierUser() != null ?
                                                                Long.valueOf(accountAttributeValue.getCatalog().getCertifierUser()) : null);
                                    attributeValue.setEntityType(accountAttributeValue.getCatalog().getEntityType().getValue());
                             attributeValue.setGlossaryDefinition(accountAttributeValue.getCatalog().getEntityDisplayName());
                                    attributeValue.setEntitlementDefinitionId((accountAttributeValue.getCatalog().getEntityKey() != null) ? 
                                                                               Long.valueOf(accountAttributeValue.getCatalog().getEntityKey()) : null);                                    
                                }
                                attributeValue.setUdfMap(accountAttributeValue.getUdfAttributeMap());
                                attributeValues.add(attributeValue);
                            }
                        }
                        attributes.put(attribute);
                    }
                }
            }
        }
        return attributes;
    }

    // Returns null for a null or empty list, which the caller checks for. Each value is appended
    // to the list under its attribute name, so a name with three values maps to a three-element
    // list in input order.
    private static Map<String, List<AccountAttributeValue>> createAttributeNameAttributeValuesMap(List<AccountAttributeValue> accountAttributeValues) {
        Map<String, List<AccountAttributeValue>> attributeNameAttributeValuesMap = null;
        if (accountAttributeValues != null && accountAttributeValues.size() > 0) {
            attributeNameAttributeValuesMap = new HashMap<String, List<AccountAttributeValue>>();
            for (AccountAttributeValue attributeValue: accountAttributeValues) {
                List<AccountAttributeValue> attributeValuesForAttribute =
                    attributeNameAttributeValuesMap.get(attributeValue.getAttributeName());
                if (attributeValuesForAttribute == null) {
                    attributeValuesForAttribute = new ArrayList<AccountAttributeValue>();
                    attributeNameAttributeValuesMap.put(attributeValue.getAttributeName(),
                                                        attributeValuesForAttribute);
                }
                attributeValuesForAttribute.add(attributeValue);
            }
        }
        return attributeNameAttributeValuesMap;
    }

    // Certifies only what the user holds beyond what their roles' policies grant. The role
    // policies are first turned into a map from application instance id to granted values, and
    // each account is compared with the entry for its own instance. Accounts on an instance with
    // grants keep only the extra values and are dropped when nothing is extra; accounts on other
    // instances keep all values. The passed Account objects get their values replaced by the extra
    // values.
    public List<IDCAccount> createIDCAccountsOutsideRoles(User user,
                                                          boolean includeActiveAccountsOnly,
                                                          boolean includeEmptyAccounts) {
        List<IDCAccount> accounts = new ArrayList<IDCAccount>();

        // The role list must not be null; roles without policies add nothing to the map of granted
        // values.
        List<Role> roles = user.getRoles();
        Map<Long, List<AccountAttributeValue>> attributesMap =
            createAccountAttributesFromPolicies(roles);
        if (user.getAccounts() != null) {
            for (Account account: user.getAccounts()) {
                // Inactive accounts are skipped only when includeActiveAccountsOnly is set; the
                // skip is logged at FINE.
                if (includeActiveAccountsOnly && !isAccountActive(account)) {
                    logger.fine(" account:" + account.getName() +
                                " is not enabled or provisioned," + "account status:" +
                                account.getStatus() + " wont be included in certification.");
                    continue;
                }
                if (account.getAttributeValues() != null) {
                    Long appInstanceId = account.getAppInstanceId();
                    List<AccountAttributeValue> roleAttributeValues =
                        attributesMap.get(appInstanceId);
                    if (roleAttributeValues != null) {
                        // Example: an account holding Group values A and B on an instance whose
                        // role policies grant A keeps only B and is certified with B alone; when
                        // both A and B are granted the account is skipped.
                        List<AccountAttributeValue> deltaValues =
                            getDeltaValues(account.getAttributeValues(), roleAttributeValues);
                        if (deltaValues == null || deltaValues.isEmpty()) {
                            logger.fine(" account:" + account.getName() +
                                        " has no entitlements " +
                                        "outside role, it wont be included in certification.");
                            continue;
                        } else {
                            // The account's values are replaced by the extra ones before building,
                            // so the builder sees only those and the caller's Account keeps them
                            // afterwards.
                            account.setAttributeValues(deltaValues);
                            IDCAccount idcAccount =
                                CertificationUtil.createIDCAccountFromAccount(account, true,
                                                                              includeEmptyAccounts);
                            if (idcAccount != null) {
                                accounts.add(idcAccount);
                            }
                        }
                    } else {
                        logger.fine(" user " + user.getUserName() +
                                    " has no entitlements assgined as part of roles");
                        IDCAccount idcAccount =
                            CertificationUtil.createIDCAccountFromAccount(account, true,
                                                                          includeEmptyAccounts);
                        if (idcAccount != null) {
                            accounts.add(idcAccount);
                        }
                    }
                } else if (account.getAttributeValues() == null &&
                           attributesMap.get(account.getAppInstanceId()) == null) {
                    logger.fine(" user " + user.getUserName() +
                                " has no entitlements assgined as part of roles");
                    IDCAccount idcAccount =
                        CertificationUtil.createIDCAccountFromAccount(account, true,
                                                                      includeEmptyAccounts);
                    if (idcAccount != null) {
                        accounts.add(idcAccount);
                    }
                }
            }

        }
        return accounts;
    }

    // Compares the status string with the Enabled and Provisioned names ignoring case, so
    // "ENABLED" and "provisioned" both count as active.
    private static boolean isAccountActive(Account account) {
        return account.getStatus().equalsIgnoreCase(Account.AccountStatus.Enabled.toString()) ||
               account.getStatus().equalsIgnoreCase(Account.AccountStatus.Provisioned.toString());
    }


    // Returns the account values not granted by the role values. Both sides are grouped under the
    // attribute label, or the name when the label is null, so an account attribute is compared
    // only with role values under the same key, and a key with no role values keeps all its
    // account values. A null account list gives an empty result.
    private List<AccountAttributeValue> getDeltaValues(List<AccountAttributeValue> accountValues,
                                                       List<AccountAttributeValue> roleValues) {
        List<AccountAttributeValue> deltaValues = new ArrayList<AccountAttributeValue>();
        // With null role values every account value is returned; the caller in this class passes
        // only non-null role values, so the second branch is the one it reaches.
        if (roleValues == null && accountValues != null) {
            deltaValues.addAll(accountValues);
        } else if (roleValues != null && accountValues != null) {
            Map<String, List<AccountAttributeValue>> accountAttributeMap =
                getAttributeToValueMap(accountValues);
            Map<String, List<AccountAttributeValue>> roleAttributeMap =
                getAttributeToValueMap(roleValues);

            for (Map.Entry<String, List<AccountAttributeValue>> entry:
                 accountAttributeMap.entrySet()) {
                List<AccountAttributeValue> roleEntitlements = roleAttributeMap.get(entry.getKey());
                List<AccountAttributeValue> entitlements =
                    getDeltaEntitlements(entry.getKey(), entry.getValue(), roleEntitlements);
                if (entitlements != null && !entitlements.isEmpty()) {
                    deltaValues.addAll(entitlements);
                }
            }
        }
        return deltaValues;
    }

    // Matches by text: role values are indexed by their catalog display name in a case-insensitive
    // map, and each account value's raw attribute value is looked up there. Example: a role value
    // displayed as "Admins" removes an account value "admins", while an account value "Admin"
    // stays. Role values here come from createAccountAttributes, which keeps only values with a
    // catalog entry, so getCatalog is not null for them.
    private List<AccountAttributeValue> getDeltaEntitlements(String attributeName,
                                                             List<AccountAttributeValue> accountValues,
                                                             List<AccountAttributeValue> roleValues) {
        List<AccountAttributeValue> deltaValues = new ArrayList<AccountAttributeValue>();

        // No account values for the key means nothing to keep, so an empty list is returned at
        // once.
        if (accountValues == null || accountValues.isEmpty()) {
            logger.fine(" account values empty for attribute :" + attributeName);
            return deltaValues;
        }
        if (roleValues == null || roleValues.isEmpty()) {
            logger.fine(" role values empty for attribute :" + attributeName);
            deltaValues.addAll(accountValues);
        } else {
            Map<String, AccountAttributeValue> roleValueMap =
                new CaseInsensitiveMap();
            for (AccountAttributeValue rav: roleValues) {
                String roleValue = rav.getCatalog().getEntityDisplayName();
                roleValueMap.put(roleValue, rav);

            }
            for (AccountAttributeValue aav: accountValues) {
                String accountValue = aav.getAttributeValue();
                if (roleValueMap.get(accountValue) == null) {
                    logger.fine(" found entitlement outside role for attribute:" + attributeName +
                                " value:" + accountValue);
                    deltaValues.add(aav);
                } else {
                    logger.fine(" found entitlement within role for attribute:" + attributeName +
                                " value:" + accountValue);
                }
            }
        }
        return deltaValues;
    }

    private Map<String, List<AccountAttributeValue>> getAttributeToValueMap(List<AccountAttributeValue> accountValues) {
        Map<String, List<AccountAttributeValue>> attributeMap =
            new HashMap<String, List<AccountAttributeValue>>();
        if (accountValues != null) {
            for (AccountAttributeValue aav: accountValues) {
                // The label is preferred as the grouping key; because both sides use this same
                // rule, a role value and an account value meet only when their labels, or names
                // when labels are absent, are equal.
                String key =
                    (aav.getAttributeLabel() == null) ? aav.getAttributeName() : aav.getAttributeLabel();
                List<AccountAttributeValue> valueList = attributeMap.get(key);
                if (valueList == null) {
                    valueList = new ArrayList<AccountAttributeValue>();
                    attributeMap.put(key, valueList);
                }
                valueList.add(aav);
            }
        }
        return attributeMap;
    }

    // Keys the granted values by the id of each policy's first application instance only; other
    // instances listed on the same policy receive nothing. Values from several policies on the
    // same instance are appended into one list.
    private Map<Long, List<AccountAttributeValue>> createAccountAttributesFromPolicies(List<Role> roles) {
        Map<Long, List<AccountAttributeValue>> attributeMap =
            new HashMap<Long, List<AccountAttributeValue>>();
        for (Role role: roles) {
            if (role.getPolicies() != null) {
                for (Policy p: role.getPolicies()) {
                    if (p.getApplicationInstances() != null &&
                        p.getApplicationInstances().size() > 0) {
                        List<AccountAttributeValue> values = createAccountAttributes(p);
                        List<AccountAttributeValue> existingValues =
                            attributeMap.get(p.getApplicationInstances().get(0).getId());
                        // A policy without catalog-backed values puts null under its instance when
                        // no earlier policy filled that key, which the caller reads as no grants;
                        // an existing list is put back unchanged.
                        if (values != null) {
                            if (existingValues == null) {
                                existingValues = new ArrayList<AccountAttributeValue>();
                            }
                            existingValues.addAll(values);
                        }
                        attributeMap.put(p.getApplicationInstances().get(0).getId(),
                                         existingValues);
                    }
                }
            }
        }
        return attributeMap;
    }


    // Turns a policy's attribute values into account attribute values, copying id, label, name,
    // value, value id, risk, last decision and catalog. Values without a catalog entry are left
    // out. Returns null when the policy has no values, and an empty list when it has values but
    // none has a catalog entry.
    private List<AccountAttributeValue> createAccountAttributes(Policy p) {
        List<AccountAttributeValue> values = null;
        List<PolicyAttributeValue> policyAttributes = p.getAttributeValues();
        if (policyAttributes != null && !policyAttributes.isEmpty()) {
            values = new ArrayList<AccountAttributeValue>();
            for (PolicyAttributeValue pa: policyAttributes) {
                if (pa.getCatalog() != null) {
                    AccountAttributeValue aav = new AccountAttributeValue();
                    aav.setAttributeId(pa.getAttributeId());
                    aav.setAttributeLabel(pa.getAttributeLabel());
                    aav.setAttributeName(pa.getAttributeName());
                    aav.setAttributeValue(pa.getAttributeValue());
                    aav.setAttributeValueId(pa.getAttributeValueId());
                    aav.setItemRisk(pa.getItemRisk());
                    aav.setSummaryRisk(pa.getSummaryRisk());
                    aav.setLastCertificationDecision(pa.getLastCertificationDecision());
                    aav.setCatalog(pa.getCatalog());
                    values.add(aav);
                }
            }
        } else {
            logger.fine(" empty policy attribute values for policy :" + p.getName());
        }
        return values;
    }


    // Like createAllIDCAccounts but also requires the account's summary risk to equal the high
    // risk level; all values of a kept account are kept. The flags come in the order
    // includeEmptyAccounts then includeActiveAccountsOnly, the reverse of
    // createOnlyHighRiskIDCAccounts below. Returns null when the account list is null.
    public List<IDCAccount> createHighRiskIDCAccounts(User gu,
                                                      boolean includeEmptyAccounts,
                                                      boolean includeActiveAccountsOnly) {
        List<IDCAccount> accounts = null;
        if (gu.getAccounts() != null) {
            accounts = new ArrayList<IDCAccount>();
            for (Object accObj: gu.getAccounts()) {
                Account account = (Account) accObj;
                // Only high risk accounts; accounts without attribute values only when includeEmptyAccounts is set.
                if ((includeEmptyAccounts) ||
                    (account.getAttributeValues() != null && account.getAttributeValues().size() > 0)) {
                    if ((!includeActiveAccountsOnly || (isAccountActive(account))) &&
                        (RiskConstants.RISK_LEVEL_HIGH.equals(account.getSummaryRisk()))) {
                        List<AccountAttributeValue> attributes = account.getAttributeValues();

                        account.setAttributeValues(attributes);
                        IDCAccount idcAccount =
                            CertificationUtil.createIDCAccountFromAccount(account, true,
                                                                          includeEmptyAccounts);
                        if (idcAccount != null) {
                            accounts.add(idcAccount);
                        }
                    }
                }
            }
        }
        return accounts;
    }
   
    // Keeps for every account only the values whose summary risk is high and replaces the
    // account's values with that subset, which changes the passed Account. Accounts with no
    // high-risk values are built only when includeEmptyAccounts is set, and then carry null values
    // and an empty attribute set. Returns null when the account list is null.
    public List<IDCAccount> createOnlyHighRiskIDCAccounts(User gu,
                                                          boolean includeActiveAccountsOnly,
                                                          boolean includeEmptyAccounts) {
        List<IDCAccount> accounts = null;
        if (gu.getAccounts() != null) {
            accounts = new ArrayList<IDCAccount>();
            for (Object accObj: gu.getAccounts()) {
                Account account = (Account) accObj;
                if (includeActiveAccountsOnly && !isAccountActive(account)) {
                    continue;
                }
                List<AccountAttributeValue> rxa =
                    getHighRiskRXAttributeValues(account.getAttributeValues());
                // getHighRiskRXAttributeValues returns null rather than an empty list when nothing
                // qualifies, hence the null test before the size test.
                if ((rxa != null && rxa.size() > 0) || (includeEmptyAccounts)) {
                    account.setAttributeValues(rxa);
                    IDCAccount idcAccount =
                        CertificationUtil.createIDCAccountFromAccount(account, true,
                                                                      includeEmptyAccounts);
                    if (idcAccount != null) {
                        accounts.add(idcAccount);
                    }
                }
            }
        }
        return accounts;
    }


    // First narrows each account to its high-risk values and then applies the outside-roles
    // filter. Accounts without high-risk values are left with no values.
    public List<IDCAccount> createOnlyHighRiskIDCAccountsOutsideRoles(User gu,
                                                                      boolean includeActiveAccountsOnly,
                                                                      boolean includeEmptyAccounts) {
        List<IDCAccount> accounts = null;
        if (gu.getAccounts() != null) {
            accounts = new ArrayList<IDCAccount>();
            for (Object accObj: gu.getAccounts()) {
                Account account = (Account) accObj;
                if (includeActiveAccountsOnly && !isAccountActive(account)) {
                    continue;
                }
                List<AccountAttributeValue> rxa =
                    getHighRiskRXAttributeValues(account.getAttributeValues());
                if ((rxa != null && rxa.size() > 0) || (includeEmptyAccounts)) {
                    account.setAttributeValues(rxa);
                } else {
                    // Accounts with no high-risk values lose all their values; with
                    // includeEmptyAccounts false the builder later returns null for such an
                    // account, so it ends up dropped.
                    account.setAttributeValues(null);
                }
            }
            // Inactive accounts skipped above keep their full values, but
            // createIDCAccountsOutsideRoles runs the same active check and drops them again when
            // includeActiveAccountsOnly is set.
            return createIDCAccountsOutsideRoles(gu, includeActiveAccountsOnly, includeEmptyAccounts);
        }
        return accounts;
    }

    // Certifies only chosen entitlements: each account's values are narrowed to those whose
    // attribute value id is in the list and which have a catalog entry, and the account's values
    // are replaced by that subset. A null list is treated as empty, so nothing matches and only
    // includeEmptyAccounts can keep an account, then with no values. Returns null when the account
    // list is null.
    public List<IDCAccount> createIDCAccountsForSelectedEntitlements(User gu,
                                                                     List<Long> entitlements,
                                                                     boolean includeActiveAccountsOnly,
                                                                     boolean includeEmptyAccounts) {
        List<IDCAccount> accounts = null;        
        if (entitlements == null) {
            logger.fine(" list of entitlements is empty, no account would be included.");
            entitlements = new ArrayList<Long>();
        }
        if (gu.getAccounts() != null) {
            accounts = new ArrayList<IDCAccount>();
            for (Account a : gu.getAccounts()) {
                if (includeActiveAccountsOnly && !isAccountActive(a)) {
                    continue;
                }
                List<AccountAttributeValue> aavs = getSelectedEntitlements(a, entitlements);  
                if ((aavs != null && !aavs.isEmpty()) || includeEmptyAccounts) {
                    a.setAttributeValues(aavs);
                    IDCAccount idcAccount =
                        CertificationUtil.createIDCAccountFromAccount(a, true, includeEmptyAccounts);
                    if (idcAccount != null) {
                        accounts.add(idcAccount);
                    }
                } else {
                    logger.fine(" account: " + a.getName() + " does not have selected entitlements," +
                                " it wont be included in certification.");
                }
            }
        }
        return accounts;
    }

    // Returns a new list, empty rather than null when nothing matches. The contains test relies on
    // Long equality, so the list must hold the same ids as getAttributeValueId returns for the
    // wanted values.
    private List<AccountAttributeValue> getSelectedEntitlements(Account account,
                                                                List<Long> entitlements) {
        List<AccountAttributeValue> avs = account.getAttributeValues();
        List<AccountAttributeValue> aavsToInclude = new ArrayList<AccountAttributeValue>();
        if (avs != null && entitlements != null) {
            for (AccountAttributeValue av: avs) {
                if (av.getCatalog() != null) {
                    if (entitlements.contains(av.getAttributeValueId())) {
                        logger.fine(" account: " + account.getName() + " has " +
                                    " entitlement within specified list,entitlement:" +
                                    av.getAttributeValue());
                        aavsToInclude.add(av);
                    }
                } else {
                    logger.fine(" entitlement: " + av.getAttributeValue() + " has no catalog entry.");
                    continue;
                }
            }
        }
        logger.fine(" found " + aavsToInclude.size() + " entitlements in selected entitlements");
        return aavsToInclude;
    }

    // Returns null, not an empty list, when the input is null or no value has high summary risk;
    // callers test for null before size. Null elements are skipped.
    private List<AccountAttributeValue> getHighRiskRXAttributeValues(List<AccountAttributeValue> allAccountAttributeValues) {
        List<AccountAttributeValue> attributeValues = null;
        if (allAccountAttributeValues != null) {
            for (AccountAttributeValue attributeValue: allAccountAttributeValues) {
                if (attributeValue != null) {
                    if (RiskConstants.RISK_LEVEL_HIGH.equals(attributeValue.getSummaryRisk())) {
                        if (attributeValues == null) {
                            attributeValues = new ArrayList<AccountAttributeValue>();
                        }
                        attributeValues.add(attributeValue);
                    }
                }
            }
        }
        return attributeValues;
    }


    // Pass-through to the role service for a list of role ids.
    public List<Role> getRoles(List<Long> roleIds) {
        return this.roleService.getRoles(roleIds);
    }


    // Builds one IDCPolicy for each non-null resource of the policy, each with its own freshly
    // built attribute set. Risk values and the last decision come from the arguments. When
    // idcManager and role are both given, every attribute value's last certification decision is
    // then replaced by the value stored for that role and policy, looked up by attribute value id.
    // A policy with no resources gives an empty list.
    public List<IDCPolicy> createIDCPoliciesFromPolicy(IDCManager idcManager, Role role,Policy policy,
                                                       Integer summaryRisk, Integer itemRisk,
                                                       Integer lastCertificationDecision,
                                                       Map<Long, IDCEndPoint> appInstanceMap) {
        CertificationUtil.logger.fine("----> policy: " + policy.getName());
        List<IDCPolicy> idcps = new ArrayList<IDCPolicy>();
        List<Resource> endPoints = policy.getResources();
        if (endPoints == null)
            return idcps;
        for (Resource endPoint: endPoints) {
            if (endPoint == null)
                continue;
            logger.fine("------> EndPoint: " + endPoint.getName());
            IDCPolicy idcp = new IDCPolicy();
            idcp.setName(policy.getName());
            idcp.setDescription(policy.getDescription());
            idcp.setComments(policy.getComments());
            idcp.setIamPolicyId(policy.getId());
            idcp.setAttributes(createIDCAttributesFromPolicyAttributes(policy.getAttributeValues()));
            idcp.setSummaryRisk(summaryRisk);
            idcp.setItemRisk(itemRisk);
            idcp.setLastCertificationDecision(lastCertificationDecision);
            idcp.setCreateUser(policy.getCreatedBy());
            idcp.setCreateDate(policy.getCreateDate());
            idcp.setUpdateUser(policy.getUpdatedBy());
            idcp.setUpdateDate(policy.getUpdateDate());

            idcp.setResource(endPoint);

            IDCEndPoint idcEndPoint = null;
            // The policy's application instance list must not be null. The first instance found in
            // appInstanceMap supplies the snapshot id; later matches are ignored.
            List<ApplicationInstance> applicationInstances = policy.getApplicationInstances();
            for (ApplicationInstance applicationInstance: applicationInstances) {
                if (appInstanceMap.get(applicationInstance.getId()) != null) {
                    idcEndPoint = appInstanceMap.get(applicationInstance.getId());
                    break; // here we are only going to set the attribute for the first application instance found from the policy's application instance list
                }
            }

            if (idcEndPoint != null) {
                idcp.setAppInstanceSnapshotId(idcEndPoint.getId());
                // The update date becomes the later of the policy's and the endpoint's, or the
                // endpoint's when the policy has none. Example: a policy updated on day 3 and an
                // endpoint updated on day 5 gives day 5; the reverse keeps the policy's day 5.
                if (policy.getUpdateDate() == null ||
                    policy.getUpdateDate().before(idcEndPoint.getUpdateDate())) {
                    idcp.setUpdateDate(idcEndPoint.getUpdateDate());
                }
            }
           
            // The policy is added before the decision overlay, so the continue statements below
            // only skip the overlay and never drop the policy.
            idcps.add(idcp);
           
            if(idcManager!=null && role!=null){
            	IDCAttributes idcAttrs = idcp.getIDCAttributes();
            	if(idcAttrs==null){
            		continue;
            	}
            	// The map is read once per resource with the same role and policy ids, so each
            	// IDCPolicy built from this policy gets the same decisions.
            	Map<Long,Integer> paMap = idcManager.getPolicyAttributesLastCertDecisionMap(role.getId(), idcp.getIamPolicyId());
            	if(paMap==null || paMap.isEmpty()){
            		continue;
            	}
            	for(IDCAttribute idca:idcAttrs.getAll()){
            		List<IDCAttributeValue> idcAttrVals = idca.getIDCAttributeValues();
            		if(idcAttrVals==null){
                		continue;
                	}
            		for(IDCAttributeValue idcAttrVal:idcAttrVals){
            			// Every value is overwritten, so a value with no entry in the map gets a
            			// null last decision even if one was supplied in the arguments.
            			idcAttrVal.setLastCertificationDecision( paMap.get( idcAttrVal.getIamAttributeValueId() ) );
            		}
            	}
            }
        }

        return idcps;

    }

    // Returns null for a null list, unlike the account version which returns an empty set. Values
    // are grouped by attribute name; only values with a certifiable catalog entry become
    // IDCAttributeValues, and an attribute left with none is not added. Id and label come from the
    // first value of each name, even when that value is itself skipped.
    private static IDCAttributes createIDCAttributesFromPolicyAttributes(List<PolicyAttributeValue> rxas) {
        IDCAttributes attributes = null;
        if (rxas != null) {
            attributes = new IDCAttributes();
            Map<String, List<PolicyAttributeValue>> nameValueMap =
                CertificationUtil.getNameValueMap(rxas);
            for (String attributeName: nameValueMap.keySet()) {
                IDCAttribute attribute = new IDCAttribute(attributeName);
                List<IDCAttributeValue> attributeValues = attribute.getIDCAttributeValues();
                if (attributeValues == null) {
                    attributeValues = new ArrayList<IDCAttributeValue>();
                    attribute.setIDCAttributeValues(attributeValues);
                }
                List<PolicyAttributeValue> values = nameValueMap.get(attributeName);
                if (values != null && !values.isEmpty()) {
                    PolicyAttributeValue value = values.get(0);
                    attribute.setAttributeId(value.getAttributeId());
                    attribute.setLabel(value.getAttributeLabel());
                    for (PolicyAttributeValue v: values) {
                        if (v.getCatalog() != null) {
                            if (v.getCatalog().isCertifiable()) {
                                IDCAttributeValue idcValue = createIDCAttributeValue(v);
                                attributeValues.add(idcValue);
                            } else {
                                CertificationUtil.logger.info("Entitlement :" + v.getAttributeValue() +
                                                              " is not certifiable, will not be included in certification");
                            }
                        } else {
                            CertificationUtil.logger.info(" no catalog entry for entitlement:" +
                                                          v.getAttributeValue());
                        }
                    }
                }
                if (attribute.getIDCAttributeValues().size() > 0) {
                    attributes.add(attribute);
                }
            }
        }

        return attributes;
    }

    // Callers pass only values with a catalog entry, because the catalog is read without a null
    // check. The shown value is the catalog display name, or the entity name when there is none.
    // The certifier user string is parsed as a long; the certifier role is not copied here.
    private static IDCAttributeValue createIDCAttributeValue(PolicyAttributeValue policyAttributeValue) {
        IDCAttributeValue attributeValue = new IDCAttributeValue();
        if (policyAttributeValue != null) {
            attributeValue.setIamAttributeValueId(policyAttributeValue.getAttributeValueId());
            Catalog  catalog = policyAttributeValue.getCatalog();
            if(catalog.getEntityDisplayName()!=null){
                attributeValue.setValue(catalog.getEntityDisplayName());            
            }else{
            	attributeValue.setValue(catalog.getEntityName());
            }
            attributeValue.setGlossaryDefinition(catalog.getEntityDisplayName());
            attributeValue.setGlossaryShortDescription(catalog.getEntityDescription());
            attributeValue.setAuditObjective(catalog.getAuditObjectives());
            attributeValue.setEntityType(catalog.getEntityType().getValue());
            attributeValue.setCategory(catalog.getCategoryName());
            if (catalog.getCertifierUser() != null) {
                attributeValue.setDataOwner(Long.parseLong(catalog.getCertifierUser()));
            }
            attributeValue.setItemRisk(policyAttributeValue.getItemRisk());
            attributeValue.setSummaryRisk(policyAttributeValue.getSummaryRisk());
            attributeValue.setLastCertificationDecision(policyAttributeValue.getLastCertificationDecision());
            attributeValue.setUdfMap(policyAttributeValue.getUdfAttributeMap());

        }
        return attributeValue;
    }

    // The three find methods read one field from each wrapper into a list in input order, keeping
    // duplicates and null ids, so for the same input their lists line up index by index. A null
    // input gives an empty list.
    public static List<Long> findUserIdsFromAccountAttributes(List<IDCAccountAttributeWrapper> aaws) {
        List<Long> ids = new ArrayList<Long>();
        if (aaws != null) {
            for (IDCAccountAttributeWrapper aaw: aaws) {
                ids.add(aaw.getUserId());
            }
        }
        return ids;
    }

    public static List<Long> findAccountIdsFromAccountAttributes(List<IDCAccountAttributeWrapper> aaws) {
        List<Long> ids = new ArrayList<Long>();
        if (aaws != null) {
            for (IDCAccountAttributeWrapper aaw: aaws) {
                ids.add(aaw.getAccountId());
            }
        }
        return ids;
    }

    public static List<Long> findAttributeValueIdsFromAccountAttributes(List<IDCAccountAttributeWrapper> aaws) {
        List<Long> ids = new ArrayList<Long>();
        if (aaws != null) {
            for (IDCAccountAttributeWrapper aaw: aaws) {
                ids.add(aaw.getAttributeValueId());
            }
        }
        return ids;
    }

    // Same grouping as createAttributeNameAttributeValuesMap but it returns an empty map instead
    // of null for an empty input; the raw Map is used by its caller as a map from attribute name
    // to list of policy values.
    private static Map getNameValueMap(List<PolicyAttributeValue> values) {
        Map<String, List<PolicyAttributeValue>> nameValueMap =
            new HashMap<String, List<PolicyAttributeValue>>();
        if (values != null) {
            for (PolicyAttributeValue value: values) {
                List<PolicyAttributeValue> valueList = nameValueMap.get(value.getAttributeName());
                if (valueList == null) {
                    valueList = new ArrayList<PolicyAttributeValue>();
                    nameValueMap.put(value.getAttributeName(), valueList);
                }
                valueList.add(value);
            }
        }
        return nameValueMap;
    }

    public void sendNotifications(IdentityCertification idc) {
    }

    // Returns the role ids assigned to the organization and, when isHierarchical, to its
    // descendants down to hierarchyDepth levels, collapsed into a set. With filterHighRiskRoles
    // the set is replaced by what the role service's filterRolesByItemRisk returns for the high
    // risk level.
    public Set<Long> getRoleIds(Organization organization, boolean isHierarchical, int hierarchyDepth,
    																	boolean filterHighRiskRoles) {

        List<Long> roleIds = new ArrayList<Long>();
        
        //use Set to avoid duplicate entries
        Set<Long> roleIdSet = new HashSet<Long>();
        List<Long> organizationIds = new ArrayList<Long>();
        organizationIds.add(organization.getId());
        if (isHierarchical) {
            // The organization service's list goes to getChildOrganizationIds, which removes
            // entries from it while it walks it.
            organizationIds.addAll(getChildOrganizationIds(this.organizationService.getOrganizations(),
                                                           organization, hierarchyDepth));
        }

        roleIds = this.organizationService.getRoleIdsByOrganizations(organizationIds);
        if (roleIds != null) {
            roleIdSet.addAll(roleIds);
        }
        if(filterHighRiskRoles){
        	logger.fine("filtering out high risk roles for role certification");        	
        	   roleIdSet = this.roleService.filterRolesByItemRisk(new ArrayList<Long>(roleIdSet), RiskConstants.RISK_LEVEL_HIGH);
        }

        return roleIdSet;

    }


    // Copies profile, address, risk and audit fields from the user into the given IDCUser
    // subclass. Only with populateOrgAndManager does it make the two extra lookups that fill the
    // organization name and the manager's user name; the organization and manager ids themselves
    // are always copied.
    public void copyUserToIDCUser(IDCUser idcUser, User gu, boolean populateOrgAndManager) {


        idcUser.setPrimaryEmail(gu.getEmail());
        idcUser.setPhone(gu.getPhoneNumber());
        idcUser.setEmployeeId(gu.getEmployeeId());
        idcUser.setCreateDate(gu.getCreateDate());
        idcUser.setUpdateDate(gu.getUpdateDate());
        idcUser.setCreateUser(gu.getCreatedBy());
        idcUser.setUpdateUser(gu.getUpdatedBy());
        idcUser.setCountryOrRegion(gu.getCountry());
        idcUser.setStateOrProvince(gu.getStateOrProvince());
        idcUser.setCity(gu.getCity());
        idcUser.setStreet(gu.getStreet());
        idcUser.setZipOrPostalCode(gu.getPostalCode());
        idcUser.setLocation(gu.getLocation());
        idcUser.setTitle(gu.getTitle());
        idcUser.setOfficeName(gu.getOffice());

        //Also set Org Name but only when the Org Id is set on the User
        if (gu.getOrganizationId() != null && populateOrgAndManager) {
            Organization organization = this.organizationService.getOrganization(gu.getOrganizationId());
            idcUser.setOrganizationName(organization.getName());
        }

        idcUser.setOrganizationId(gu.getOrganizationId());
        idcUser.setDepartment(gu.getDepartmentNumber());
        idcUser.setGenerationQualifier(gu.getGenerationQualifier());
        idcUser.setIdentityStatus(gu.getStatus());
        idcUser.setCommonName(gu.getCommonName());
        idcUser.setStartDate(gu.getHireDate());
        idcUser.setAccountLocked(gu.getAccountLocked());
        idcUser.setUDFData(gu.getUdfMap());

        if (gu.getManagerId() != null && populateOrgAndManager) {
            User manager = this.userService.getUser(gu.getManagerId());
            // A manager id that does not resolve to a user leaves the manager name unset while the
            // id below is still copied.
            if (manager != null) {
                idcUser.setManager(manager.getUserName());
            }
        }
        idcUser.setManagerId(gu.getManagerId());

      idcUser.setSummaryRisk(gu.getSummaryRisk());
      idcUser.setRoleSummaryRisk(gu.getRoleSummaryRisk());
      idcUser.setAccountSummaryRisk(gu.getAccountSummaryRisk());
      idcUser.setEntitlementSummaryRisk(gu.getEntitlementSummaryRisk());


        idcUser.setUserName(gu.getUserName());
        idcUser.setFirstName(gu.getFirstName());
        idcUser.setLastName(gu.getLastName());
        idcUser.setMiddleName(gu.getMiddleName());
        idcUser.setPhone(gu.getPhoneNumber());
        idcUser.setEmployeeId(gu.getEmployeeId());
        idcUser.setEmployeeType(gu.getEmployeeType());
        idcUser.setCreateUser(gu.getCreatedBy());
        idcUser.setCreateDate(gu.getCreateDate());
        idcUser.setUpdateUser(gu.getUpdatedBy());
        idcUser.setUpdateDate(gu.getUpdateDate());
        idcUser.setJobCodes(gu.getJobCode());
        idcUser.setCustomProperties(gu.getCustomProperties());

    }

    // Only this variant records the source user id as iamUserId; the endpoint and role user
    // variants do not set it here.
    public IDCUser createIDCUserFromUser(User gu) {
        IDCUser idcUser = new IDCUser();
        copyUserToIDCUser(idcUser, gu, true);
        idcUser.setIamUserId(gu.getId());
        return idcUser;
    }

    public IDCEndPointUser createIDCEndPointUserFromUser(User gu) {
        IDCEndPointUser idcUser = new IDCEndPointUser();
        copyUserToIDCUser(idcUser, gu, true);
        return idcUser;
    }

    // Role users are built without the organization and manager lookups, so the organization name
    // and manager name stay unset.
    public IDCRoleUser createIDCRoleUserFromUser(User gu) {
        IDCRoleUser idcUser = new IDCRoleUser();
        copyUserToIDCUser(idcUser, gu, false);
        return idcUser;
    }


    // Checks a cleartext password against the current user's stored one through a pluggable
    // verifier. The verifier class name comes from the OIM.OldPasswordValidator system property
    // and its instance from the plugin registry. A null array throws InvalidArgumentException; a
    // failure reading the property, loading the plugin or verifying is logged and rethrown as
    // CertificationEngineException carrying a log key.
    boolean validateCurrentPassword(char [] cleartextPassword)
        throws InvalidArgumentException, CertificationEngineException
    {
        final String METHODNAME="validateCurrentPassword";

        
        LOGGER.entering(CLASSNAME, METHODNAME);

        if (null == cleartextPassword)
        {
            InvalidArgumentException iae=
                new InvalidArgumentException("IAM-8050034", null);
               LOGGER.throwing(CLASSNAME, METHODNAME, iae);
            throw iae;
        }

        // read the name of the implementation class for PasswordVerifier
        String pwdVerifierClassName;
        try
        {
            // The property is read through the cache, so a changed verifier class name is seen
            // only once the cached entry is replaced.
            pwdVerifierClassName = getSystemPropertyValue("OIM.OldPasswordValidator");
        } // try
        catch (SystemConfigurationServiceException ex)
        {
            LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050035",
                        "OIM.OldPasswordValidator");
            CertificationEngineException exceptionToThrow =
                logAndConstructServerException(CLASSNAME, METHODNAME, ex);
            
                LOGGER.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
            throw exceptionToThrow;
        } // catch (SystemConfigurationServiceException ex)

        // obtain an instance of the password verifier
        String pluginPointClassName= PasswordVerifier.class.getName();

        PasswordVerifier passwordVerifier;

        try
        {
            // The plugin registry builds the verifier from the plugin point name and the
            // configured class name, so the class must be registered for the PasswordVerifier
            // plugin point.
            PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
            passwordVerifier =
                (PasswordVerifier) pluginRegistry.getPluginInstance(pluginPointClassName, pwdVerifierClassName);
        } // try
        catch (PluginException ex)
        {
            LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050036",
                pluginPointClassName);
            CertificationEngineException exceptionToThrow =
                logAndConstructServerException(CLASSNAME, METHODNAME, ex);
            
                LOGGER.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
            throw exceptionToThrow;
        } // catch (PluginException ex)

        // Retrieve user key and login from OIM context
        String userKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

        // the user login is always passed to the verifier when available
        String userLogin = null;
        // The user key comes from the context's user preferences; the login is passed as null when
        // the context has no OIM user.
        if (ContextManager.getOIMUser() != null)
        {
            userLogin = ContextManager.getOIMUser().toString();
        } // if (ContextManager.getOIMUser() != null)

        // validate password
        boolean isPasswordValid;
        try
        {
            isPasswordValid =
                passwordVerifier.isOldPasswordCorrect(userKey, userLogin, cleartextPassword);
        } // try
        catch (PasswordVerificationException ex)
        {
            LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050038");
            CertificationEngineException exceptionToThrow =
                logAndConstructServerException(CLASSNAME, METHODNAME, ex);
            
                LOGGER.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
            throw exceptionToThrow;
        } // catch (PasswordVerificationException ex)
        finally
        {
            // The caller's array is overwritten with zero characters once the verification call
            // returns or throws, so its contents cannot be used after this method.
            Arrays.fill(cleartextPassword, '\0');
        }

      
        LOGGER.exiting(CLASSNAME, METHODNAME, isPasswordValid);
        return isPasswordValid;
    } // validateCurrentPassword()


    // Reads a system property through the platform cache, calling the configuration service only
    // when the cache has no entry and storing the result in the SystemProperties group. Returns
    // null when the property is not found; a service failure is thrown to the caller.
    private String getSystemPropertyValue(final String systemPropertyName) throws SystemConfigurationServiceException {

        Cache cache = Cache.getInstance();
        SystemProperty sysProp = (SystemProperty)cache.getFromCache(systemPropertyName);
        if (null == sysProp) {
              SystemConfigurationService sysConfService =
              Platform.getService(SystemConfigurationService.class);
            

            sysProp =
                    sysConfService.getSystemProperty(systemPropertyName);
            cache.putInCache(systemPropertyName, sysProp, "SystemProperties");
        }

        String ptyValue = (sysProp == null) ? null : sysProp.getPtyValue();
    

        return ptyValue;
    }


    // Asks the configuration service on every call, so a changed value is seen at once. A service
    // exception is logged as a warning and, like a missing property, gives null.
    private String getNonCachedSystemPropertyValue(final String systemPropertyName) {
        SystemProperty sysProp = null;
        try {
          SystemConfigurationService sysConfService =
          Platform.getService(SystemConfigurationService.class);
          sysProp = sysConfService.getSystemProperty(systemPropertyName);
        } catch (SystemConfigurationServiceException e) {
            CertificationUtil.logger.warning("Unable to find system property : " +
                                                        systemPropertyName +
                                                ". Caught exception: " + e.getMessage());
        }
        if (sysProp != null) {
            return sysProp.getPtyValue();
        } else {
            return null;
        }
    }

    // True only for a non-null collection with at least one element.
    public static boolean isValidEntitySet(Collection entityIds) {
        if (entityIds != null && !entityIds.isEmpty()) {
            return true;
        }
        return false;
    }

    // Casts every element to AbstractDomainObject, so the list must hold only such objects;
    // getEntityIds below skips other elements instead.
    public static Set<Long> getEntityIdSet(List<?> abstractDomainObjects) {
        Set<Long> entityIds = new HashSet<Long>();
        if (abstractDomainObjects != null && !abstractDomainObjects.isEmpty()) {
            for (Object object: abstractDomainObjects) {
                entityIds.add(((AbstractDomainObject) object).getEntityId());
            }
        }
        return entityIds;
    }

    static Set<Long> getEntityIds(List<?> objects) {
        Set<Long> entityIds = new HashSet<Long>();
        if (objects != null && !objects.isEmpty()) {
            for (Object o: objects) {
                if (o instanceof AbstractDomainObject) {
                    AbstractDomainObject ado = (AbstractDomainObject) o;
                    entityIds.add(ado.getEntityId());
                }
            }
        }
        return entityIds;
    }

    // Maps a certification state to its phase: states from phase 1 through phase 1 verification
    // give 1, from phase 2 through phase 2 verification give 2, and final review or any higher
    // state gives 3. A state outside all three ranges falls back to 1.
    public static int findPhaseNumber(int certificationState){
            if ( certificationState >= STATE_PHASE_1.intValue() && certificationState <= STATE_PHASE_1_V.intValue()){
            return 1;
            }

            if( certificationState >= STATE_PHASE_2.intValue() && certificationState <= STATE_PHASE_2_V.intValue()){
            return 2;
            }

            if( certificationState >= STATE_FINAL_REVIEW.intValue() ){
            return 3;
            }			


            return 1;                    
        }



    // ONE_PHASE, TWO_PHASE and FINAL_REVIEW map to 1, 2 and 3; any other value keeps the starting
    // count of 1.
    public static int findPhaseCount(TotalPhases totalPhases) {
        int phaseCount=1;

        switch (totalPhases) {
        case ONE_PHASE:
            phaseCount = 1;
            break;
        case TWO_PHASE:
            phaseCount = 2;
            break;
        case FINAL_REVIEW:
            phaseCount = 3;
            break;
        default:
            break;
        }

        return phaseCount;
    }
   
    // A user gives its display name; any other certifier is cast to Role and gives its catalog
    // display name, or its name when it has no catalog entry. Returns null for a null certifier.
    public static String getCertifierDisplayName(AbstractEntity certifier){    	
    	String displayName = null;
    	if( certifier != null ) {    		
	        displayName = (certifier instanceof User)? ((User)certifier).getDisplayName() : 
	        			  ( ( ((Role)certifier).getCatalog() != null )? ((Role)certifier).getCatalog().getEntityDisplayName() : ((Role)certifier).getName() );
    	}    		
        return displayName;
    }   
    // USER for a User and ROLE for any other entity; null when there is no certifier.
    public static Integer getCertificationReviewerType(AbstractEntity certifier){    	
    	if( certifier != null ) {    		
	        return (certifier instanceof User) ? ReviewerType.USER.getKey() : ReviewerType.ROLE.getKey();	              	 
    	}    		
        return null;
    }
    // A user gives its login name and any other certifier, cast to Role, its role name; null for a
    // null certifier.
    public static String getCertifierUserName(AbstractEntity certifier){    	
    	String displayName = null;
    	if( certifier != null ) {    		
    		 displayName = (certifier instanceof User)? ((User)certifier).getUserName() : ((Role)certifier).getName();         
    	}    		
        return displayName;
    }   
   
    // Returns the decision table names for a certification type in a fixed order, four names for
    // each of the types 3, 12, 16 and 32; any other type gives an empty list. Types 3, 16 and 32
    // all include the account and account attribute value tables, and 3 and 16 both include the
    // user table.
    public static List<String> getDecisionTableNamesByType(int certificationType){
    	List<String>  decisionTableNames = new ArrayList<String>();
    	switch (certificationType) {

        case 3:

            decisionTableNames.add(EntityType.USER.decisionTableName());
            decisionTableNames.add(EntityType.USER_ROLE.decisionTableName());
            decisionTableNames.add(EntityType.ACCOUNT.decisionTableName());
            decisionTableNames.add(EntityType.ACCOUNT_ATTRIBUTE_VALUE.decisionTableName());

            break;
        case 12:

            decisionTableNames.add(EntityType.ROLE.decisionTableName());
            decisionTableNames.add(EntityType.ROLE_USER.decisionTableName());
            decisionTableNames.add(EntityType.POLICY.decisionTableName());
            decisionTableNames.add(EntityType.POLICY_ATTRIBUTE_VALUE.decisionTableName());

            break;
        case 16:

            decisionTableNames.add(EntityType.APPLICATION_INSTANCE.decisionTableName());
            decisionTableNames.add(EntityType.USER.decisionTableName());
            decisionTableNames.add(EntityType.ACCOUNT.decisionTableName());
            decisionTableNames.add(EntityType.ACCOUNT_ATTRIBUTE_VALUE.decisionTableName());

            break;
        case 32:

            decisionTableNames.add(EntityType.ENTITLEMENT_DEFINITION.decisionTableName());
            decisionTableNames.add(EntityType.ENTITLEMENT_DEFINITION_USER.decisionTableName());
            decisionTableNames.add(EntityType.ACCOUNT.decisionTableName());
            decisionTableNames.add(EntityType.ACCOUNT_ATTRIBUTE_VALUE.decisionTableName());

            break;
        default:
            break;
        }

    	return decisionTableNames;
    }
    // Read-only holder for one reviewer action: the decision code, comments, reviewer id, action
    // date and status end date. getDecisions fills it from task actions and getFinalDecision
    // chooses among them.
    public static class CertificationDecision {
        private Integer certified;    
        private String certificationComments; 
        private Long certifiedById;
        private Date certificationDate;   
        private Date statusEndDate;   
        
        public CertificationDecision(Integer certified, String certificationComments, Long certifiedById, 
        		                     Date certificationDate, Date statusEndDate) {
            this.certified = certified;
            this.certificationComments = certificationComments;
            this.certifiedById = certifiedById;
            this.certificationDate = certificationDate;
            this.statusEndDate = statusEndDate;
        }
        public Integer getCertified() {
            return certified;
        }
        public String getCertificationComments() {
            return certificationComments;
        }
        public Long getCertifiedById() {
            return certifiedById;
        }
        public Date getCertificationDate() {
            return certificationDate;
        }
        public Date getStatusEndDate() {
        	return statusEndDate;
        }    
    }   
    
    // Chooses the decision that counts from a phase-to-decision map. Phase 1 verification is
    // preferred over phase 1, and phase 2 verification over phase 2. The phase 2 decision wins
    // when its code is set and is not abstain; otherwise the phase 1 decision is returned, which
    // can be null. Example: phase 1 certify with phase 2 abstain gives the phase 1 decision.
    public static CertificationDecision getFinalDecision(Map<Integer,CertificationDecision> decisions){
    	CertificationDecision P1D =  decisions.get(STATE_PHASE_1_V);    	  	
    	if( P1D == null ){
    		P1D = decisions.get(STATE_PHASE_1);       		
    	}
    	CertificationDecision P2D =  decisions.get(STATE_PHASE_2_V);
    	  	
		if( P2D == null ) {
			P2D = decisions.get(STATE_PHASE_2);		
		} 
    	
    	return ( P2D != null && P2D.getCertified() != null && P2D.getCertified() != STATUS_ABSTAIN )? P2D:P1D;    	 
    }
    
    // Gathers reviewer decisions for entities of one type in a certification, as entity id to
    // phase to decision. Phase 2 verification actions are read first; any entity decided there is
    // removed from the caller's entityIds set, so the second query, for phases 1, 1 verification
    // and 2, does not fetch actions for it. The caller's set is therefore smaller afterwards.
    public Map<Long, Map<Integer, CertificationDecision>> getDecisions (IdentityCertification certification, EntityType entityType, Set<Long> entityIds) {
       
        Map<Long, Map<Integer, CertificationDecision>> decisions = new HashMap<Long, Map<Integer, CertificationDecision>>();
        Set<EntityType> entityTypes = new HashSet<EntityType>();
        entityTypes.add(entityType);

        // decisions taken in the phase 2 verification tasks
        List<Integer> states = new ArrayList<Integer>();
        states.add(STATE_PHASE_2_V);
        List<CertificationTaskInfo> p2vTasks = certificationTaskManager.getTaskInfosByCertificationIdAndState(certification.getId(), states, null);       
        if (p2vTasks != null && p2vTasks.size() > 0) {
	        Set<String> taskUids = new HashSet<String>();
	        for(CertificationTaskInfo p2vTask :p2vTasks){
	        	taskUids.add(p2vTask.getUid());
	        }
	        List<CertificationTaskAction> p2vActions = certificationTaskManager.getTaskActions(taskUids, entityIds, entityTypes);
	        if (p2vActions != null ) {
	            for (CertificationTaskAction action : p2vActions) {
	                // Only the first non-abstain verification action seen for an entity is kept;
	                // later actions for the same entity are ignored because the entity already has
	                // a map.
	                if (action.getEntityId() != null && action.getAction() != null &&
	                    action.getAction() != STATUS_ABSTAIN &&
	                    decisions.get(action.getEntityId()) == null ) {
	                    Map<Integer, CertificationDecision> p2vDecision =
	                        new HashMap<Integer, CertificationDecision>();
	                    p2vDecision.put(STATE_PHASE_2_V,
	                                    new CertificationDecision(action.getAction(),
	                                                              action.getActionComments(),
	                                                              action.getReviewerId(), action.getActionDate(), action.getStatusEndDate()));
	                    decisions.put(action.getEntityId(), p2vDecision);
	                    entityIds.remove(action.getEntityId());
	                }
	            }
	        }
        }
        // A new list is needed here because the first list was handed to the task manager, and the
        // second query must ask for the three earlier states only.
        states = new ArrayList<Integer>();
        // decisions taken in the remaining phases
        states.add(STATE_PHASE_1);
        states.add(STATE_PHASE_1_V);
        states.add(STATE_PHASE_2);
        List<CertificationTaskInfo> tasks = certificationTaskManager.getTaskInfosByCertificationIdAndState(certification.getId(), states, null);
        if (tasks != null && tasks.size() > 0) {
	        Set<String> taskUids = new HashSet<String>();
	        for(CertificationTaskInfo task :tasks){
	        	taskUids.add(task.getUid());
	        }
	        List<CertificationTaskAction> actions =
	            certificationTaskManager.getTaskActions(taskUids, entityIds,
	                                                    entityTypes);

	        if (actions != null) {
	            for (CertificationTaskAction action : actions) {
	                // For the earlier phases the first action per entity and phase wins, and
	                // actions that carry a recipient id are ignored.
	                if (action.getEntityId() != null && action.getAction() != null &&
	                    (decisions.get(action.getEntityId()) == null ||
	                     decisions.get(action.getEntityId()).get(action.getPhase()) == null) && 
	                     action.getRecipientId() == null) {
	                    Map<Integer, CertificationDecision> phaseToDecisionMap =
	                        decisions.get(action.getEntityId());
	                    if (phaseToDecisionMap == null) {
	                        phaseToDecisionMap = new HashMap<Integer, CertificationDecision>();
	                        decisions.put(action.getEntityId(), phaseToDecisionMap);
	                    }
	                    phaseToDecisionMap.put(action.getPhase(),
	                                           new CertificationDecision(action.getAction(),
	                                                                     action.getActionComments(),
	                                                                     action.getReviewerId(), action.getActionDate(), action.getStatusEndDate()));
	                }
	            }
	        }
        }
        return decisions;
    }

    // True only when the configuration is present and its include-active setting is 0; any other
    // value, or a null configuration, includes inactive users.
    public boolean includeActiveUsersOnly(IDCConfiguration config) {
        boolean includeActiveUsers = false;
        if (config != null) {
            if ( config.getIncludeActiveUsersAndAccounts() == 0) {
                includeActiveUsers = true;
            }
        }
        return includeActiveUsers;
    }

    /**
        Creates an instance of CertificationEngineException and logs the specified exception and a message
        containing the log key.

        @param className Name of the class from where this method was called
        @param methodName Name of the method from where this method was called
        @param e Throwable object representing an exception

        @return An instance of CertificationEngineException that has a log key which is the current time (in milliseconds)
    */
    public static CertificationEngineException logAndConstructServerException(String className,
                                                                             String methodName,
                                                                             java.lang.Exception e)
    {
        // generate an identifier and log it with the actual root cause
        String logKey = String.valueOf((new Date ()).getTime());
        // Two exceptions built in the same millisecond get the same key. The cause is logged with
        // the localized message holding the key, while only the key travels in the returned
        // exception, so the full cause is found in the server log.
        String[] errorData ={logKey};
       
        String errorMessage = LRB.getLocalizedStringByServerLocale("IAM-8010007", errorData);
        LOGGER.logp(Level.WARNING, className, methodName, errorMessage, e);

        // construct exception with the id that non-Java clients will get
        CertificationEngineException exceptionToThrow = new CertificationEngineException(logKey);

       return exceptionToThrow;
    } // logAndConstructServerException()
    
    public static String getLocalizedStringByUser(User user, String messageKey,
                                                          String[] messageArgs)
       {
           // Get Locale from user
           Locale locale = user.getLocale();

           // Look up the message in the ResourceBundle based on the user Locale.
           // If the Locale is unavailable, use the server Locale instead
           String localizedString =
               (null == locale)
               ? LRB.getLocalizedStringByServerLocale(messageKey, messageArgs)
               : LRB.getLocalizedStringByLocale(locale, messageKey, messageArgs);

           return localizedString;
       } // getLocalizedStringByUser()
    
      // Users get messages in their own locale, falling back to the server locale when they have
      // none; roles and any other entity, null included, always get the server locale.
      public static String getLocalizedString(AbstractEntity entity, String messageKey, String[] messageArgs){
    	  if(entity instanceof User){
    		  return CertificationUtil.getLocalizedStringByUser((User)entity,messageKey,messageArgs);
    	  }else{
    		  return LRB.getLocalizedStringByServerLocale(messageKey, messageArgs);
    	  }
      }
    

    // Identity-store user ids are strings; each is parsed into a Long, so a non-numeric id throws
    // NumberFormatException.
    public List<Long> getUserIdsFromUserList(List<oracle.iam.identity.usermgmt.vo.User> users) {
        List<Long> userIds = new ArrayList<Long>();
        if (users != null) {
            for (oracle.iam.identity.usermgmt.vo.User u : users) {
                userIds.add(Long.valueOf(Long.parseLong(u.getId())));
            }
        }
        return userIds;
    }

    // Multiple phase 1 primary reviewer tasks need both their own configuration flag and
    // multi-phase enabled; a null configuration gives false.
    public static boolean isAllowMultipleP1PRTasks(IDCConfiguration config) {

        if (config != null && config.isAllowMultipleP1PrimaryReviewers() &&
            config.isAllowMultiPhase()) {
            return true;
        }
        return false;
    }


    // When self-certification is not allowed, each certifier who is also in their own user set
    // loses that user. That user is then moved to an alternate reviewer. Alternates are merged in,
    // adding to any existing entry for the same alternate user.
    public void findAlternateReviewersToAvoidSelfCertification(String certificationName, Map<User, Set<Long>> managerToUsersMap,
                                                               IDCConfiguration configuration) {
        // Alternates are gathered in a separate map and merged after the loop, because adding keys
        // to managerToUsersMap while iterating its key set would throw
        // ConcurrentModificationException. Example: certifier M with users {M, U1} and alternate A
        // gives M to {U1} and A to {M}.
        Map<User, Set<Long>> alternateReviewerMap = new HashMap<User, Set<Long>>();
        if (configuration.isDisallowSelfCertification()) {
            
            for(User certifier : managerToUsersMap.keySet()) {
                Set<Long> userIds = managerToUsersMap.get(certifier);
                if (userIds != null && userIds.contains(certifier.getId())) {
                    User alternateCertifier =
                        findAlternateReviewerToAvoidSelfCertification(certifier,configuration,certificationName);
                    // An exception from the alternate lookup leaves this method before the merge,
                    // so certifiers handled earlier have already lost their own id while their
                    // alternates are not added.
                    userIds.remove(certifier.getId());
                    if (alternateReviewerMap.get(alternateCertifier) == null ) {
                        alternateReviewerMap.put(alternateCertifier, new HashSet<Long>());
                        }
                    alternateReviewerMap.get(alternateCertifier).add(certifier.getId());
                }
            }
        }
        for (Map.Entry<User, Set<Long>> entry : alternateReviewerMap.entrySet()) {
            // When the alternate already reviews other users, the moved user is added to that
            // existing set instead of replacing it.
            Set<Long> existingUserIds = managerToUsersMap.get(entry.getKey());
            if (existingUserIds == null) {
                managerToUsersMap.put(entry.getKey(), entry.getValue());
            } else {
                existingUserIds.addAll(entry.getValue());
            }
        }
    }


    /** For a given certifier, this method resolves the appropriate alternate reviewer for preventing self certification.
        An exception is thrown if the resolution process fails.
     
        @param certifier : Manager of the user that can potentially have self certification violation.
        @param configuration: Request details
        @param certificationName : Name of certification, used for any exceptions thrown.
     @return User ; Alternate Reviewer/ certifier for a given identified manager
     @throws InvalidArgumentException 
     
     */
    public User findAlternateReviewerToAvoidSelfCertification(User certifier,
                                                         IDCConfiguration configuration,
                                                         String certificationName) throws InvalidArgumentException
    {
        User alternateCertifier;

        final String METHODNAME ="findAlternateReviewerToAvoidSelfCertification";
        
        // Three outcomes: no configured alternate fails; the global user manager value picks the
        // certifier's own manager; any other id picks that user, or that user's manager when that
        // user is the certifier. Each lookup that finds no user throws InvalidArgumentException
        // with the certification name among its arguments.
        Long alternateCertifierId = configuration.getAlternateCertifierId();
        
        // an alternate certifier must be specified
        if (null == alternateCertifierId)
        {
            InvalidArgumentException ex =
                new InvalidArgumentException("IAM-8010022", new String[]{certificationName});

            logger.throwing(CLASSNAME, METHODNAME,ex);
            throw ex;
        }

    
        if (CertificationConstants.CERTIFIER_TYPE_GLOBAL_USER_MANAGER.equals(alternateCertifierId))
        {
            // retrieve the line manager of certifier, as the alternate certifier.
            User certifierManager = userService.getUser(certifier.getManagerId());
            if (null == certifierManager)
            {
                InvalidArgumentException ex =
                    new InvalidArgumentException("IAM-8010023", new String[]{certificationName, certifier.getFirstName()});

                logger.throwing(CLASSNAME, METHODNAME,ex);
                throw ex;
            } // if (null == certifierManager)

            alternateCertifier = certifierManager;
            
        } 
        else        
        {
            // check if the userId provided belongs to an existing user.
            alternateCertifier = userService.getUser(configuration.getAlternateCertifierId());            
            if (null == alternateCertifier)
            {
                InvalidArgumentException ex =
                    new InvalidArgumentException("IAM-8010024",
                                                 new String[]{certificationName, configuration.getAlternateCertifierId().toString()});

                logger.throwing(CLASSNAME, METHODNAME,ex);
                throw ex;
            } // if (null == alternateCertifier)
            
            // When the configured alternate is the certifier, using them would still be
            // self-certification, so that user's manager is taken instead.
            if(alternateCertifier.getId().equals(certifier.getId()))
            {
                User alternateCertifierManager =
                    userService.getUser(alternateCertifier.getManagerId());
                
                if (null == alternateCertifierManager)
                {
                    InvalidArgumentException ex =
                    new InvalidArgumentException("IAM-8010022", new String[]{certificationName});

                    logger.throwing(CLASSNAME, METHODNAME,ex);
                    throw ex;
                } // if (null == alternateCertifierManager)
                
                alternateCertifier = alternateCertifierManager;
            }
        }
      
        return alternateCertifier;
    } // findAlternateReviewerToAvoidSelfCertification()
    
    
    // A null id gives null; otherwise the id is looked up as a user key, not as a login name.
    public User getUser(Long userId) {
        if (userId != null) {
            return this.getUser(userId.toString(), false);
        } else {
            return null;
        }

    }
    

    // Fetches the user with every attribute the user service lists, by key or by login name
    // depending on isUserName, and converts it to the common value object. Access denial, a
    // missing user and lookup failures are logged at FINE and give null.
    public User getUser(String userId, boolean isUserName) {
        User user = null;
        try {
            user =
                    ValueObjectsConverter.convertUser(getUserManagerInternal().getDetails(userId,this.userService.getAllUserAttributes(),isUserName),
                                                      null);
                                                     
        } catch (AccessDeniedException e) {
            CertificationUtil.logger.log(Level.FINE,
                                         " AccessDeniedException : while trying to find userId: " +
                                         userId);
        } catch (NoSuchUserException e) {
            CertificationUtil.logger.log(Level.FINE,
                                         " NoSuchUserException : while trying to find userId: " +
                                         userId);
        }catch(UserLookupException e) {
            CertificationUtil.logger.log(Level.FINE,
                    " UserLookupException : while trying to find userId: " +
                    userId);
       }
        return user;
    }
    
    // Fetches users in batches of BATCH_SIZE ids through IN searches on the user key. When UDF
    // attributes are given they are added into the caller's userAttributesToFetch set, which then
    // must not be null. A search error stops the loop and returns the users gathered so far, so a
    // partial list is possible. Null or empty ids give an empty list.
    public List<User> getUsers(List<Long> userIds,
                               Set<String> userAttributesToFetch,
                               Set<String> udfAttributesToFetch) {
        List<User> users = new ArrayList<User>();
        List<User> batchOfUsers = new ArrayList<User>();
        if (userIds != null && !userIds.isEmpty()) {
            ListBatcher batcher = new ListBatcher(userIds, BATCH_SIZE);
            while (batcher.hasValues()) {
                List<Long> batchOfUserIds = batcher.getValues();
                SearchCriteria sc =
                    new SearchCriteria(UserManagerConstants.AttributeName.USER_KEY.getId(),
                                       batchOfUserIds, SearchCriteria.Operator.IN);
                try {
                    if (udfAttributesToFetch != null && !udfAttributesToFetch.isEmpty()) {
                        // This adds to the same set on every batch; repeated names have no effect
                        // because it is a Set.
                        userAttributesToFetch.addAll(udfAttributesToFetch);
                    }
                    List<oracle.iam.identity.usermgmt.vo.User> oimUsers =
                        getUserManagerInternal().search(sc,userAttributesToFetch, null);
                    batchOfUsers = ValueObjectsConverter.convertUsers(oimUsers,udfAttributesToFetch);
                    users.addAll(batchOfUsers);
                } catch (AccessDeniedException e) {
                    logger.log(Level.FINE,
                               " AccessDeniedException : while trying to find users by Ids: ");
                    return users;
                } catch (UserSearchException e) {
                    logger.log(Level.FINE,
                               " UserSearchException : while trying to find users by Ids: ");
                    return users;
                }

                // The batcher advances only after a successful search, since both error paths
                // return first.
                batcher.next();
            }
            return users;
        } else
            return users;
    }


    // Fetches every organization through a begins-with search on the name with "%" and all
    // organization attributes. Errors are logged at FINE and give null, while the id-based
    // overload below gives an empty or partial list instead.
    public List<Organization> getOrganizations() {
        try {
            return ValueObjectsConverter.convertOrganizations(getOrganizationManagerInternal().search(getOrgSearchCriteriaForAll(),
                                                                              organizationService.getAllAttributes(),
                                                                              null));
                                                     
        } catch (OrganizationManagerException e) {
            CertificationUtil.logger.log(Level.FINE,
                                         " OrganizationManagerException : while trying to find organizations ");
        } catch (AccessDeniedException e) {
            CertificationUtil.logger.log(Level.FINE,
                                         " AccessDeniedException : while trying to find organizations ");
        }
        return null;
    }

    // Same batching as getUsers: one IN search on the organization id per batch, stopping with
    // what was gathered at the first error. Null or empty ids give an empty list.
    public List<Organization> getOrganizations(List<Long> organizationIds) {
        List<Organization> orgList = new ArrayList<Organization>();

        if (organizationIds != null && !organizationIds.isEmpty()) {
            ListBatcher batcher = new ListBatcher(organizationIds, BATCH_SIZE);
            while (batcher.hasValues()) {
                List<Long> batchOfIds = batcher.getValues();
                List<Organization> batchOfOrgs;
                try {
                    batchOfOrgs =
                            ValueObjectsConverter.convertOrganizations(getOrganizationManagerInternal().search(getOrgSearchCriteriaByIds(batchOfIds),
                                                                                                          organizationService.getAllAttributes(),
                                                                                                          null));
                    orgList.addAll(batchOfOrgs);
                } catch (OrganizationManagerException e) {
                    CertificationUtil.logger.log(Level.FINE,
                                                 " OrganizationManagerException : while trying to find organizations ");
                    return orgList;
                } catch (AccessDeniedException e) {
                    CertificationUtil.logger.log(Level.FINE,
                                                 " AccessDeniedException : while trying to find organizations ");
                    return orgList;
                }
                batcher.next();
            }

            return orgList;
        } else
            return orgList;
    }

    // Holds at most one element; a failed lookup adds null to the list, because getOrganization
    // returns null on errors.
    public List<Organization> getOrganizationsByUser(User user) {

        List<Organization> result = new ArrayList<Organization>();
        if (user.getOrganizationId() != null) {
            Organization organization = getOrganization(user.getOrganizationId());
            result.add(organization);
        }
        return result;
    }
    public Organization getOrganization(Long organizationId) {
        try {
            return ValueObjectsConverter.convertOrganization(getOrganizationManagerInternal().getDetails(String.valueOf(organizationId),
                                                                               organizationService.getAllAttributes(),
                                                                               false));
        } catch (OrganizationManagerException e) {
            CertificationUtil.logger.log(Level.FINE,
                                         " OrganizationManagerException : while trying to find organizationid: " +
                                         organizationId);
        } catch (AccessDeniedException e) {
            CertificationUtil.logger.log(Level.FINE,
                                         " AccessDeniedException : while trying to find organizationid: " +
                                         organizationId);
        }
        return null;
    }
    
    // Returns a list holding the organization's certifier user id, or an empty list when the id is
    // null, the attribute is not set or the lookup fails. Only that one attribute is requested
    // from the organization manager.
    public List<Long> getOrganizationManagersAsList(Long orgId) {
        List<Long> userIds =  new ArrayList<Long>();
        if(orgId!=null) {
        try {

            Set<String>   returnAttributes = new HashSet<String>();
            returnAttributes.add(OrganizationManagerConstants.AttributeName.ORG_CERTIFIER_USER_KEY.getId());

            oracle.iam.identity.orgmgmt.vo.Organization oimOrg =
                getOrganizationManagerInternal().getDetails(String.valueOf(orgId), returnAttributes,false);
            if (oimOrg != null &&
                oimOrg.getAttribute(OrganizationManagerConstants.AttributeName.ORG_CERTIFIER_USER_KEY.getId()) != null) {
                Long certifierId =
                    ValueObjectsConverter.getAttribute(oimOrg.getAttribute(OrganizationManagerConstants.AttributeName.ORG_CERTIFIER_USER_KEY.getId()),
                                                       Long.class);
                userIds.add(certifierId);
                CertificationUtil.logger.fine("found certifier user Id "+certifierId+"for org id:"+orgId);
            }else{
            	CertificationUtil.logger.fine("no certifier user for org id:"+orgId);
            }
        } catch (OrganizationManagerException e) {
            CertificationUtil.logger.log(Level.FINE,
                                         " OrganizationManagerException : while trying to find certifier user for organizationid: " +
                                         orgId);
        }
        }else{
        	CertificationUtil.logger.fine("org id is null");
        }
        return userIds;
    }
    
    // Any exception, including one from a null key, is logged at FINE and gives null.
    public Role getRole(Long roleKey) {
        Role role = null;
        try {
            role = ValueObjectsConverter.convertRole(getRoleManagerInternal().getDetails(roleKey.toString(),
                                                                     null));
        } catch (Exception e) {
            CertificationUtil.logger.log(Level.FINE,
                                         " RoleManagerException : while trying to find certifier Role for roleKey: " +
                                         roleKey);
        }
        return role;
    }
    
    // Only the ROLE reviewer type selects a role lookup; a null or any other type is treated as a
    // user id.
    public AbstractEntity getCertifier(Long certifierId,Integer certifierType){
    	AbstractEntity certifier = null;
        if( certifierType != null && certifierType.equals(ReviewerType.ROLE.getKey()) ){
        	certifier = getRole(certifierId);
        }else{
        	certifier = this.getUser(certifierId);
        }
        return certifier;
    }

    // Returns null for a null or empty list; getOrganizations(List) stops before calling this for
    // empty input.
    private SearchCriteria getOrgSearchCriteriaByIds(List<Long> organizationIds) {
        SearchCriteria sc = null;
        if (organizationIds != null && !organizationIds.isEmpty()) {
            sc =
 new SearchCriteria(OrganizationManagerConstants.AttributeName.ID_FIELD.getId(),
                                   organizationIds, SearchCriteria.Operator.IN);
        }
        return sc;
    }

    private SearchCriteria getOrgSearchCriteriaForAll() {
        SearchCriteria sc =
            new SearchCriteria(OrganizationManagerConstants.AttributeName.ORG_NAME.getId(), "%",
                               SearchCriteria.Operator.BEGINS_WITH);

        return sc;
    }
    
    // Lists certification composites keyed by domain and composite name, so several deployed
    // revisions of one composite appear once. Composites without a DN, or whose DN string is in
    // the disabled workflow list, are skipped. A non-empty search expression keeps only DNs
    // containing it, ignoring case. Any exception is logged and rethrown as
    // CertificationEngineException with a log key.
    public final Map<String, Composite> findComposites(String searchExpression) throws CertificationEngineException {

         final String METHODNAME = "findCompositeNames";
         Map<String, Composite> compositeNames = new HashMap<String, Composite>();
         WorkflowService wrkservice = Platform.getService(WorkflowService.class);
        
         try
         {
             
             List<Composite> compositeList = wrkservice.getAllSOACompositesByType(COMPOSITE_PROPERTY, "true");
             List<String> disabledWorkflows = new ArrayList<String>();
             for (WorkflowDefinition disabledWorkflow : wrkservice.getAllDisabledWorkflows()) {
                 disabledWorkflows.add(disabledWorkflow.getName());
             }
              
             for (Composite composite : compositeList)
             {
                 CompositeDN compositeDN = composite.getCompositeDN();
                 if (compositeDN == null || disabledWorkflows.contains(compositeDN.getStringDN()))
                 {
                         continue;
                 } // if (compositeDN == null)
                 boolean matches = true;
                 if (searchExpression != null &&  !searchExpression.equalsIgnoreCase(""))                     
                    if (!compositeDN.getStringDN().toLowerCase().contains(searchExpression.toLowerCase()))
                    {
                        matches = false;
                    }
                 if( matches  ) {
                    // use unique name which is composite dn name stripped of version 
                    // to avoid listing the same composite multiple times if there are multiple versions deployed 
                    String name = compositeDN.getDomainName()+"/"+compositeDN.getCompositeName();
                    // For a repeated name, a default revision always replaces the stored entry.
                    // Otherwise a stored non-default entry is replaced when its DN compares lower
                    // than the new one, while a stored default revision is never replaced by a
                    // non-default one.
                    if (!compositeNames.containsKey(name))
                    {
                        compositeNames.put(name, composite);
                    }                 
                    else {                  
                        Composite existingComposite = compositeNames.get(name); 
                        if(composite!=null && composite.isDefaultRevision()){
                            // the default revision replaces any other revision of the same composite
                            compositeNames.put(name, composite);
                            continue;
                        }
                        if(existingComposite!=null && !existingComposite.isDefaultRevision()){
                            if(existingComposite.getCompositeDN()!=null){
                                int result = existingComposite.getCompositeDN().compareTo(compositeDN);
                                if(result<0){
                                compositeNames.put(name, composite);
                              }
                            }
                        }
                    }
                 }   
             }
         }
         catch (Exception e)
         {
             final CertificationEngineException ex =
                 CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
             throw ex;

         } // catch (Exception e)
        
         return compositeNames;
    }
    
  // Same filtering as findComposites but over the service's default composites only; when two
  // share a domain and composite name, the first one listed is kept.
  public final Map<String, Composite> findDefaultComposites(String searchExpression) throws CertificationEngineException {

         final String METHODNAME = "findCompositeNames";
         Map<String, Composite> compositeNames = new HashMap<String, Composite>();
         WorkflowService wrkservice = Platform.getService(WorkflowService.class);
        
         try
         {
             
             List<Composite> compositeList = wrkservice.getAllSOADefaultCompositesByType(COMPOSITE_PROPERTY, "true");
             List<String> disabledWorkflows = new ArrayList<String>();
             for (WorkflowDefinition disabledWorkflow : wrkservice.getAllDisabledWorkflows()) {
                 disabledWorkflows.add(disabledWorkflow.getName());
             }
              
             for (Composite composite : compositeList)
             {
                 CompositeDN compositeDN = composite.getCompositeDN();
                 if (compositeDN == null || disabledWorkflows.contains(compositeDN.getStringDN()))
                 {
                         continue;
                 } // if (compositeDN == null)
                 boolean matches = true;
                 if (searchExpression != null &&  !searchExpression.equalsIgnoreCase(""))                     
                    if (!compositeDN.getStringDN().toLowerCase().contains(searchExpression.toLowerCase()))
                    {
                        matches = false;
                    }
                 if( matches  ) {
                    // use unique name which is composite dn name stripped of version 
                    // to avoid listing the same composite multiple times if there are multiple versions deployed 
                    String name = compositeDN.getDomainName()+"/"+compositeDN.getCompositeName();
                    if (!compositeNames.containsKey(name))
                    {
                        compositeNames.put(name, composite);
                    }                 
                   }
             }
         }
         catch (Exception e)
         {
             final CertificationEngineException ex =
                 CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
             throw ex;

         } // catch (Exception e)
        
         return compositeNames;
    }
    
    public Role getRole(String  roleName) {        
        return roleService.getRoleByRoleName(roleName);
    }
    
       
    // Both batch-size getters read their property without the cache and fall back to the given
    // default.
    public int getEntitlementCertificationEntitlementBatchSize(int defaultBatchSize) {
        return getIntValueFromSystemProperty(defaultBatchSize, "OIM.Certification.EntitlementCertEntitlementBatchSize");
      }
    
    public int getEntitlementCertificationThreadBatchSize(int defaultBatchSize) {
        return getIntValueFromSystemProperty(defaultBatchSize, "OIM.Certification.EntitlementCertBatchesPerThread");
      }
    
    // Reads the property fresh on each call and parses it as an int. A missing property or one
    // that is not a whole number, such as "50x", gives the default, while "250" gives 250.
    public int getIntValueFromSystemProperty(int defaultValue, String systemPropertyName) {
        logger.finest("--> Finding " + systemPropertyName + "...");
        String systemPropertyValue = this.getNonCachedSystemPropertyValue(systemPropertyName);
        if (systemPropertyValue != null) {
            logger.finest("--> Found value for " + systemPropertyName + " : " + systemPropertyValue);
            try {
                int entitlementBatchSize = Integer.parseInt(systemPropertyValue);
                return entitlementBatchSize;
            } catch (NumberFormatException e) {
                // incorrect format : will use the default value
                logger.finest("---> Incorrect format for " + systemPropertyName + " property. -- " + e.getMessage());
            }
        }
        return defaultValue;
    }
    
    // Throws a plain Exception when the creation context holds messages, with a localized header
    // before them. The full text is logged first; the thrown message is cut to its first 5000
    // characters with a localized footer added, so a 6000-character text becomes 5000 characters
    // plus the footer.
    public static void checkForCertificationCreationMessages(CertificationCreationContext certCreationContext, 
                                                             String errorMessageKey) throws Exception{
        if (!certCreationContext.isMessageListEmpty()) {
	        String header = LRB.getLocalizedStringByServerLocale(errorMessageKey, null);
	        String allMessages =
	            certCreationContext.getMessagesAsString(header);
            logger.warning(allMessages);
            // If the message is more than 5000 characters, truncate it and append a footer message
            int messageLengthLimit = 5000;
            if (allMessages.length() > messageLengthLimit) {
                allMessages = allMessages.substring(0,messageLengthLimit);
                String footer = LRB.getLocalizedStringByServerLocale("IAM-8030141", null);
                allMessages = allMessages + footer;
            }            
            throw new Exception(allMessages);            
        }        
    }
    /**
     * Returns a reviewer entitiy type (ROLE or USER) to reviewerId to entity Id map, where 
     * an entity can be an entitlement definition id or endpoint id 
     * 
     * @param type : entity type like endpoint, entitlement definition 
     * @param entityKeys : keys of the entities that needs to be assigned to a reviewer 
     */
    public Map<ReviewerIdType, Map<Long, Set<Long>>> getReviewerEntityMap(oracle.iam.platform.utils.vo.OIMType type,
                                                                          List<Long> entityKeys) {

        // Catalog entries for the keys are split by certifier: an entry with a certifier role goes
        // under ROLE for that role id even when a user is also set, otherwise a certifier user
        // puts it under USER, and an entry with neither is left out. Certifier ids and entity keys
        // are numeric strings parsed as longs. Example: entities 101 and 102 with role 7 and
        // entity 103 with user 9 give ROLE {7: [101, 102]} and USER {9: [103]}. A null catalog
        // list gives an empty map with neither key.
        Map<ReviewerIdType, Map<Long, Set<Long>>> reviewerTypeReviewerIdEntitesMap
            = new HashMap<ReviewerIdType, Map<Long, Set<Long>>>();
        
        Map<Long, Set<Long>> userCertifierIdEntitiesMap = new HashMap<Long, Set<Long>>();
        Map<Long, Set<Long>> roleCertifierIdEntitiesMap = new HashMap<Long, Set<Long>>();
        
        List<Catalog> catalogs = idcCatalogUtil.findCatalogs(type, entityKeys);
        if (catalogs != null) {
            for (Catalog catalog : catalogs) {
                String roleCertifierString = catalog.getCertfierRole();
                    if (roleCertifierString != null) {
                        Long roleCertifier = Long.parseLong(roleCertifierString);
                        Set<Long> certifierRoleEntitiyIds =  roleCertifierIdEntitiesMap.get(roleCertifier);
                        if (certifierRoleEntitiyIds == null) {
                            certifierRoleEntitiyIds = new HashSet<Long>();
                            roleCertifierIdEntitiesMap.put(roleCertifier, certifierRoleEntitiyIds);
                        }
                        certifierRoleEntitiyIds.add(Long.parseLong(catalog.getEntityKey()));
                    } else {                    
                        String userCertifierString = catalog.getCertifierUser();
                        if (userCertifierString != null) {
                            Long userCertifier = Long.parseLong(userCertifierString);
                            Set<Long> certifierUserEntitiyIds =  userCertifierIdEntitiesMap.get(userCertifier);
                            if (certifierUserEntitiyIds == null) {
                                certifierUserEntitiyIds = new HashSet<Long>();
                                userCertifierIdEntitiesMap.put(userCertifier, certifierUserEntitiyIds);
                            }
                            certifierUserEntitiyIds.add(Long.parseLong(catalog.getEntityKey()));
                        }
                    }
                }        
                reviewerTypeReviewerIdEntitesMap.put(ReviewerIdType.ROLE,
                                                                 roleCertifierIdEntitiesMap);
                reviewerTypeReviewerIdEntitesMap.put(ReviewerIdType.USER,
                                                                 userCertifierIdEntitiesMap);
        }
        logger.fine(" ReviewerTypeReviewerIdEntitesMap (ReviewerType-> (reviewerId -> Entities ) " +
            reviewerTypeReviewerIdEntitesMap);
        return reviewerTypeReviewerIdEntitesMap;
    }


    // Looks up the user's current proxies through the user manager and returns the first one
    // listed as a user; the flag is passed through unchanged. No proxies give null, the proxy's
    // entity id must be numeric, and manager errors are thrown to the caller.
    public User getProxyUser(String userId, boolean flag) throws AccessDeniedException,
                                                                 NoSuchUserException,
                                                                 UserManagerException {

        User proxyUser = null;


        List<Proxy> proxies = getUserManagerInternal().getCurrentProxies(userId, flag);

        // only the first current proxy is used
        if (proxies != null && proxies.size() > 0) {
            String guid = proxies.get(0).getEntityId();
            proxyUser = this.getUser(Long.valueOf(Long.parseLong(guid)));
        }

        return proxyUser;

    }

    // Setters through which the services used by the instance methods are injected.
    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }

	public void setRoleService(RoleService roleService)
	{
		this.roleService = roleService;
	}

    public void setPolicyService(PolicyService policyService) {
        this.policyService = policyService;
    }

    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }

    public void setCertificationTaskManager(CertificationTaskManager certificationTaskManager) {
        this.certificationTaskManager = certificationTaskManager;
    }



    public void setIdcCatalogUtil(IDCCatalogUtil idcCatalogUtil) {
        this.idcCatalogUtil = idcCatalogUtil;
    }
    
     // Fetches the service from Platform on first use and reuses the stored instance afterwards;
     // the organization and role getters below follow the same pattern.
     private UserManagerInternal getUserManagerInternal() {
          if (userManagerInternal == null) {
        	  userManagerInternal = Platform.getService(UserManagerInternal.class);
          }
          return userManagerInternal;
     }
     
     private OrganizationManagerInternal getOrganizationManagerInternal() {
          if (organizationManagerInternal == null) {
        	  organizationManagerInternal = Platform.getService(OrganizationManagerInternal.class);
          }
          return organizationManagerInternal;
    }

    private RoleManagerInternal getRoleManagerInternal() {
             if (roleManagerInternal == null) {
           	  roleManagerInternal = Platform.getService(RoleManagerInternal.class);
             }
             return roleManagerInternal;
    }

}
