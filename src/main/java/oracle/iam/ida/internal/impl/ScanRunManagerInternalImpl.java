/*
 * Stores scan runs and links them to policies, users and policy violations, with every read and
 * write passed to EntityTypeManagerHelper under the "ScanRun" entity type. Searches taking a
 * config map unpack it through EMUtil and go through search2, which checks the row window before
 * querying. Bulk associations build three index-aligned lists (repeated scan run id, target ids,
 * empty attribute maps) for one addEntityRelations call, and they log failed targets instead of
 * throwing. Reads of related ids walk each returned Relation's participants, keyed by relation
 * attribute names. The class keeps no mutable state, only constants.
 */
package oracle.iam.ida.internal.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.ida.exception.IDARuntimeException;
import oracle.iam.ida.internal.api.ScanRunManagerInternal;
import oracle.iam.ida.resources.LRB;
import oracle.iam.ida.vo.PolicyViolation;
import oracle.iam.ida.vo.ScanRun;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntityCreateException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.BulkRelationResult;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.RelationResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SuperException;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.policyengine.vo.Policy;

/**
 * Internal implementation of the Scan Run Manager, covering the ScanRun entity type and its relations
 */
public class ScanRunManagerInternalImpl implements ScanRunManagerInternal {

	/**
	 * Class name passed as the source class to every entering, exiting and logp call.
	 */
	private static final String CLASSNAME = ScanRunManagerInternalImpl.class.getName();
	private static final Logger logger = SuperLogger.getLogger();

	/** Localized String Resource Bundles */
	private static final LRB lrb = new LRB();
	
	/**
	 * Relationship name used to add and delete scan run to policy links; "policies" is the
	 * attribute navigated from a scan run, "policy" keys the policy participant, and
	 * "scanRuns"/"scanRun" are the same pair seen from the policy side in findPolicyScanRuns.
	 */
	private static final String RELATIONSHIP_SCAN_RUN_POLICY = "ScanRunPolicy";
	private static final String RELATION_ATTRIBUTE_POLICIES = "policies";
	private static final String RELATION_ATTRIBUTE_POLICY = "policy";
	private static final String RELATION_ATTRIBUTE_SCANRUNS = "scanRuns";
	private static final String RELATION_ATTRIBUTE_SCANRUN = "scanRun";
	
	/**
	 * Relationship for scan run to user links; "users" is both the navigated attribute and the
	 * participant key read in getUserIdsByScanRun.
	 */
	private static final String RELATIONSHIP_SCAN_RUN_USER = "ScanRunUser";
	private static final String RELATION_ATTRIBUTE_USERS = "users";
	
	/**
	 * Relationship for scan run to violation links; "violations" serves as both the navigated
	 * attribute and the participant key.
	 */
	private static final String RELATIONSHIP_SCAN_RUN_POLICY_VIOLATION = "ScanRunPolicyViolation";
	private static final String RELATION_ATTRIBUTE_VIOLATIONS = "violations";
	
	/** Relation from a policy violation to its scan runs */
	private final String SRPV_RELATION_SCANRUNS = "scanruns";
	
	/** relation update date */
	private final String SRPV_RELATION_UPDATEDATE = "update";

	/**
	 * Entity type name given to every helper call that addresses scan runs directly.
	 */
	private static final String EM_TYPE = "ScanRun";
	
	/**
	 * Persists the scan run and returns the id of the entity the helper hands back, or null when
	 * the helper returns null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String create(ScanRun scanRun) throws SuperException {
	    final String METHODNAME = "create";
	    logger.entering(CLASSNAME, METHODNAME);
	    ScanRun entity = (ScanRun) EntityTypeManagerHelper.createEntity(scanRun);
	    logger.exiting(CLASSNAME, METHODNAME);
	    if(entity != null) {
            return entity.getEntityId();
        }
        return null;
	}

	@Override
	public void delete(String scanRunId) throws SuperException {
		final String METHODNAME = "delete";
        logger.entering(CLASSNAME, METHODNAME);
        // A null or empty id returns before the helper is called, so deleting nothing does
        // nothing.
        if (scanRunId == null || scanRunId.isEmpty()) {
                return;
        }
        EntityTypeManagerHelper.deleteEntity(EM_TYPE, scanRunId);
        logger.exiting(CLASSNAME, METHODNAME);
	}

	@Override
	public void modify(ScanRun scanRun) throws SuperException {
		final String METHODNAME = "modify";
        logger.entering(CLASSNAME, METHODNAME);
        // Foreign attributes are removed from the caller's own object before the update, so only
        // the scan run's own attributes reach modifyEntity.
        removeForeignAttributesBeforeUpdate(scanRun);
        EntityTypeManagerHelper.modifyEntity(scanRun);
        logger.exiting(CLASSNAME, METHODNAME);

	}
	
	/**
     * Convenience method for updating an existing ScanRun's User Count
     * 
     * @param scanRunId {@link String}
     * @param count long
     * @throws SuperException 
     */
    @Override
    public void updateUserCount(final String scanRunId, final long count) throws SuperException {
        final String METHODNAME = "updateUserCount";
        logger.entering(CLASSNAME, METHODNAME);
        // A fresh ScanRun built from the id alone holds only the count attribute in its map, so
        // the modify call carries just that value; e.g. count 12 is stored as Long 12 under the
        // actual user count attribute id.
        ScanRun scanRun = new ScanRun(scanRunId, false);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(ScanRun.ATTRIBUTE.ACTUAL_USER_COUNT.getId(), new Long(count));
        scanRun.getAttributes().putAll(params);
        EntityTypeManagerHelper.modifyEntity(scanRun);
        logger.exiting(CLASSNAME, METHODNAME);
    }

    /**
     * Convenience method for updating an existing ScanRun's Violation Count
     * 
     * @param scanRunId {@link String}
     * @param count long
     * @throws SuperException 
     */
    @Override
    public void updateViolationCount(final String scanRunId, final long count) throws SuperException {
        final String METHODNAME = "updateViolationCount";
        logger.entering(CLASSNAME, METHODNAME);
        // Same single-attribute update as updateUserCount, but the count goes under the violation
        // count attribute id.
        ScanRun scanRun = new ScanRun(scanRunId, false);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(ScanRun.ATTRIBUTE.VIOLATION_COUNT.getId(), new Long(count));
        scanRun.getAttributes().putAll(params);
        EntityTypeManagerHelper.modifyEntity(scanRun);
        logger.exiting(CLASSNAME, METHODNAME);
    }

	
	/**
	 * A null or empty retAttrs becomes the "includeForeignAttributes" marker set. A missing scan
	 * run is reported by logging IAM-8100020 at WARNING and throwing the unchecked
	 * IDARuntimeException.
	 */
	@SuppressWarnings("unchecked")
	@Override
    public ScanRun getDetails(String scanRunId, Set<String> retAttrs) throws SuperException {
        final String METHODNAME = "getDetails";
        logger.entering(CLASSNAME, METHODNAME);
        Set<String> allRetrnAttrbs = prepareAllReturnAttributesForSR(retAttrs);
        ScanRun scanRun = (ScanRun) EntityTypeManagerHelper.getEntity(EM_TYPE, scanRunId, allRetrnAttrbs);
        // The helper signals "not found" by returning an object whose id is null or empty, not by
        // returning null, so the id is checked instead.
        if (scanRun.getEntityId() == null || scanRun.getEntityId().isEmpty()) {
            String msg = lrb.getLocalizedStringByServerLocale("IAM-8100020", new String[] { scanRunId });
            logger.logp(Level.WARNING, CLASSNAME, METHODNAME, msg);
            throw new IDARuntimeException("IAM-8100020", new String[] { scanRunId });
        }
        logger.exiting(CLASSNAME, METHODNAME);
        return scanRun;
    }

	/**
	 * Delegates with null attributes, so it gets the default marker set and the same not-found
	 * exception as getDetails.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ScanRun findById(String scanRunId) throws SuperException {
		 final String METHODNAME = "findById";
	        logger.entering(CLASSNAME, METHODNAME);
	        logger.exiting(CLASSNAME, METHODNAME);
	        return getDetails(scanRunId, null);
	}

	/**
	 * Pulls start row, end row, sort attribute and sort order out of configParams through EMUtil,
	 * then leaves range checking and querying to search2.
	 */
	@SuppressWarnings("unchecked")
	@Override
    public List<ScanRun> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams)
            throws SuperException {
        final String METHODNAME = "search";
        logger.entering(CLASSNAME, METHODNAME);
        List<ScanRun> retList = Collections.emptyList();
        long startRow = EMUtil.getStartRow(configParams);
        long endRow = EMUtil.getEndRow(configParams);
        String sortAttrName = EMUtil.getSortAttrName(configParams);
        Searchable.SortOrder sortOrder = EMUtil.getSortOrder(configParams);
        retList = search2(criteria, retAttrs, startRow, endRow, sortAttrName, sortOrder);
        logger.exiting(CLASSNAME, METHODNAME);
        return retList;
    }
    
    @Override
    public List<ScanRun> search2(SearchCriteria criteria, Set<String> retAttrs, long startRow, long endRow, String sortAttrName, Searchable.SortOrder sortOrder)
            throws SuperException {
        final String METHODNAME = "search2";
        logger.entering(CLASSNAME, METHODNAME);

        long startItem = startRow;
        long endItem = endRow;
        SearchCriteria searchCrit = criteria;
        // Both bounds zero or negative means "all rows", sent to the helper as start -1 and end
        // -1; e.g. (0,0) and (-5,0) both return everything.
        if ((startRow <= 0) && (endRow <= 0)) {
            // user requested all search results
            startItem = -1;
            endItem = -1;
        } else if ((endRow < startRow) || (!(startRow > 0) || !(endRow > 0))) {
            // bad input
            String startStr = "" + startRow;
            String endStr = "" + endRow;
            String msg = lrb.getLocalizedStringByServerLocale("IAM-8100019", new String[] { startStr, endStr });
            logger.logp(Level.WARNING, CLASSNAME, METHODNAME, msg);
            throw new IllegalArgumentException(msg);
        }

        Set<String> allRetrnAttrbs = prepareAllReturnAttributesForSR(retAttrs);

        // The keys "start", "end", "sortAttrName" and "order" are the paging and sort parameters
        // handed to getEntities.
        Map<String, Object> configParams = new HashMap<String, Object>();
        configParams.put("start", startItem);
        configParams.put("end", endItem);
        configParams.put("sortAttrName", sortAttrName);
        configParams.put("order", sortOrder);
        
        List<ScanRun> retList = EntityTypeManagerHelper.getEntities(EM_TYPE, searchCrit, allRetrnAttrbs,
                configParams);
        // A null helper result becomes Collections.emptyList(), which is immutable, so callers
        // must not add to the returned list.
        if (retList == null) {
            retList = Collections.emptyList();
        }
        logger.exiting(CLASSNAME, METHODNAME);
        return retList;
    }

	/**
	 * Null or empty policyIds returns before any lookup. Otherwise findById throws if the scan run
	 * is missing, and one bulk add then links every policy, with failures only logged.
	 */
	@Override
	public void associatePoliciesWithScanRun(String scanRunId, Set<String> policyIds)
			throws SuperException {
		final String METHODNAME = "associatePoliciesWithScanRun";
        logger.entering(CLASSNAME, METHODNAME);
        if(policyIds == null || policyIds.isEmpty()) {
        	return;
        }
        // Verify that scan run id refers to an existing entity else throw an exception
        ScanRun scanRun = this.findById(scanRunId);
        List<String> scanRunIds = new ArrayList<String>();
		List<HashMap<String, Object>> relationshipAttrMapList = new ArrayList<HashMap<String, Object>>();
		// Fills scanRunIds with one copy of the scan run id and the attribute list with one empty
		// map per policy, so all three lists line up by index; e.g. 3 policies give 3 copies, 3
		// maps and 3 policy ids.
		prepareRelationData(scanRunIds, scanRunId, policyIds, relationshipAttrMapList);
		BulkRelationResult relationResults = null;
		relationResults = EntityTypeManagerHelper.addEntityRelations(RELATIONSHIP_SCAN_RUN_POLICY, scanRunIds, new ArrayList<String>(policyIds), relationshipAttrMapList);
		if ( relationResults != null ) {
			// Each failed relation is logged with its target id and reason, and the method still
			// returns normally, so partial success is invisible to the caller.
			if(relationResults.getFailed() != null && !relationResults.getFailed().isEmpty()) {
				logger.log(Level.WARNING, lrb.getLocalizedStringByServerLocale("IAM-8130101", new String[] { scanRun.getEntityId() }));
			    for(RelationResult relationResult : relationResults.getFailed()) {
			    	logger.log(Level.WARNING, lrb.getLocalizedStringByServerLocale("IAM-8130102", new String[] { relationResult.getEntity2ID(),  relationResult.getReason().toString() }));
			    }
			} 
		} 
		logger.exiting(CLASSNAME, METHODNAME);
	}
	
	/**
	 * Unlike getDetails, a missing scan run raises a checked SuperException here. Policy ids are
	 * read from each relation's "policy" participant, and the result is an empty set when there
	 * are no links.
	 */
	@Override
	public Set<String> getPoliciesByScanRun(String scanRunId)
			throws SuperException {
		final String METHODNAME = "getPoliciesByScanRun";
        logger.entering(CLASSNAME, METHODNAME);
        Set<String> policyIds = new HashSet<String>();
        ScanRun entity = null;
        entity = (ScanRun) EntityTypeManagerHelper.getEntity(EM_TYPE, scanRunId, null);
        if(entity.getEntityId() == null || entity.getEntityId().isEmpty()) {
            SuperException e = new SuperException("No entity found with id: " + scanRunId);
            throw e;
        }
        Map<String, Object> configParams = new HashMap<String, Object>();
        // A row window of 1 to Long.MAX_VALUE asks for every related policy in a single page.
        configParams.put("start", (long)1);
        configParams.put("end", Long.MAX_VALUE );
        if(entity != null) {
		        List<Relation> relations = Collections.emptyList();
		        relations = EntityTypeManagerHelper.getEntityRelations(entity.getEntityType(),
		                entity.getEntityId(), RELATION_ATTRIBUTE_POLICIES, null, configParams);
				if (relations != null && !relations.isEmpty()) {
					policyIds.addAll(EMUtil.findEntityIdsFromRelations(RELATION_ATTRIBUTE_POLICY, relations));
				}
		}
        logger.exiting(CLASSNAME, METHODNAME);
        return policyIds;
	}
	
	/**
	 * Issues one helper delete per policy id, in list order; policyIds must not be null.
	 */
	@Override
	public void deleteScanRunPolicy(String scanRunId, List<String> policyIds) throws SuperException {
		final String METHODNAME = "deleteScanRunPolicy";
		logger.entering(CLASSNAME, METHODNAME);
		for (String policyId : policyIds) {
			EntityTypeManagerHelper.deleteEntityRelation(RELATIONSHIP_SCAN_RUN_POLICY, EM_TYPE, scanRunId,
						"Policy", policyId.toString(), null);
		}
		logger.exiting(CLASSNAME, METHODNAME);
	}

	/**
	 * Appends one scan run id and one empty attribute map per element of ids. Only the size of ids
	 * matters, and the lists are appended to, not cleared.
	 */
	private void prepareRelationData(List<String> scanRunIds,
			String scanRunId, Set<String> ids, List<HashMap<String, Object>> relationshipAttrMapList) {
		final String METHODNAME = "prepareRelationData";
        logger.entering(CLASSNAME, METHODNAME);
	
		int count = ids.size();
		// Post-decrement runs the body exactly ids.size() times; an empty set adds nothing.
		while (count-- > 0) {
			scanRunIds.add(scanRunId);
			HashMap<String, Object> relationAttrMap = new HashMap<String, Object>();
			relationshipAttrMapList.add(relationAttrMap);
		}
		logger.exiting(CLASSNAME, METHODNAME);
	}

	/**
	 * Reads relations through "users" and returns each user participant's id parsed as a long and
	 * printed back; e.g. "0042" comes back as "42", and a non-numeric id raises
	 * NumberFormatException.
	 */
	@Override
	public List<String> getUserIdsByScanRun(String scanRunId, Set<String> retAttrs, HashMap<String, Object> configParams) throws SuperException {
		final String METHODNAME = "getUserIdsByScanRun";
		logger.entering(CLASSNAME, METHODNAME);
		List<String> userIdList = new LinkedList<String>();
		
		List<Relation> relations = EntityTypeManagerHelper.getEntityRelations(EM_TYPE, scanRunId, RELATION_ATTRIBUTE_USERS, retAttrs, configParams);
		for(Relation r : relations) {
			Map<String, Entity> participants = r.getParticipants();
			Entity uEntity = participants.get(RELATION_ATTRIBUTE_USERS);
			Long userId = Long.parseLong(uEntity.getID());
			if (userId == null ) {
				throw new EntitySearchException("User ID is null");
			}
			userIdList.add(userId.toString());
		}
		logger.exiting(CLASSNAME, METHODNAME);
		return userIdList;
	}
	
	/**
	 * Associate users to a scanrun
	 */
	@Override
	public void associateUsersWithScanRun(String scanRunId, List<String> userIds) throws SuperException {
		final String METHODNAME = "associatePoliciesWithScanRun";
        logger.entering(CLASSNAME, METHODNAME);
        // Null or empty userIds returns before the scan run lookup.
        if(userIds == null || userIds.isEmpty()) {
        	return;
        }
        // Verify that scan run id refers to an existing entity else throw an exception
        ScanRun scanRun = this.findById(scanRunId);
        List<String> scanRunIds = new ArrayList<String>();
		List<HashMap<String, Object>> relationshipAttrMapList = new ArrayList<HashMap<String, Object>>();
		// The entry count comes from the distinct user ids, and the target list below is built
		// from the same distinct ids.
		prepareRelationData(scanRunIds, scanRun.getEntityId(), new HashSet<String>(userIds), relationshipAttrMapList);
		BulkRelationResult relationResults = null;
		// Duplicates are removed before the bulk add; e.g. ["u1","u2","u1"] yields two relations.
		// HashSet ordering doesn't matter here because every source id is the same and every
		// attribute map is empty.
		relationResults = EntityTypeManagerHelper.addEntityRelations(RELATIONSHIP_SCAN_RUN_USER, scanRunIds, new ArrayList<String>(new HashSet<String>(userIds)), relationshipAttrMapList);
		if ( relationResults != null ) {
			if(relationResults.getFailed() != null && !relationResults.getFailed().isEmpty()) {
				logger.log(Level.WARNING, lrb.getLocalizedStringByServerLocale("IAM-8130101", new String[] { scanRun.getEntityId() }));
			    for(RelationResult relationResult : relationResults.getFailed()) {
			    	logger.log(Level.WARNING, lrb.getLocalizedStringByServerLocale("IAM-8130102", new String[] { relationResult.getEntity2ID(),  relationResult.getReason().toString() }));
			    }
			} 
		} 
		logger.exiting(CLASSNAME, METHODNAME);
	}

	/**
	 * Issues one helper delete per user id; userIds must not be null.
	 */
	@Override
	public void deleteScanRunUser(String scanRunId, List<String> userIds) throws SuperException {
		final String METHODNAME = "deleteScanRunUser";
		logger.entering(CLASSNAME, METHODNAME);
		for (String userId : userIds) {
			EntityTypeManagerHelper.deleteEntityRelation(RELATIONSHIP_SCAN_RUN_USER, EM_TYPE, scanRunId,
						"User", userId.toString(), null);
		}
		logger.exiting(CLASSNAME, METHODNAME);
	}

	/**
	 * Returns violation ids exactly as stored, read from each relation's "violations" participant.
	 * A participant without an id aborts the call with EntitySearchException.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<String> getPolicyViolationsByScanRun(String scanRunId, Set<String> retAttrs, Map<String, Object> configParams)
			throws SuperException {
		final String METHODNAME = "getPolicyViolationsByScanRun";
		logger.entering(CLASSNAME, METHODNAME);
		List<String> violationIdList = new LinkedList<String>();
		
		List<Relation> relations = EntityTypeManagerHelper.getEntityRelations(EM_TYPE, scanRunId, RELATION_ATTRIBUTE_VIOLATIONS, retAttrs, configParams);
		for(Relation r : relations) {
			Map<String, Entity> participants = r.getParticipants();
			Entity uEntity = participants.get(RELATION_ATTRIBUTE_VIOLATIONS);
			String violationId = uEntity.getID();
			if (violationId == null ) {
				throw new EntitySearchException("Policy Violation ID is null");
			}
			violationIdList.add(violationId);
		}
		logger.exiting(CLASSNAME, METHODNAME);
		return violationIdList;
	}

	/**
	 * Rejects null ids with EntityCreateException, looks up both entities' names, and adds one
	 * relation carrying the caller's attrs; a name stays null if its lookup returns null.
	 */
	@Override
	public void associatePolicyViolationWithScanRun(String scanRunId, String violationId, HashMap<String, Object> attrs) throws SuperException {
		final String METHODNAME = "associatePolicyViolationWithScanRun";
		logger.entering(CLASSNAME, METHODNAME);
		
		if(scanRunId == null )
			throw new EntityCreateException("Cannot create entity for null scanRunId");
		
		if(violationId == null )
			throw new EntityCreateException("Cannot create entity for null violationId");
		
		String srName = null;
		String pvName = null;
		
		// The same one-attribute set ("name") is reused for both lookups, since only names are
		// needed for the relation.
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add("name");
		
		ScanRun sr = (ScanRun)EntityTypeManagerHelper.getEntity(EM_TYPE, scanRunId, retAttrs);
		PolicyViolation pv = (PolicyViolation)EntityTypeManagerHelper.getEntity("PolicyViolation", violationId, retAttrs);
		
		if(sr != null)
			srName = sr.getName();
		
		if (pv != null)
			pvName = pv.getName();
		
		EntityTypeManagerHelper.addEntityRelation(RELATIONSHIP_SCAN_RUN_POLICY_VIOLATION, 
				EM_TYPE, scanRunId, srName, "PolicyViolation", violationId, pvName, attrs);
		
		logger.exiting(CLASSNAME, METHODNAME);
	}
	
	/**
	 * Issues one helper delete per violation id; violationIds must not be null.
	 */
	@Override
	public void deleteScanRunPolicyViolation(String scanRunId, List<String> violationIds) throws SuperException {
		final String METHODNAME = "deleteScanRunPolicyViolation";
		logger.entering(CLASSNAME, METHODNAME);
		for (String violationId : violationIds) {
			EntityTypeManagerHelper.deleteEntityRelation(RELATIONSHIP_SCAN_RUN_POLICY_VIOLATION, EM_TYPE, scanRunId,
						"PolicyViolation", violationId, null);
		}
		logger.exiting(CLASSNAME, METHODNAME);
	}
	
	/**
	 * Loads the policy, collects its related scan runs of type DETECTIVE_PREVIEW, then runs a
	 * normal search limited to those ids. Runtime and SuperException failures alike are rethrown
	 * through IDAUtil.logAndConstructServerException.
	 */
	@SuppressWarnings("unchecked")
    @Override
    public List<ScanRun> findPolicyScanRuns(String policyId, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams) {
        final String METHODNAME = "getDetails";
        logger.entering(CLASSNAME, "getDetails");
        List<ScanRun> retObjs = new ArrayList<ScanRun>();

        try {
            // Get Entity if exists, else throw exception
            Policy entity = (Policy) EntityTypeManagerHelper.getEntity("Policy", policyId, retAttrs);
            
            // Relations from the policy to its scan runs
            List<Relation> relations = EntityTypeManagerHelper.getEntityRelations(entity.getEntityType(), entity.getEntityId(), RELATION_ATTRIBUTE_SCANRUNS, null, new HashMap<String, Object>());
            
            // Collect the ids of the detective preview scan runs
            List<String> scanRunIds = new ArrayList<String>();
			for(Relation r : relations) {
				Map<String, Entity> participants = r.getParticipants();
				Entity srEntity = participants.get(RELATION_ATTRIBUTE_SCANRUN);
				String scanRunType = (String)srEntity.getAttribute(ScanRun.ATTRIBUTE.SCAN_TYPE.getId());
				// A related scan run without a type aborts the whole lookup; the
				// EntitySearchException is caught below and wrapped.
				if (null == scanRunType) {
					throw new EntitySearchException("Scan Run type is null");
				}
				if ( scanRunType.equals(ScanRunConstants.ScanRunType.DETECTIVE_PREVIEW.toString()) ) {
					scanRunIds.add(srEntity.getID());
				}
			}
			
			// With no preview scan runs the search is skipped and an empty list comes back, so an
			// IN filter is never built from an empty list.
			if(null != scanRunIds && scanRunIds.size() > 0) {
				// Restrict the search criteria to the collected scan run ids
				SearchCriteria sc = null;
				// Caller criteria are narrowed rather than replaced; e.g. name=X with ids [a,b]
				// becomes (name=X) AND (id IN [a,b]).
				if(null != criteria) {
					SearchCriteria sc2 = new SearchCriteria("id", scanRunIds, SearchCriteria.Operator.IN);
					sc = new SearchCriteria(criteria, sc2, SearchCriteria.Operator.AND);
				} else {
					sc = new SearchCriteria("id", scanRunIds, SearchCriteria.Operator.IN);
				}
				retObjs = search(sc, retAttrs, configParams);
			}
        } catch (RuntimeException re) {
            throw IDAUtil.logAndConstructServerException(CLASSNAME, "getDetails", re);
        } catch (SuperException se) {
            throw IDAUtil.logAndConstructServerException(CLASSNAME, "getDetails", se);
        }

        logger.exiting(CLASSNAME, "getDetails");
        return retObjs;

    }
	
	/**
	 * Reads the violation's scan run relations sorted descending by their "update" attribute, then
	 * scans them all for the latest date. It returns null when there are no relations.
	 */
	@Override
    public Date findPolicyViolationLastDetectedDate(String pvId) throws EntitySearchException, AccessDeniedException, NoSuchEntityException, ValidationFailedException {
        final String METHODNAME = "findPolicyViolationLastDetectedDate";
        logger.entering(CLASSNAME, "findPolicyViolationLastDetectedDate");
        Date lastDetectionDate = null;
        Map<String, Object> configParams = new HashMap<String, Object>();
        configParams.put("start", new Long(1));
        configParams.put("end", new Long(-1));
        configParams.put("sortAttrName", SRPV_RELATION_UPDATEDATE);
        configParams.put("order", Navigatable.SortOrder.DESCENDING);
        List<Relation> relations = EntityTypeManagerHelper.getEntityRelations("PolicyViolation", pvId, SRPV_RELATION_SCANRUNS, null, configParams);
        
        if(relations != null && relations.size() > 0 ) {
            for(Relation r : relations) {
                // The loop keeps the maximum whatever the order; e.g. dates d1<d3<d2 given as d1,
                // d3, d2 end with d3 after d1, d3 replaces it, and d2 does not.
                if(lastDetectionDate == null || lastDetectionDate.before((Date)r.getAttribute(SRPV_RELATION_UPDATEDATE))) {
                    lastDetectionDate = (Date)r.getAttribute(SRPV_RELATION_UPDATEDATE);
                }
            }
        }
        
        logger.exiting(CLASSNAME, "findPolicyViolationLastDetectedDate");
        return lastDetectionDate;
    }

	/**
	 * Returns the entity id corresponding to a token(i.e. name) passed.
	 * @throws SuperException 
	 */
	@Override
	public String getScanRunEntityIdByToken(String token) throws SuperException {
		// A null or empty token returns null without searching.
		String entityId = null;
		if(token != null && token.length() >  0) {
			SearchCriteria sc = new SearchCriteria("name", token, SearchCriteria.Operator.EQUAL);
			// Matches the name exactly and takes the first result, so if several scan runs share a
			// name, which one is returned depends on search order.
			List<ScanRun> scanRuns = search(sc, null, null);
			if(scanRuns != null && scanRuns.size() > 0) {
				entityId = scanRuns.get(0).getEntityId();
			}
		}
		return entityId;
	}
	
	/**
	 * Returns the caller's set itself when it has entries; otherwise returns a new set holding
	 * only the "includeForeignAttributes" marker.
	 */
	private Set<String> prepareAllReturnAttributesForSR(Set<String> retAttrbs) {
        if((retAttrbs != null) && (!retAttrbs.isEmpty())) {
            return retAttrbs;
        }
        Set<String> returnAttributes = new HashSet<String>();
        returnAttributes.add("includeForeignAttributes");
        return returnAttributes;
    }
	
	/**
	 * Removes each declared foreign attribute name from the scan run's attribute map; a null scan
	 * run is tolerated and left unchanged.
	 */
	private void removeForeignAttributesBeforeUpdate(ScanRun scanRun) {
		for(ScanRun.FOREIGNATTRIBUTE attr : ScanRun.FOREIGNATTRIBUTE.values()) {
			if(scanRun != null) {
			  scanRun.getAttributes().remove(attr.attributeName);
			}
		}
	}
}
