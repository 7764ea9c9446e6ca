/*
 * Maps LDAP membership between a containing entity and contained entities, answering lookups,
 * navigation, previews and bulk changes either from a stored member attribute (static), from an
 * LDAP URL query stored on the containing entry (dynamic), or from both. Static navigation reads
 * the member attribute, or a member-of attribute on the contained side, and fetches each hit
 * through the contained or containing entity provider. For hierarchy requests it also walks child
 * roles, or the parents of found roles, and merges their results. Dynamic navigation parses the
 * stored URL into a raw-filter search rule and runs it through the preview path. Configuration
 * fields are set once in initialize, which must run before any other method.
 */
package oracle.iam.identity.impl.provider.ldap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.provider.ldap.LDAPRelationshipProvider;
import oracle.iam.platform.entitymgr.provider.ldap.LDAPUtil;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Lookupable;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.relation.BulkCreatable;
import oracle.iam.platform.entitymgr.spi.relation.BulkRemovable;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.NavigatableWithCriteria;
import oracle.iam.platform.entitymgr.spi.relation.Previewable;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipBulkResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipCreateResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipLookupResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipRemoveResult;
import oracle.iam.platform.entitymgr.vo.ConnectivityException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;

import org.opends.sdk.DN;
import org.opends.sdk.LDAPUrl;

/**
 * LDAP relationship data provider supporting static and dynamic relationships.
 */
public class LDAPRelationshipDataProvider
        extends LDAPRelationshipProvider
        implements BulkCreatable, BulkRemovable, Previewable, NavigatableWithCriteria {

    // Relationship type - static, dynamic or both
    private LDAPConstants.RelationType relationType = LDAPConstants.RelationType.STATIC;
    /**
     * Parameter key whose value must be exactly "Static", "Dynamic" or "Both"; matching is
     * case-sensitive and any other value leaves relationType at STATIC.
     */
    private static final String RELATIONTYPE_PARAM = "relationType";

    /**
     * Attribute on the containing entry that holds an LDAP URL query for dynamic membership;
     * initialize stores it in lower case.
     */
    private String relationAttributeDynamic = null;
    private static final String RELATIONATTRDYNAMIC_PARAM = "relationAttributeDynamic";

    /**
     * Member-of attribute on contained entries, stored in lower case; it is used only when
     * supportMemberOfInFilter is also true.
     */
    private String memberOfAttribute = null;
    private static final String MEMBEROFATTR_PARAM = "memberOfAttribute";

    /**
     * Chooses whether static navigation from the containing side searches contained entries by
     * member-of instead of reading the containing entry's member attribute. It becomes true only
     * for the string "true" in any letter case, so "TRUE" enables it and "yes" does not.
     */
    private boolean supportMemberOfInFilter = false;
    private static final String SUPPORTMEMBEROFINFILTER_PARAM = "supportMemberOfInFilter";

    /**
     * Provider for the containing side, searched by reverse navigation and by dynamic lookups.
     */
    private DataProvider containingEntityDataProvider;
    /**
     * Provider for the contained side, searched by forward navigation and by previews.
     */
    private DataProvider containedEntityDataProvider;

    /**
     * Reads the configuration from params after the superclass has set up the repository, the base
     * DNs and the attribute names. The relation type parameter must be present, because
     * setRelationType calls equals on it and would throw on null.
     */
    @Override
    public void initialize(final Repository repository,
                           final DataProvider containingDataProvider,
                           final DataProvider containedDataProvider,
                           final HashMap<String, Object> params) {

        // The superclass must run first, since the logging below and later calls use
        // entityIdentifierBase, memberIdentifierBase, relationAttribute, idAttribute and
        // capabilities, none of which this class assigns.
        super.initialize(repository, containingDataProvider, containedDataProvider, params);

        LDAPLog.LOGGER.log(Level.INFO, "entityIdentifierBase = " + entityIdentifierBase);
        LDAPLog.LOGGER.log(Level.INFO, "memberIdentifierBase = " + memberIdentifierBase);

        // Add the capabilities of this implementation
        capabilities.add(BulkCreatable.class);
        capabilities.add(BulkRemovable.class);
        capabilities.add(Previewable.class);
        capabilities.add(NavigatableWithCriteria.class);

        // RELATION TYPE - Static, Dynamic or Both
        final String relationTypeParam = (String) params.get(RELATIONTYPE_PARAM);
        // A value such as "both" in lower case matches none of the three branches, so the type
        // keeps its STATIC default.
        setRelationType(relationTypeParam);

        relationAttributeDynamic = (String) params.get(RELATIONATTRDYNAMIC_PARAM);
        // Dynamic and Both types need this attribute; without it only a warning is logged, and
        // later dynamic calls build criteria and lookups with a null attribute name.
        if (isRelationshipDynamic() && relationAttributeDynamic == null) {
            LDAPLog.LOGGER.log(Level.WARNING, "relationAttributeDynamic should be set");
        }
        // Lower-casing matters because navigateDynamicFromContaining reads the returned attribute
        // map with a lower-case key.
        if (relationAttributeDynamic != null) {
            relationAttributeDynamic = relationAttributeDynamic.toLowerCase();
        }

        memberOfAttribute = (String) params.get(MEMBEROFATTR_PARAM);
        if (memberOfAttribute != null) {
            memberOfAttribute = memberOfAttribute.toLowerCase();
        }

        // A missing parameter leaves the flag false, so member-of searching stays off unless it is
        // configured explicitly.
        final String supportMemberOfInFilterStr = (String) params.get(SUPPORTMEMBEROFINFILTER_PARAM);
        if (supportMemberOfInFilterStr != null) {
            supportMemberOfInFilter = supportMemberOfInFilterStr.toLowerCase().equals("true");
        }

        // These references are kept so navigation can cast them to Searchable or Lookupable; the
        // providers passed in must support those capabilities.
        containingEntityDataProvider = containingDataProvider;
        containedEntityDataProvider = containedDataProvider;
    }

    /**
     * True for DYNAMIC and BOTH, so a BOTH relationship runs the static and the dynamic paths.
     */
    private boolean isRelationshipDynamic() {
        return (relationType != LDAPConstants.RelationType.STATIC);
    }

    /**
     * True for STATIC and BOTH; together with isRelationshipDynamic, each of the three types
     * selects at least one path.
     */
    private boolean isRelationshipStatic() {
        return (relationType != LDAPConstants.RelationType.DYNAMIC);
    }

    private void setRelationType(final String relationTypeParam) {
        if (relationTypeParam.equals("Static")) {
            relationType = LDAPConstants.RelationType.STATIC;
        } else if (relationTypeParam.equals("Dynamic")) {
            relationType = LDAPConstants.RelationType.DYNAMIC;
        } else if (relationTypeParam.equals("Both")) {
            relationType = LDAPConstants.RelationType.BOTH;
        }
    }

    /**
     * Builds two modifications for a member change: operation op on the member attribute with the
     * given DN, and a replace of the updater attribute. Whatever add or remove op the caller
     * passes is applied only to the member value; the updater value is always replaced.
     */
    @Override
    protected ModificationItem[] getModItems(final int op, final String dn)
    {
        final ModificationItem[] mods = new ModificationItem[2];

        mods[0] = new ModificationItem(op, new BasicAttribute(relationAttribute, dn));

    	// The requester ID wins when present; otherwise the logged-in user's DN is written, so the
    	// updater attribute gets a value from one of the two sources.
    	String updateBy = null;
    	if (Utils.getRequesterID() != null) {
    		updateBy = Utils.getRequesterID();
    	} else {
    		updateBy = Utils.getLoggedUserDN();
    	}
        mods[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("orclupdateby", updateBy));

        return mods;
    }

    /**
     * Creates each pair by calling the single-pair create at the same index of the three lists.
     * entity2List and attrsList must hold at least as many elements as entity1List, since they are
     * read by the same index outside the try block.
     */
    @Override
	public RelationshipBulkResult create(final List<String> entity1List, final List<String> entity2List,
			final List<HashMap<String, Object>> attrsList) {
		final String METHOD_NAME = "create (bulk)";

		// Assume success
		RelationshipBulkResult resultBulk = new RelationshipBulkResult(ProviderResult.Status.SUCCESS);
		// The first list drives the loop, so with three items in entity1List exactly three pairs
		// are attempted and three results are added, in input order.
		for (int idx = 0; idx < entity1List.size(); idx++) {
			// get the next entries
			final String entity1 = entity1List.get(idx);
			final String entity2 = entity2List.get(idx);
			final HashMap<String, Object> attrs = attrsList.get(idx);

			RelationshipCreateResult result = new RelationshipCreateResult(ProviderResult.Status.SUCCESS);

			try {
				result = create(entity1, entity2, attrs);
				// Only a FAILURE status returned by create changes the overall status; a thrown
				// exception is caught below and recorded as a failed item without changing it.
				if (ProviderResult.Status.FAILURE.equals(result.getStatus())) {
					resultBulk.setStatus(ProviderResult.Status.FAILURE);
				}
			} catch (Exception e) {
				// The exception message becomes both the log text and the item error, so the
				// caller can match failures to inputs by position.
				final String msg = e.getMessage();

				RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
						msg);
				result = new RelationshipCreateResult(ProviderResult.Status.FAILURE);
				result.setError(msg);
			}

			resultBulk.addResult(result);
		}

		return resultBulk;
	}

    /**
     * Removes each pair through the single-pair remove at the same index, passing null as the
     * third argument; entity2List must be at least as long as entity1List.
     */
    @Override
	public RelationshipBulkResult remove(final List<String> entity1List, final List<String> entity2List,
			final List<Date> timestamps) {
		final String METHOD_NAME = "remove (bulk)";

		// Assume success
		RelationshipBulkResult resultBulk = new RelationshipBulkResult(ProviderResult.Status.SUCCESS);
		for (int idx = 0; idx < entity1List.size(); idx++) {
			// get the next entries
			final String entity1 = entity1List.get(idx);
			final String entity2 = entity2List.get(idx);

			RelationshipRemoveResult result = new RelationshipRemoveResult(ProviderResult.Status.SUCCESS);
			try {
				// An exception on one pair is turned into a FAILURE item result, so the remaining
				// pairs are still processed.
				result = remove(entity1, entity2, null);
			} catch (Exception e) {
				final String msg = e.getMessage();

				RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
						msg);
				result = new RelationshipRemoveResult(ProviderResult.Status.FAILURE);
				result.setError(msg);
			}

			resultBulk.addResult(result);
		}

		return resultBulk;
	}

    /**
     * Checks whether containedEntity belongs to containingEntity, consulting the stored member
     * attribute first and the dynamic query second, depending on the relation type.
     */
    @Override
	public RelationshipLookupResult lookup(final String containingEntity, final String containedEntity, final Set<String> attrNames) {
		RelationshipLookupResult lookupResult = null;

		// For STATIC and BOTH the superclass checks the stored member attribute.
		if (isRelationshipStatic()) {
			lookupResult = super.lookup(containingEntity, containedEntity, attrNames);
		}

		// Dynamic lookup runs only when the static lookup produced no result object at all. A
		// static FAILURE result is returned as it is, and so is a non-null miss. For a
		// DYNAMIC-only type no static lookup runs, so the dynamic branch always runs.
		if (isRelationshipDynamic() && lookupResult == null) {
			lookupResult = lookupDynamic(containingEntity, containedEntity, attrNames);
		}
		// A dynamic miss gives no result object; it is reported as FAILURE, as a static miss is.
		if (lookupResult == null) {
			lookupResult = new RelationshipLookupResult(ProviderResult.Status.FAILURE, null, null);
		}

		return lookupResult;
	}

	/**
	 * Answers membership for a dynamic relationship by running the containing entity's stored
	 * query and checking whether containedEntity is among the results. It returns SUCCESS with an
	 * empty data map on a hit, null on a miss, and FAILURE with the navigation error when the
	 * query cannot be run. Callers rely on the null to tell a miss from an error.
	 */
	private RelationshipLookupResult lookupDynamic(final String containingEntity, final String containedEntity,
			final Set<String> relAttrNames) {
		final String METHOD_NAME = "lookupDynamic";
		if (RoleManagerUtils.isDebug()) {
			RoleManagerUtils.debug(METHOD_NAME + " - " + containingEntity + " - " + containedEntity +
					" - " + relAttrNames);
		}
		RelationshipLookupResult lookupResult = null;
		final Set<String> attrNames = new HashSet<String>();
    	// Depth 1 with range 1 to -1 and no sort asks for one level of the whole query result, so
    	// the membership test is not limited to a page.
    	final RelationshipNavigateResult rnr = navigateDynamicFromContaining(containingEntity, attrNames,
    			1, 1, -1, null, null);
    	if (rnr.getStatus() == ProviderResult.Status.SUCCESS) {
    		final List<String> memberList = rnr.getRelationList();
    		// The match is an exact string comparison of identifiers, so an identifier that
    		// differs only in letter case is a miss.
    		if (memberList.contains(containedEntity)) {
    			final HashMap<String, Object> data = new HashMap<String, Object>();
    			lookupResult = new RelationshipLookupResult(ProviderResult.Status.SUCCESS, data, null);
    		}
    	} else {
    		lookupResult = new RelationshipLookupResult(ProviderResult.Status.FAILURE, null, null);
    		final String error = rnr.getError();
        	lookupResult.setError(error);
    	}

    	return lookupResult;
	}

    /**
     * Static navigation is the criteria navigation with DIRECT membership and no extra criteria,
     * so it returns only entities named in the member attribute or found by member-of.
     */
    private RelationshipNavigateResult navigateStatic(final String entity, final EntityType type, final Set<String> attrNames,
			final int depth, final long start, final long end, final String sortAttrName, final SortOrder order) {

    	return navigateWithCriteria(entity, type, attrNames, depth, start, end, sortAttrName, order,
    			MemberShipType.DIRECT, null);
    }

	/**
	 * Returns the entities related to entity, with type choosing the direction: Entity1 navigates
	 * from the containing side and anything else from the contained side. Hierarchy membership
	 * types gather every row first and then sort and page the merged result once.
	 */
	@Override
	public RelationshipNavigateResult navigateWithCriteria(final String entity, final EntityType type,
			final Set<String> attrNames, final int depth, long start, long end,
			final String sortAttrName, final SortOrder order, final MemberShipType membershipType,
			final SearchCriteria criteria) {
		final String METHOD_NAME = "navigateWithCriteria";
        if (RoleManagerUtils.isDebug()) {
            RoleManagerUtils.debug(METHOD_NAME + " - " + entity + " - " + type +
            		" - " + attrNames +
                    " - " + depth + " - " + start + " - " + end + " - " + sortAttrName +
                    " - " + order + " - " + membershipType + " - " + criteria);
        }

        // The caller's range is saved because it is widened below for hierarchy types and must
        // still be applied to the final merged list.
        long savedStart = start;
        long savedEnd = end;

        final boolean shouldTraverseHierarchy = shouldTraverseHierarchy(membershipType);
		// For INDIRECT and DIRECT_AND_INDIRECT each partial search must return every row; paging
		// them separately would drop rows before merging. A request for rows 11 to 20 therefore
		// searches with 1 to -1 and cuts 11 to 20 out of the merged list afterwards.
		if (shouldTraverseHierarchy) {
			start = 1;
			end = -1;
		}

    	RelationshipNavigateResult result = null;

        if (type == EntityType.Entity1) {
        	result = navigateWithCriteriaFromContaining(entity, attrNames, depth, start, end,
        			sortAttrName, order, membershipType, criteria);

        	// A failure is returned as it is, skipping the final sort, page and trace.
        	if (ProviderResult.Status.FAILURE.equals(result.getStatus())) {
        		return result;
        	}
        } else {
        	result = navigateWithCriteriaFromContained(entity, attrNames, depth, start, end,
        			sortAttrName, order, membershipType, criteria);

        	if (ProviderResult.Status.FAILURE.equals(result.getStatus())) {
        		return result;
        	}
        }

        // DIRECT results were already sorted and paged inside the containing-side navigation, so
        // only hierarchy results are paged here.
        if (shouldTraverseHierarchy) {
            result = LDAPUtils.getSortedAndPaginatedResult(attrNames, savedStart, savedEnd, sortAttrName, order, result);
        }

        LDAPUtil.traceResults(METHOD_NAME, result);

        return result;
	}

	/**
	 * Returns the direct child roles of the role with the given key, using the entity manager. Any
	 * exception is logged and yields an empty list, so hierarchy traversal simply finds no
	 * children for that role.
	 */
	private List<Entity> findChildrenRoles(final String roleKey) {
        final String METHOD_NAME = "findChildrenRoles";

        List<Entity> roles = new ArrayList<Entity>();

        final EntityManager entityManager = Platform.getService(EntityManager.class);
        final Entity role = new Entity("Role", roleKey, false, null);

        try {
            // Get all children of 'role'
        	roles = RoleManagerUtils.getDirectRoleChildren(role, entityManager);
        } catch (Exception e) {
        	RoleManagerUtils.debug(METHOD_NAME + " exception = " + e);
        	LDAPLog.LOGGER.log(Level.WARNING, METHOD_NAME + " - " + e.getMessage());
        }

        return roles;
	}

	/**
	 * Returns true for every membership type, so the navigation block in
	 * navigateWithCriteriaFromContaining always runs.
	 */
	private boolean shouldNavigate(final MemberShipType membershipType) {
		return true;
	}

	/**
	 * Navigates from a containing entry to its contained entries for the given membership type. It
	 * resolves the entry's DN, then either searches contained entries by member-of, or reads the
	 * member attribute and fetches each member with a base-scope search. UNASSIGNED collects all
	 * candidates and keeps those whose DN is not a member. Depth 0 recurses without a limit and
	 * depth n recurses n-1 more levels from each hit. Hierarchy types then add members of child
	 * roles.
	 */
	private RelationshipNavigateResult navigateWithCriteriaFromContaining(final String entity, final Set<String> attrNames,
			final int depth, final long start, final long end,
			final String sortAttrName, final SortOrder order, final MemberShipType membershipType,
			final SearchCriteria criteria) {
		final String METHOD_NAME = "navigateWithCriteriaFromContaining";

    	List<String> rList = new ArrayList<String>();
    	HashMap<String, HashMap<String, Object>> rData = new HashMap<String, HashMap<String, Object>>();
    	RelationshipNavigateResult result = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS,
    			rList, rData, null);

    	if (shouldNavigate(membershipType)) {
			DirContext ctx = null;
	    	try {
	    		ctx = (DirContext) repository.getConnection();

	    		// The entity ID is turned into a DN under entityIdentifierBase; an ID that
	    		// resolves to no entry gives FAILURE with empty lists.
	    		final String dn = getDN(ctx, entity, entityIdentifierBase);
	    		if (dn == null) {
	    			result = new RelationshipNavigateResult(ProviderResult.Status.FAILURE,
	    					rList, rData, null);
	    			return result;
	    		}

	    		// The member-of path needs only the DN found above; the connection is returned at
	    		// once and ctx set to null so the finally block does not return it a second time.
	    		if (memberOfAttribute != null && supportMemberOfInFilter) {
	    			// Return the connection to the connection pool since it is not needed anymore.
	    	        try {
	    	            repository.returnConnection(ctx, true);
	    	            ctx = null;
	    	        } catch (ConnectivityException e) {
	    	        }

	        		// DIRECT, INDIRECT and DIRECT_AND_INDIRECT match contained entries whose
	        		// member-of value equals the DN; UNASSIGNED inverts it to NOT_EQUAL.
	        		SearchCriteria.Operator operator = SearchCriteria.Operator.EQUAL;
	        		if (membershipType.equals(NavigatableWithCriteria.MemberShipType.UNASSIGNED)) {
	        			operator = SearchCriteria.Operator.NOT_EQUAL;
	        		}

		    		SearchCriteria searchCriteria = new SearchCriteria(memberOfAttribute, dn, operator);

		    		if (criteria != null) {
			    		searchCriteria = new SearchCriteria(searchCriteria, criteria, SearchCriteria.Operator.AND);
		    		}

			    	final HashMap<String, Object> controls = new HashMap<String, Object>();
			    	// The caller's start and end go straight to the provider, so paging on this
			    	// path is done by the provider search.
			    	final DataProviderSearchResult dpsr =
			    		((Searchable) containedEntityDataProvider).search(searchCriteria, attrNames, start, end,
			    				sortAttrName, getEntityOrder(order), controls);
		    		if (dpsr.getStatus().equals(DataProviderResult.Status.SUCCESS)) {
		    			final List<DataProviderResult> resultSet = dpsr.getResultSet();
		    	    	for (DataProviderResult dpr : resultSet) {
		    	    		final DataProviderLookupResult dplr = (DataProviderLookupResult) dpr;
	    	    			final String id = dplr.getId();

	        	    		rList.add(id);
	        	    		rData.put(id, dplr.getResult());

	        	    		// Depth 0 means unlimited, so 0 is passed on unchanged; depth 3
	        	    		// recurses with 2 and then 1, and a call with depth 1 stops there.
	        	    		// With depth 1 no recursion happens.
	        	    		if (depth == 0 || depth > 1) {
	    	    				result = navigateWithCriteriaFromContaining(id, attrNames, (depth == 0 ? 0 : depth - 1),
	    	    						start, end, sortAttrName, order, membershipType, criteria);
	    	    				if (result.getRelationList() != null) {
	    	    					rList.addAll(result.getRelationList());
	    	    					rData.putAll(result.getRelationData());
	    	    				}
	    	    			}
		    	    	}

		    	    	result = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS,
		        				rList, rData, null);
		    		} else {
		    			final Throwable e = dpsr.getCause();
		    			result = new RelationshipNavigateResult(ProviderResult.Status.FAILURE,
		    					rList, rData, null, e);

		    			final String error = dpsr.getError();
			        	result.setError(error);
		    		}

			    	// This path returns from inside the try block after adding the hierarchy
			    	// members; the finally block still runs, but ctx is already null.
			    	return navigateWithCriteriaFromContainingTraverseHierarchy(entity, attrNames, depth, start, end,
			    			sortAttrName, order, membershipType, criteria, result);
	    		}

		    	// Takes care of both MemberShipType.DIRECT and MemberShipType.UNASSIGNED
	    		final HashMap<String, Object> controls = new HashMap<String, Object>();
	    		// The UNASSIGNED search runs before the member attribute is read so that a failed
	    		// search returns before any member lookups are made.
	    		DataProviderSearchResult unAssignedResult = null;
	    		final Set<String> containedDNs = new HashSet<String>();
		    	if (membershipType.equals(MemberShipType.UNASSIGNED)) {
		    		// "dn" is added to the caller's attribute set, which this method mutates; the
		    		// exclusion step below reads each candidate's "dn" value from the returned
		    		// data.
		    		attrNames.add("dn");
		    		unAssignedResult =
		    			((Searchable) containedEntityDataProvider).search(criteria, attrNames, 1, -1,
		    					sortAttrName, getEntityOrder(order), controls);
		    		if (DataProviderResult.Status.FAILURE.equals(unAssignedResult.getStatus())) {
		    			final Throwable e = unAssignedResult.getCause();
		    			result = new RelationshipNavigateResult(ProviderResult.Status.FAILURE,
		    					rList, rData, null, e);

		    			final String error = unAssignedResult.getError();
			        	result.setError(error);
			        	return result;
		    		}
		    	}

	    		// Takes care of MemberShipType.DIRECT
	    		final String[] reqAttributes = { relationAttribute };
	    		// The DN is wrapped in a CompositeName so the attribute read treats it as a single
	    		// name component.
	    		final Name composite = new CompositeName().add(dn);
	    		final Attributes attrs = LDAPUtil.getAttributes(ctx, composite, reqAttributes);
	    		final Attribute attr = attrs.get(relationAttribute);
				if (attr != null) {
				    final NamingEnumeration<?> valuesEnum = attr.getAll();
				    if (valuesEnum != null) {
				         while (valuesEnum.hasMore()) {
				     	    final String containedDN = (String) valuesEnum.next();

				        	// For UNASSIGNED the member DNs are only recorded, lower-cased so the
				        	// later comparison ignores letter case.
				        	if (membershipType.equals(MemberShipType.UNASSIGNED)) {
				    			containedDNs.add(containedDN.toLowerCase());
				    			continue;
				    		}

				        	SearchCriteria searchCriteria = null;
				        	if (criteria != null) {
				        		searchCriteria = criteria;
				        	}

			        		// The same controls map is reused for each member, so its "dn" and
			        		// "scope" keys are overwritten on each pass. Scope 0 makes each search
			        		// return at most the member entry itself, filtered by the caller's
			        		// criteria if any.
			        		controls.put("dn", containedDN);
			        		controls.put("scope", 0);
			        		final DataProviderSearchResult dpsr =
			    	    			((Searchable) containedEntityDataProvider).search(searchCriteria, attrNames,
			    	    					1, -1, sortAttrName, getEntityOrder(order), controls);
			        		// A status that is neither SUCCESS nor FAILURE leaves this member out
			        		// and continues with the next one.
			        		if (dpsr.getStatus().equals(DataProviderResult.Status.SUCCESS)) {
			        			final List<DataProviderResult> resultSet = dpsr.getResultSet();
	           	    			for (DataProviderResult dpr : resultSet) {
	            	    			final DataProviderLookupResult dplr = (DataProviderLookupResult) dpr;
	            	    			final String id = dplr.getId();

	                	    		rList.add(id);
	                	    		rData.put(id, dplr.getResult());

	                	    		if (depth == 0 || depth > 1) {
	            	    				result = navigateWithCriteriaFromContaining(id, attrNames, (depth == 0 ? 0 : depth - 1),
	            	    						start, end, sortAttrName, order, membershipType, criteria);
	            	    				if (result.getRelationList() != null) {
	            	    					rList.addAll(result.getRelationList());
	            	    					rData.putAll(result.getRelationData());
	            	    				}
	            	    			}
	            	    		}
	                    	} else if (dpsr.getStatus().equals(DataProviderResult.Status.FAILURE)) {
				    			// A failed member fetch ends the whole navigation, returning
				    			// FAILURE together with what was gathered so far.
				    			result = new RelationshipNavigateResult(ProviderResult.Status.FAILURE,
				    					rList, rData, null, dpsr.getCause());
				    			return result;
		    	    		}
				      }
				   }
				}

		    	// MemberShipType.UNASSIGNED
				if (membershipType.equals(MemberShipType.UNASSIGNED)) {
					// Only SUCCESS can reach here, because a failed candidate search already
					// returned above.
					if (unAssignedResult.getStatus().equals(DataProviderResult.Status.SUCCESS)) {
						final List<DataProviderResult> resultSet = unAssignedResult.getResultSet();
           	    		for (DataProviderResult dpr : resultSet) {
            	    		final DataProviderLookupResult dplr = (DataProviderLookupResult) dpr;
            	    		final String id = dplr.getId();

            	    		final HashMap<String, Object> data = dplr.getResult();
            	    		final String unAssignedDN = (String) data.get("dn");
            	    		// Both sides are lower-cased, so a member stored as
            	    		// "cn=Alice,ou=People" excludes a candidate returned as
            	    		// "CN=alice,OU=people".
            	    		if (!containedDNs.contains(unAssignedDN.toLowerCase())) {
                	    		rList.add(id);
                	    		rData.put(id, dplr.getResult());

                	    		if (depth == 0 || depth > 1) {
            	    				result = navigateWithCriteriaFromContaining(id, attrNames, (depth == 0 ? 0 : depth - 1),
            	    						start, end, sortAttrName, order, membershipType, criteria);
            	    				if (result.getRelationList() != null) {
            	    					rList.addAll(result.getRelationList());
            	    					rData.putAll(result.getRelationData());
            	    				}
            	    			}
                	    	}
            	    	}
					}

					RoleManagerUtils.debug(METHOD_NAME + " rList size = " + rList.size());

		    		// UNASSIGNED candidates were fetched with range 1 to -1, so the caller's page
		    		// is cut out here and the data map is reduced to the identifiers on that page.
		    		final List<String> pagedAndSortList = LDAPUtils.getPaginatedList(rList, start, end);
					RoleManagerUtils.debug(METHOD_NAME + " pagedAndSortList size = " +
							pagedAndSortList.size());
					final HashMap<String, HashMap<String, Object>> pagedData =
							LDAPUtils.filterData(pagedAndSortList, rData);

					rList = pagedAndSortList;
					rData = pagedData;
				}

				result = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS,
    					rList, rData, null);

				// Only DIRECT is sorted and paged here; for hierarchy types navigateWithCriteria
				// pages after merging, and UNASSIGNED was paged above.
				if (membershipType.equals(MemberShipType.DIRECT)) {
					result = LDAPUtils.getSortedAndPaginatedResult(attrNames, start, end, sortAttrName, order, result);
			    }
	    	} catch (Exception e) {
    			// Any exception, including naming errors from resolving the DN or reading
    			// attributes, becomes FAILURE with its message and with whatever was collected
    			// before it.
    			result = new RelationshipNavigateResult(ProviderResult.Status.FAILURE,
    					rList, rData, null, e);
    			result.setError(e.getMessage());
    		} finally {
    	        // Return the connection to the connection pool
    	        try {
    	            if (ctx != null) {
    	                repository.returnConnection(ctx, true);
    	            }
    	        } catch (ConnectivityException e) {
    	        }
    	    }
    	}

		// Reached on every path that does not return early, including after a caught exception;
		// the traversal runs only for hierarchy types with a SUCCESS result.
		result = navigateWithCriteriaFromContainingTraverseHierarchy(entity, attrNames, depth, start, end,
		sortAttrName, order, membershipType, criteria, result);

    	return result;
	}

	/**
	 * Adds members reached through child roles to a containing-side result. For INDIRECT the
	 * direct result is kept aside, the result is reset, the child results are merged in, and the
	 * kept direct result is then passed to removeRelationshipNavigateResult.
	 */
	private RelationshipNavigateResult navigateWithCriteriaFromContainingTraverseHierarchy(final String entity,
			final Set<String> attrNames, final int depth,
			final long start, final long end, final String sortAttrName,
			final SortOrder order, final MemberShipType membershipType,
			final SearchCriteria criteria, RelationshipNavigateResult result) {
		final boolean shouldTraverseHierarchy = shouldTraverseHierarchy(membershipType);

		// A failed result and any non-hierarchy type are returned unchanged.
		if (shouldTraverseHierarchy && result.getStatus().equals(ProviderResult.Status.SUCCESS)) {
			final RelationshipNavigateResult directResult = result;

	    	if (membershipType.equals(MemberShipType.INDIRECT)) {
				result = LDAPUtils.resetRelationshipNavigateResult(result);
			}

	    	final MemberShipType hMembershipType = MemberShipType.DIRECT_AND_INDIRECT;
	    	// entity is treated as a role key here, so the hierarchy comes from role parent-child
	    	// links and not from the LDAP tree.
	    	final List<Entity> childrenRoles = findChildrenRoles(entity);
	        for (final Entity childRole : childrenRoles) {
	        	// Each child is navigated with DIRECT_AND_INDIRECT, so its own traversal reaches
	        	// grandchildren and deeper roles. The caller's depth, range, sort and criteria are
	        	// passed on unchanged.
	        	final RelationshipNavigateResult hResult =
	        			navigateWithCriteriaFromContaining(childRole.getID(), attrNames,
	        					depth, start, end, sortAttrName, order, hMembershipType, criteria);
	        	result = LDAPUtils.mergeRelationshipNavigateResult(result, hResult);
			}

	        if (membershipType.equals(MemberShipType.INDIRECT)) {
	        	result = LDAPUtils.removeRelationshipNavigateResult(result, directResult);
			}
		}

		return result;
	}

	/**
	 * Navigates from a contained entry to the containing entries that hold its DN in the member
	 * attribute. Depth 0 recurses without limit and depth n recurses n-1 more levels, the same way
	 * as the containing-side navigation. Hierarchy types then add the parents of the roles found.
	 */
	private RelationshipNavigateResult navigateWithCriteriaFromContained(final String entity, final Set<String> attrNames,
			final int depth, final long start, final long end,
			final String sortAttrName, final SortOrder order, final MemberShipType membershipType,
			final SearchCriteria criteria) {
    	List<String> rList = new ArrayList<String>();
    	HashMap<String, HashMap<String, Object>> rData = new HashMap<String, HashMap<String, Object>>();
    	RelationshipNavigateResult result = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS,
    			rList, rData, null);
    	DirContext ctx = null;

    	try {
            ctx = (DirContext) repository.getConnection();
    		// The contained side is resolved under memberIdentifierBase, not entityIdentifierBase.
    		final String dn = getDN(ctx, entity, memberIdentifierBase);
    		if (dn == null) {
    			result = new RelationshipNavigateResult(ProviderResult.Status.FAILURE,
    					rList, rData, null);
    			return result;
    		}

    		// UNASSIGNED returns containing entries whose member attribute does not equal this DN;
    		// every other type requires equality.
    		SearchCriteria.Operator operator = SearchCriteria.Operator.EQUAL;
    		if (membershipType.equals(NavigatableWithCriteria.MemberShipType.UNASSIGNED)) {
    			operator = SearchCriteria.Operator.NOT_EQUAL;
    		}

    		SearchCriteria searchCriteria = new SearchCriteria(relationAttribute, dn, operator);
    		if (criteria != null) {
	    		searchCriteria = new SearchCriteria(searchCriteria, criteria, SearchCriteria.Operator.AND);
    		}

	    	final HashMap<String, Object> controls = new HashMap<String, Object>();
	    	// The caller's range is applied by this provider search; recursion and hierarchy
	    	// merging then add rows beyond that page.
	    	final DataProviderSearchResult dpsr =
	    		((Searchable) containingEntityDataProvider).search(searchCriteria, attrNames, start, end,
	    				sortAttrName, getEntityOrder(order), controls);
    		if (dpsr.getStatus().equals(DataProviderResult.Status.SUCCESS)) {
    			final List<DataProviderResult> resultSet = dpsr.getResultSet();
    	    	for (DataProviderResult dpr : resultSet) {
    	    		final DataProviderLookupResult dplr = (DataProviderLookupResult) dpr;
	    			final String id = dplr.getId();
	    			rList.add(id);
		    		rData.put(id, dplr.getResult());

	    			// A depth of 0 is passed on unchanged, so navigation continues until no
	    			// further containing entries are found.
	    			if (depth == 0 || depth > 1) {
	    				result = navigateWithCriteriaFromContained(id, attrNames, (depth == 0 ? 0 : depth - 1),
	    						start, end, sortAttrName, order, membershipType, criteria);
	    				if (result.getRelationList() != null) {
	    					rList.addAll(result.getRelationList());
	    					rData.putAll(result.getRelationData());
	    				}
	    			}
    	    	}

    	    	result = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS,
    					rList, rData, null);
    		} else {
    			final Throwable e = dpsr.getCause();
    			result = new RelationshipNavigateResult(ProviderResult.Status.FAILURE,
    					rList, rData, null, e);

    			final String error = dpsr.getError();
	        	result.setError(error);
    		}
    	} catch (Exception e) {
    		result = new RelationshipNavigateResult(ProviderResult.Status.FAILURE,
					rList, rData, null, e);
			result.setError(e.getMessage());
		} finally {
	        // Return the connection to the connection pool
	        try {
	            // The connection is returned on every exit, including the early FAILURE return for
	            // an unresolved DN.
	            repository.returnConnection(ctx, true);
	        } catch (ConnectivityException e) {
	        }
    	}

    	// Reached after success and after a caught exception; the hierarchy step runs only for
    	// hierarchy types with a SUCCESS result.
    	result = navigateWithCriteriaFromContainedTraverseHierarchy(attrNames, depth, start, end,
				sortAttrName, order, membershipType, criteria, result);

    	return result;
	}

	/**
	 * True only for INDIRECT and DIRECT_AND_INDIRECT; DIRECT and UNASSIGNED never trigger
	 * hierarchy traversal.
	 */
	private boolean shouldTraverseHierarchy(final MemberShipType membershipType) {
		boolean shouldTraverseHierarchy = false;
		if (membershipType.equals(MemberShipType.INDIRECT) ||
				membershipType.equals(MemberShipType.DIRECT_AND_INDIRECT)) {
			shouldTraverseHierarchy = true;
		}

		return shouldTraverseHierarchy;
	}

	/**
	 * Adds the roles that contain each directly found role, by asking the role-to-role
	 * relationship for its containing side. For INDIRECT the direct result is kept aside, the
	 * result is reset, the parents are merged in, and the kept direct result is then passed to
	 * removeRelationshipNavigateResult.
	 */
	private RelationshipNavigateResult navigateWithCriteriaFromContainedTraverseHierarchy(final Set<String> attrNames,
			final int depth, final long start, final long end,
			final String sortAttrName, final SortOrder order, final MemberShipType membershipType,
			final SearchCriteria criteria, RelationshipNavigateResult result) {
		final boolean shouldTraverseHierarchy = shouldTraverseHierarchy(membershipType);
		if (shouldTraverseHierarchy && result.getStatus().equals(ProviderResult.Status.SUCCESS)) {
			final RelationshipNavigateResult directResult = result;
	    	if (membershipType.equals(MemberShipType.INDIRECT)) {
				result = LDAPUtils.resetRelationshipNavigateResult(result);
			}

	    	final MemberShipType hMembershipType = MemberShipType.DIRECT_AND_INDIRECT;
	        // The loop walks the identifiers of the direct result, which are taken to be role IDs
	        // for the role-to-role relationship.
	        for (final String roleID : directResult.getRelationList()) {
	        	try {
	        		final EntityManager entityManager = Platform.getService(EntityManager.class);
		    		// The role-to-role relationship is fetched from the entity manager on each
		    		// pass and navigated as Entity2 with DIRECT_AND_INDIRECT, so parents of
		    		// parents are reached through that relationship's own traversal.
		    		final NavigatableWithCriteria navigatableWithCriteria =
		    			(NavigatableWithCriteria) entityManager.getRelationCapability("RoleRole", NavigatableWithCriteria.class);
		    		final RelationshipNavigateResult hresult =
		    			navigatableWithCriteria.navigateWithCriteria(roleID, EntityType.Entity2,
		    					attrNames, depth, start, end, sortAttrName, order, hMembershipType, criteria);
		    		// A role whose parent lookup throws adds nothing; the exception is swallowed
		    		// so the remaining roles are still processed.
		    		result = LDAPUtils.mergeRelationshipNavigateResult(result, hresult);
	        	} catch (Exception e) {
	        		// Do nothing
	        	}
			}

	        if (membershipType.equals(MemberShipType.INDIRECT)) {
	        	result = LDAPUtils.removeRelationshipNavigateResult(result, directResult);
			}
		}

		return result;
	}

	/**
	 * Navigates with DIRECT membership by the static path, then adds the identifiers found by the
	 * dynamic query. For BOTH, a static failure is returned without running the dynamic path.
	 */
	@Override
	public RelationshipNavigateResult navigate(final String entity, final EntityType type, final Set<String> attrNames,
			final int depth, final long start, final long end, final String sortAttrName, final SortOrder order) {

		final List<String> rList = new ArrayList<String>();
		final HashMap<String, HashMap<String, Object>> rData = new HashMap<String, HashMap<String, Object>>();
    	RelationshipNavigateResult navigateResult = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS,
    			rList, rData, null);

    	// For a DYNAMIC-only type no static search runs, and the empty SUCCESS result built above
    	// lets the dynamic step run.
    	if (isRelationshipStatic()) {
    		navigateResult = navigateStatic(entity, type, attrNames, depth, start, end, sortAttrName, order);
		}

    	// The static identifiers are passed to the dynamic step so that navigation from the
    	// contained side skips containing entries already found.
    	if (isRelationshipDynamic() && navigateResult.getStatus().equals(ProviderResult.Status.SUCCESS)) {
			final RelationshipNavigateResult navigateDynamicResult =
				navigateDynamic(entity, type, attrNames, depth, start, end, sortAttrName, order,
						navigateResult.getRelationList());
			if (navigateDynamicResult.getStatus().equals(ProviderResult.Status.SUCCESS)) {
				// Only identifiers are appended; the relation data map keeps the static entries
				// alone, and the appended list is the one held by the static result.
				navigateResult.getRelationList().addAll(navigateDynamicResult.getRelationList());
			} else {
				// There is some error
				navigateResult = navigateDynamicResult;
			}
		}

		return navigateResult;
	}

	/**
	 * Dispatches dynamic navigation by direction and copies only the resulting identifiers into a
	 * fresh result with an empty data map. On failure the failing result is returned as it is.
	 */
	private RelationshipNavigateResult navigateDynamic(final String entity, final EntityType type, final Set<String> attrNames,
			final int depth, final long start, final long end, final String sortAttrName, final SortOrder order,
			final List<String> staticList) {
		final String METHOD_NAME = "navigateDynamic";
        if (RoleManagerUtils.isDebug()) {
            RoleManagerUtils.debug(METHOD_NAME + " - " + entity + " - " + type +
                    " - " + attrNames +
                    " - " + depth + " - " + start + " - " + end + " - " + sortAttrName +
                    " - " + order);
        }
		final List<String> rList = new ArrayList<String>();
		final HashMap<String, HashMap<String, Object>> rData = new HashMap<String, HashMap<String, Object>>();
    	RelationshipNavigateResult navigateResult = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS,
    			rList, rData, null);

        // From the containing side the stored query is run directly; from the contained side every
        // containing entry with a query has to be tested.
        if (type == EntityType.Entity1) {
			final RelationshipNavigateResult rnr = navigateDynamicFromContaining(entity, attrNames,
					depth, start, end, sortAttrName, order);
			if (rnr.getStatus().equals(ProviderResult.Status.SUCCESS)) {
				rList.addAll(rnr.getRelationList());
			} else {
				// Some error occurred
				navigateResult = rnr;
			}
		} else {
			final RelationshipNavigateResult rnr = navigateDynamicFromContained(entity, attrNames,
					depth, start, end, sortAttrName, order, staticList);
			if (rnr.getStatus().equals(ProviderResult.Status.SUCCESS)) {
				rList.addAll(rnr.getRelationList());
			} else {
				// Some error occurred
				navigateResult = rnr;
			}
		}

        return navigateResult;
	}

	/**
	 * Finds the containing entries whose dynamic query returns containedEntity. It lists every
	 * containing entry that has a query, skips those in the static list, and runs lookupDynamic
	 * for each of the rest, which costs one lookup and one search per candidate.
	 */
	private RelationshipNavigateResult navigateDynamicFromContained(final String containedEntity,
			final Set<String> attrNames, final int depth, final long start, final long end,
			final String sortAttrName, final SortOrder order,
			final List<String> staticEntitiesIDs) {
		final String METHOD_NAME = "navigateDynamicFromContained";
        if (RoleManagerUtils.isDebug()) {
            RoleManagerUtils.debug(METHOD_NAME + " - " + containedEntity + " - " + attrNames +
                    " - " + depth + " - " + start + " - " + end + " - " + sortAttrName + " - " + order +
                    " - " + staticEntitiesIDs);
        }

		RelationshipNavigateResult result = null;

		final List<String> rList = new ArrayList<String>();
    	final HashMap<String, HashMap<String, Object>> relationShipData = new HashMap<String, HashMap<String, Object>>();

		// Lookup for containing entities that have 'relationAttributeDynamic' set
		// Traverse thru the resultSet
		// Check whether <containedEntity> matches the dynamic query of each containing entity
		final RelationshipNavigateResult rnr = navigateDynamicFindContainingEntities(attrNames);
		if (rnr.getStatus() == ProviderResult.Status.FAILURE) {
			return rnr;
		}

		// The caller's depth, range and sort are not applied on this path; every candidate is
		// tested and every match is kept.
		final List<String> containingEntitiesIDs = rnr.getRelationList();
		for (final String containingEntityID : containingEntitiesIDs) {
			// Entities already found statically are skipped
	    	if (staticEntitiesIDs != null && staticEntitiesIDs.contains(containingEntityID)) {
				continue;
			}

	    	// The data kept for a match is the one returned by the candidate search, so it
	    	// includes the dynamic attribute and the requested attributes.
	    	final HashMap<String, Object> data = rnr.getRelationData().get(containingEntityID);

			// Try to find <containedEntity>
	    	final Set<String> relAttrNames = new HashSet<String>();
			// A fresh empty attribute set is passed because lookupDynamic needs only the
			// identifiers and does not read it.
			final RelationshipLookupResult rlr = lookupDynamic(containingEntityID, containedEntity,
					relAttrNames);
			// A null result is a miss and a FAILURE result is a query error; both leave the
			// candidate out.
			if (rlr != null && rlr.getStatus() == ProviderResult.Status.SUCCESS) {
				rList.add(containingEntityID);
				relationShipData.put(containingEntityID, data);
			}
		}

		if (RoleManagerUtils.isDebug()) {
			RoleManagerUtils.debug(METHOD_NAME + " - FOUND - " + rList);
		}

		result = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS,
				rList, relationShipData, null);

		return result;
	}

	/**
	 * Returns every containing entry below entityIdentifierBase that has the dynamic attribute
	 * set, with that attribute and the requested ones.
	 */
	private RelationshipNavigateResult navigateDynamicFindContainingEntities(final Set<String> attrNames) {
		final String METHOD_NAME = "navigateDynamicFindContainingEntities";
        if (RoleManagerUtils.isDebug()) {
            RoleManagerUtils.debug(METHOD_NAME + " - " + attrNames);
        }
		RelationshipNavigateResult result = null;

		final List<String> rList = new ArrayList<String>();
    	final HashMap<String, HashMap<String, Object>> relationShipData = new HashMap<String, HashMap<String, Object>>();

		// Equality with "*" is used as a presence test, matching entries where the dynamic
		// attribute has any value.
		final SearchCriteria criteria = new SearchCriteria(relationAttributeDynamic, "*", SearchCriteria.Operator.EQUAL);

    	final Set<String> retAttrNames = new HashSet<String>();
    	retAttrNames.add(relationAttributeDynamic);
    	if (attrNames != null) {
    		retAttrNames.addAll(attrNames);
    	}

    	// The range 1 to -1 with no sort attribute makes the whole candidate set come back in one
    	// result.
    	final long start = 1;
    	final long end = -1;
    	final String sortAttrName = null;
    	final Searchable.SortOrder order = Searchable.SortOrder.ASCENDING;

    	final HashMap<String, Object> controls = new HashMap<String, Object>();
    	// Scope 2 searches the whole subtree under the containing base, not only its direct
    	// children.
    	controls.put("dn", entityIdentifierBase);
    	controls.put("scope", 2);
    	final DataProviderSearchResult dpsr =
    			((Searchable) containingEntityDataProvider).search(criteria, retAttrNames,
        				start, end, sortAttrName, order, controls);
    	if (dpsr.getStatus().equals(DataProviderResult.Status.SUCCESS)) {
    		final List<DataProviderResult> resultSet = dpsr.getResultSet();
        	for (DataProviderResult dpr : resultSet) {
        		final DataProviderLookupResult dplr = (DataProviderLookupResult) dpr;
    			final String id = dplr.getId();

        		rList.add(id);
        		relationShipData.put(id, dplr.getResult());
        	}

        	if (RoleManagerUtils.isDebug()) {
    			RoleManagerUtils.debug(METHOD_NAME + " - FOUND - " + rList);
    		}

	    	result = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS,
					rList, relationShipData, null);
		    LDAPUtil.traceResults(METHOD_NAME, result);
    	} else {
    		final Throwable e = dpsr.getCause();

    		result = new RelationshipNavigateResult(ProviderResult.Status.FAILURE, rList, relationShipData, null, e);

    		final String error = dpsr.getError();
    		result.setError(error);
    	}

		return result;
	}

	/**
	 * Runs the containing entry's stored dynamic query. A failed lookup gives FAILURE with no
	 * error text, a missing or empty query gives SUCCESS with no members, and otherwise the query
	 * is handed to navigatePreviewInternal.
	 */
	private RelationshipNavigateResult navigateDynamicFromContaining(final String containingEntity,
			final Set<String> attrNames, final int depth, final long start, final long end,
			final String sortAttrName, final SortOrder order) {
		final String METHOD_NAME = "navigateDynamicFromContaining";
        if (RoleManagerUtils.isDebug()) {
            RoleManagerUtils.debug(METHOD_NAME + " - " + containingEntity + " - " + attrNames +
                    " - " + depth + " - " + start + " - " + end + " - " + sortAttrName + " - " + order);
        }
		RelationshipNavigateResult result = null;

		final List<String> rList = new ArrayList<String>();
    	final HashMap<String, HashMap<String, Object>> relationShipData = new HashMap<String, HashMap<String, Object>>();

    	final HashMap<String, Object> controls = new HashMap<String, Object>();
    	final Set<String> retAttrNames = new HashSet<String>();
    	retAttrNames.add(relationAttributeDynamic);
		// Only the dynamic attribute is requested, since the query text is all that is needed
		// here.
		final DataProviderLookupResult lookupResult =
				((Lookupable) containingEntityDataProvider).lookup(containingEntity,
						retAttrNames, controls);
		if (lookupResult.getStatus() == DataProviderResult.Status.FAILURE) {
			 result = new RelationshipNavigateResult(ProviderResult.Status.FAILURE,
						rList, relationShipData, null);
			 return result;
		 }

		final Map<String, Object> returnedAttrs = lookupResult.getResult();
	 	// The map key is lower case; the field was lower-cased in initialize, so this read depends
	 	// on the provider returning lower-case keys.
	 	final String dynamicAttributeValue = (String) returnedAttrs.get(relationAttributeDynamic.toLowerCase());
		// An entry without a query has no dynamic members, which is a valid empty result and not
		// an error.
		if (dynamicAttributeValue == null || dynamicAttributeValue.equals("")) {
	    	result = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS,
					rList, relationShipData, null);
			return result;
		}

		return navigatePreviewInternal(dynamicAttributeValue, attrNames, depth, start, end, sortAttrName, order);
	}

	/**
	 * Parses queryFilter as an LDAP URL and turns its base DN, scope and filter into a raw-filter
	 * search rule, which the single-rule preview then runs against the contained provider.
	 */
	private RelationshipNavigateResult navigatePreviewInternal(final String queryFilter, final Set<String> attrNames,
			final int depth, final long start, final long end,
			final String sortAttrName, final SortOrder order) {
		final String METHOD_NAME = "navigatePreviewInternal";
        if (RoleManagerUtils.isDebug()) {
            RoleManagerUtils.debug(METHOD_NAME + " - " + queryFilter + " - " + attrNames +
                    " - " + depth + " - " + start + " - " + end + " - " + sortAttrName + " - " +
                    order);
        }

        LDAPUrl ldapUrl = null;
        try {
        	// A string that does not parse as an LDAP URL gives FAILURE with null lists, so
        	// callers must check the status before reading the lists.
        	ldapUrl = LDAPUrl.valueOf(queryFilter);
        } catch (Exception e) {
        	return new RelationshipNavigateResult(ProviderResult.Status.FAILURE,
					null, null, null, e);
        }

        String baseDN = null;
        // A URL without a DN gives a null base, and the preview then sets no "dn" control.
        final DN dn = ldapUrl.getName();
        if (dn != null) {
        	baseDN = dn.toString();
        }

        // The scope is taken as an integer and mapped by getSearchDepth, where 1 and 2 have their
        // own cases and any other value falls back to object scope.
        final int searchScope = ldapUrl.getScope().intValue();
        final String searchFilter = ldapUrl.getFilter().toString();

        if (RoleManagerUtils.isDebug()) {
            RoleManagerUtils.debug(METHOD_NAME + " - " + "baseDN = " + baseDN + " - " +
            		"searchScope = " + searchScope + " - " + "searchFilter = " + searchFilter);
        }

        // RAW_LDAP_QUERY carries the filter text as given in the URL, so the provider is expected
        // to pass it through without building its own filter.
        final SearchRule criteria = new SearchRule(relationAttributeDynamic, searchFilter,
        		SearchCriteria.Operator.RAW_LDAP_QUERY);
        criteria.setSearchBase(baseDN);
        criteria.setSearchDepth(getSearchDepth(searchScope));

        // The argument is a single SearchRule, so the private single-rule overload runs, with no
        // obligation criteria.
        return navigatePreview(criteria, null, attrNames, depth, start, end, sortAttrName, order);
	}

	/**
	 * Maps an integer scope to a search depth: 1 gives ONELEVEL_SCOPE, 2 gives SUBTREE_SCOPE, and
	 * 0 or any other value, such as 3, gives OBJECT_SCOPE.
	 */
	private SearchRule.SearchDepth getSearchDepth(final int scope) {
		SearchRule.SearchDepth searchDepth = SearchRule.SearchDepth.OBJECT_SCOPE;

		if (scope == 0) {
			searchDepth = SearchRule.SearchDepth.OBJECT_SCOPE;
		} else if (scope == 1) {
			searchDepth = SearchRule.SearchDepth.ONELEVEL_SCOPE;
		} else if (scope == 2) {
			searchDepth = SearchRule.SearchDepth.SUBTREE_SCOPE;
		}

		return searchDepth;
	}

	/**
	 * Runs each rule on its own and merges the results in list order; an empty list gives SUCCESS
	 * with no members.
	 */
	@Override
	public RelationshipNavigateResult navigatePreview(final List<SearchRule> searchRules,
			final SearchCriteria obligationSearchCriteria, final Set<String> attrNames,
			final int depth, final long start, final long end,
			final String sortAttrName, final SortOrder order) {
		final String METHOD_NAME = "navigatePreview";
        if (RoleManagerUtils.isDebug()) {
            RoleManagerUtils.debug(METHOD_NAME + " - " + searchRules + " - " + obligationSearchCriteria +
                    " - " + attrNames +
                    " - " + depth + " - " + start + " - " + end + " - " + sortAttrName + " - " +
                    order);
        }
    	final List<String> rList = new ArrayList<String>();
    	final HashMap<String, HashMap<String, Object>> relationShipData = new HashMap<String, HashMap<String, Object>>();
    	RelationshipNavigateResult result = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS,
				rList, relationShipData, null);

    	// Each rule is searched with the same start and end, so paging applies per rule and the
    	// merged list can be longer than one page.
    	for (SearchRule searchRule : searchRules) {
			final RelationshipNavigateResult sResult = navigatePreview(searchRule, obligationSearchCriteria,
					attrNames, depth, start, end, sortAttrName, order);
			result = LDAPUtils.mergeRelationshipNavigateResult(result, sResult);
		}

		return result;
	}

	/**
	 * Runs one search rule, ANDed with the obligation criteria when given, against the contained
	 * provider and collects the identifiers and data of the hits.
	 */
	private RelationshipNavigateResult navigatePreview(SearchRule searchRule,
			final SearchCriteria obligationSearchCriteria, final Set<String> attrNames,
			final int depth, final long start, final long end,
			final String sortAttrName, final SortOrder order) {
		final String METHOD_NAME = "navigatePreview";
        if (RoleManagerUtils.isDebug()) {
            RoleManagerUtils.debug(METHOD_NAME + " - " + searchRule + " - " + obligationSearchCriteria +
                    " - " + attrNames +
                    " - " + depth + " - " + start + " - " + end + " - " + sortAttrName + " - " +
                    order);
        }
		RelationshipNavigateResult result = null;
		final List<String> rList = new ArrayList<String>();
		final HashMap<String, HashMap<String, Object>> relationShipData = new HashMap<String, HashMap<String, Object>>();

		final HashMap<String, Object> controls = new HashMap<String, Object>();
		// A base from the rule becomes the "dn" control; without one the provider uses its own
		// default base.
		final String baseDN = searchRule.getSearchBase();
		if (baseDN != null) {
			controls.put("dn", baseDN);
		}

		// A scope of -1 from the conversion means no scope control is set, leaving the provider
		// default.
		final int searchScope = LDAPUtils.getSearchScope(searchRule.getSearchDepth());
		if (searchScope != -1) {
			controls.put("scope", searchScope);
		}

		// The rule parameter is replaced by the combined rule, so the obligation criteria narrow
		// every result this rule returns.
		if (obligationSearchCriteria != null) {
			searchRule = new SearchRule(searchRule, obligationSearchCriteria, SearchCriteria.Operator.AND);
		}

		// Paging and sort go to the provider, with the sort order converted by getEntityOrder.
		final DataProviderSearchResult dpsr = ((Searchable) containedEntityDataProvider).search(
				searchRule, attrNames, start, end, sortAttrName, getEntityOrder(order), controls);
		if (dpsr.getStatus().equals(DataProviderResult.Status.SUCCESS)) {
			final List<DataProviderResult> resultSet = dpsr.getResultSet();
	    	for (DataProviderResult dpr : resultSet) {
	    		final DataProviderLookupResult dplr = (DataProviderLookupResult) dpr;
    			final String id = dplr.getId();

	    		rList.add(id);
	    		relationShipData.put(id, dplr.getResult());
	    	}

	    	if (RoleManagerUtils.isDebug()) {
    			RoleManagerUtils.debug(METHOD_NAME + " - FOUND - " + rList);
    		}

	    	result = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS,
					rList, relationShipData, null);

	    	LDAPUtil.traceResults(METHOD_NAME, result);
		} else {
			final Throwable e = dpsr.getCause();

			result = new RelationshipNavigateResult(ProviderResult.Status.FAILURE,
					rList, relationShipData, null, e);

	    	final String error = dpsr.getError();
			result.setError(error);
		}

		return result;
	}

    /**
     * Converts the navigation sort order to the provider order: only DESCENDING maps to
     * DESCENDING, and null or any other value gives ASCENDING.
     */
    private Searchable.SortOrder getEntityOrder(final Navigatable.SortOrder order) {
    	Searchable.SortOrder entityOrder = Searchable.SortOrder.ASCENDING;

    	if (order != null && order.equals(Navigatable.SortOrder.DESCENDING)) {
    		entityOrder = Searchable.SortOrder.DESCENDING;
    	}

    	return entityOrder;
    }

    /**
     * Returns the entity's DN: when the ID attribute is literally "dn" the ID is already the DN;
     * otherwise the entry is looked up under base by the ID attribute, where the result can be
     * null if no entry is found.
     */
    private String getDN(final DirContext ctx, final String entityID, final String base) throws Exception {
        String dn = entityID;
    	// The comparison is case-sensitive, so an ID attribute configured as "DN" still goes
    	// through the lookup.
    	if (!idAttribute.equals("dn")) {
            dn = LDAPUtil.getDNFromID(ctx, entityID, idAttribute, base);
        }

    	return dn;
    }
}
