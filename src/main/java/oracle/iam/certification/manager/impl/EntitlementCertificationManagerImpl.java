/*
 * Builds and maintains the entitlement part of identity certifications: it creates entitlement
 * line items, reads them page by page with filters and statistics, and records reviewer decisions,
 * comments, reassignment and delegation on entitlement definitions and their user assignments.
 * Most operations hand off to the entitlement certification DAO. Task records are kept in step
 * through the inherited certification task manager and task DAO, so a decision is written both to
 * the line item and to its task action. Filtered reads first split catalog user-defined fields out
 * of the criteria with filterCatalogUDF and pass them to the DAO separately. The batch persist
 * path reuses equivalent snapshots of values, users and accounts, takes ids for new rows from
 * named sequences, and inserts in an order where linking rows refer to ids already assigned.
 */
package oracle.iam.certification.manager.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.catalog.api.MetaDataDefinitionManager;
import oracle.iam.certification.dao.CertificationStatsDao;
import oracle.iam.certification.dao.EndpointAttrValDao;
import oracle.iam.certification.dao.EndpointUserDao;
import oracle.iam.certification.dao.EntitlementCertificationDao;
import oracle.iam.certification.dao.UDFUserDao;
import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.dao.domain.EntitlementCertificationEntEntityStats;
import oracle.iam.certification.dao.jpa.DaoUtils;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.manager.EntitlementCertificationManager;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.EntitlementCertificationStats;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCAttribute;
import oracle.iam.certification.vo.IDCAttributeValue;
import oracle.iam.certification.vo.IDCAttributes;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.util.StopWatch;

/**
 * Several members used in this class but not declared in it are inherited:
 * certificationTaskManager, certificationTaskDao, identityCertificationDao, idcCatalogUDFDao,
 * userService, whoami, findNextSequenceId, findLatestTaskUid, filterCatalogUDF, and the
 * LINE_ITEM_, STATUS_ and STATE_ constants.
 */
public class EntitlementCertificationManagerImpl extends AbstractCertificationManager implements
		EntitlementCertificationManager {

	/**
	 * Main store for entitlement line items, their user assignments, and their decision and task
	 * tables; injected through setEntitlementCertificationDao and used by almost every public
	 * method.
	 */
	private EntitlementCertificationDao entitlementCertificationDao;
	/**
	 * Writes value snapshots and their certification link rows in persistDataOwnersBatch, and
	 * reads the values of prior certifications when an incremental certification carries over
	 * earlier decisions.
	 */
	private EndpointAttrValDao endPointAttrValDao;
	/**
	 * Inserts the rows that link users to values, and reads the users of prior certifications by
	 * iam attribute value id for incremental runs.
	 */
	private EndpointUserDao endPointUserDao;
	/**
	 * Read only by the SearchCriteria form of getIDCEntitlementsByBatch, which uses it to attach
	 * per-definition completion counts to each page.
	 */
	private CertificationStatsDao certificationStatsDao;

	/**
	 * Filled either by the setter or lazily from Platform on the first call to
	 * getMetaDataDefinitionManager.
	 */
	private MetaDataDefinitionManager metaDataDefinitionManager;
	/**
	 * Writes user-defined field rows for the user snapshots that persistDataOwnersBatch creates.
	 */
	private UDFUserDao udfUserDao;

	/**
	 * Determine how many IDCAccounts to persist at a time for high volume data scans.
	 */
	private int accountsBatchSize = 500;

	private Logger logger = SuperLogger.getLogger();
	/**
	 * Class name passed to logger.entering and logger.exiting in persistDataOwnersBatch.
	 */
	private final String CLASSNAME = "EntitlementCertificationManagerImpl";

	/**
	 * Creates a taskUid for the certification and initializes the decision records
	 * of the certification with it.
	 *
	 * @param idc certification
	 * @return a taskUid value
	 */
	@Override
	public String initializeCertificationTask(IdentityCertification idc) {
		// create taskUID and decisions
		String taskUid = certificationTaskManager.createTask(null, null, idc.getCertifier(), idc);

		// update all certified records with taskUid.
		entitlementCertificationDao.updateDecisionTablesWithTaskUid(idc.getId(), taskUid, idc.getCertifier().getId());

		// This second DAO step is keyed only by certification id, and it runs after the decision
		// rows have been stamped with the new task uid.
		entitlementCertificationDao.initializeEntitlementCertificationTask(idc.getId());

		// The log runs after both DAO writes, so it is written only once the task uid has been
		// applied to the decision rows.
		logger.log(Level.FINE,"initializeCertificationTask() set taskUid: " + taskUid + " for certifier " +
				idc.getCertifier().getId()+" and certification '"+idc.getName()+"'");

		// populateEntitlementCertificationWithItems returns this same uid for a newly copied
		// certification.
		return taskUid;
	}

	/**
	 *
	 * @param certificationId
	 * @param taskUid
	 * @param context
	 * @param filters
	 * @param excludeReassignedLineItems
	 * @deprecated filters are now represented by a JPA SearchCriteria 
	 * object and not this Map<String, Object> filters
	 * @return
	 */
	@Override
	@Deprecated
	public List<IDCEndPointAttributeValue> getIDCEntitlementsByBatch(long certificationId,
	                                                                 String taskUid,
	                                                                 PaginationContext context,
	                                                                 Map<String, Object> filters,
	                                                                 boolean excludeReassignedLineItems){
		// A null map is replaced so the keys below can be added. A map supplied by the caller is
		// changed in place and still holds taskUid and certificationId when the call returns.
		if(filters == null)
			filters = new HashMap<String, Object>();

		// Without a task uid no taskUid key is added, so the query is scoped by the certification
		// filter only.
		if(taskUid != null) {
			filters.put("taskUid", taskUid);
		}
		// Always set, replacing any certificationId key the caller put in the map.
		filters.put("certificationId", certificationId);

		// filterCatalogUDF pulls the catalog UDF filters out of the map, and the DAO receives them
		// as a second map beside the plain filters.
		Map<String, Object> udfMap = filterCatalogUDF(filters);
		return entitlementCertificationDao.getIDCEntitlementsByBatch(context, filters, udfMap, excludeReassignedLineItems);
	}
	
	/**
	 * Shortcut for splitting the entitlement-definition UDF criteria out of a SearchCriteria; used
	 * by both entity-id lookups.
	 */
	private Map<String, Object> getEntitlementUDFNames(SearchCriteria sc) {
		return filterCatalogUDF(sc, CertificationConstants.EntityType.ENTITLEMENT_DEFINITION);
	}

	/**
	 * Returns the entity ids of the entitlement line items that match sc within the certification
	 * and task. The DAO receives the UDF criteria separately and a literal true as its fourth
	 * argument.
	 */
	@Override
	public List<Long> getEntitlementEntityIdsByFilter(Long certificationId, String taskUid, SearchCriteria sc) {
		Map<String, Object> entitlementUDFs = getEntitlementUDFNames(sc);

		return entitlementCertificationDao.getEntitlementEntityIds(certificationId, taskUid, sc, true, entitlementUDFs);
	}

	/**
	 * Makes the same DAO call with the same arguments as getEntitlementEntityIdsByFilter, so both
	 * return the same ids for the same inputs.
	 */
	public List<Long> getEntitlementUserEntityIdsByFilter(Long certificationId, String taskUid, SearchCriteria sc) {
		Map<String, Object> entitlementUDFs = getEntitlementUDFNames(sc);

		return entitlementCertificationDao.getEntitlementEntityIds(certificationId, taskUid, sc, true, entitlementUDFs);
	}	
	
	/**
	 *
	 * @param certificationId
	 * @param taskUid
	 * @param context
	 * @param sc JPA SearchCriteria
	 * @return
	 */
	@Override
	public List<IDCEndPointAttributeValue> getIDCEntitlementsByBatch(long certificationId,
	                                                                 String taskUid,
	                                                                 PaginationContext context,
	                                                                 SearchCriteria sc,
	                                                                 boolean excludeReassignedLineItems){
		// One Spring StopWatch times three phases in turn: UDF extraction, the paged fetch with id
		// collection, and stats enrichment. Each start has a matching stop before the next start,
		// which StopWatch requires, and prettyPrint writes the phase timings to the FINE log.
		StopWatch sw = new StopWatch();
		sw.start("getIDCEntitlementsByBatch -> filterCatalogUDF");
		Map<String, Object> udfMap = filterCatalogUDF(sc, CertificationConstants.EntityType.ENTITLEMENT_DEFINITION);
		sw.stop();

		sw.start("getIDCEntitlementsByBatch -> entitlementCertificationDao.getIDCEntitlementsByBatch");
		List<IDCEndPointAttributeValue> entList =
				entitlementCertificationDao.getIDCEntitlementsByBatch(certificationId, taskUid, sc, excludeReassignedLineItems, udfMap, context);

		// Holds only the entity ids of this page, so stats are fetched for the rows shown rather
		// than for the whole certification.
		List<Long> entEntityIds = new ArrayList<Long>();
		// A null or empty page leaves the id list empty, and the stats phase below is then
		// skipped.
		if(entList != null && !entList.isEmpty()) {
			for(IDCEndPointAttributeValue ent : entList) {
				entEntityIds.add(ent.getEntityId());
			}
		}
		sw.stop();

		sw.start("getIDCEntitlementsByBatch -> certificationStatsDao.getIDCEntitlementStatsByBatch");
		//get entitlement definition stats and populate ents with the stats
		boolean useCertificationStats = new Boolean (System.getProperty("useCertificationStats", "true"));
		// Stats are skipped when the system property useCertificationStats holds anything other
		// than "true" (the check ignores case, and the default is "true") or when the page is
		// empty. The rows are then returned without stats set by this method.
		if(useCertificationStats && !entEntityIds.isEmpty()) {
			Map<Long, EntitlementCertificationEntEntityStats> entEntityStats =
					certificationStatsDao.getEntitlementCertificationEntStats(entEntityIds, certificationId, taskUid);

			// Rows with no entry in the stats map get no stats from this loop; the others receive
			// a stats object built by convertCalcStats.
			if(entEntityStats != null && entList != null && !entList.isEmpty()) {
				for(IDCEndPointAttributeValue ent : entList) {
					// The stats map is keyed by the entitlement definition's entity id, the same
					// id collected from each row above.
					EntitlementCertificationEntEntityStats entStat = entEntityStats.get(ent.getEntityId());
					if(entStat != null) {
						ent.setCertificationStats(convertCalcStats(certificationId, taskUid, entStat));
					}
				}
			}
		}
		sw.stop();

		// The timing summary is built for every call, even when FINE logging is off.
		logger.log(Level.FINE, sw.prettyPrint());

		// May be null if the DAO returned null; the stats phase does not replace the list.
		return entList;
	}

	/**
	 * Wraps one definition's assignment counts in an EntitlementCertificationStats whose two maps
	 * each hold a single entry keyed by that definition's entity id. For example, 8 assignments
	 * with 6 complete give total 8, complete 6, a total-map entry of 8 and a percent-map entry
	 * from computeEntDefnPercentComplete(8, 6).
	 */
	private EntitlementCertificationStats convertCalcStats(long certId, String taskUid, EntitlementCertificationEntEntityStats entStat) {
		EntitlementCertificationStats stat = new EntitlementCertificationStats(certId, taskUid);

		Map<Long, Double> entDefnPercentCompleteMap = new HashMap<Long, Double>();
		Map<Long, Long> entDefnEntAsgnTotalMap = new HashMap<Long, Long>();
		Double percentComplete = null;
		// Primitive longs, so the boxed Long put in the total map below is never null.
		long entDefnEntAsgnTotal = entStat.getEntitlementAsgnTotal();
		long entDefnEntAsgnComplete = entStat.getEntitlementAsgnComplete();

		stat.setEntitlementAsgnTotal( entStat.getEntitlementAsgnTotal());
		stat.setEntitlementAsgnComplete( entDefnEntAsgnComplete );

		// The percentage is derived by the stats object itself from the total and complete counts,
		// not read from entStat.
		percentComplete = stat.computeEntDefnPercentComplete( entDefnEntAsgnTotal, entDefnEntAsgnComplete);
		entDefnPercentCompleteMap.put( entStat.getEntEntityId(), percentComplete );
		entDefnEntAsgnTotalMap.put( entStat.getEntEntityId(), new Long (entDefnEntAsgnTotal) );

		stat.setEntDefnPercentCompleteMap(entDefnPercentCompleteMap);
		stat.setEntDefnEntAsgnTotalMap(entDefnEntAsgnTotalMap);

		return stat;
	}

	/**
	 *
	 * @param certificationId
	 * @param taskUid
	 * @param entDefnEntityId
	 * @param context
	 * @param sc
	 * @return
	 */
	@Override
	public long getIndexForIDCEntitlement(Long certificationId,
	                                                String taskUid,
	                                                long entDefnEntityId,
	                                                PaginationContext context,
	                                                SearchCriteria sc) {
		// -1 is only the starting value; the DAO result always replaces it before return.
		long entDefnIdx = -1;

		Map<String, Object> udfMap = filterCatalogUDF(sc, CertificationConstants.EntityType.ENTITLEMENT_DEFINITION);
		// Uses the same UDF split and the same sc as getIDCEntitlementsByBatch, so both DAO calls
		// receive matching filter inputs, along with the pagination context.
		entDefnIdx = entitlementCertificationDao.getIndexForIDCEntitlement(certificationId, taskUid, entDefnEntityId, sc, udfMap, context);

		return entDefnIdx;
	}

	/**
	 *
	 * @param certificationId
	 * @param taskUid
	 * @param filters
	 * @param excludeReassignedLineItems
	 * @deprecated filters are now represented by a JPA SearchCriteria 
	 * object and not this Map<String, Object> filters
	 * @return
	 */
	@Deprecated
	@Override
	public Long getEntitlementCount(long certificationId,
	                                String taskUid,
	                                Map<String, Object> filters,
	                                boolean excludeReassignedLineItems) {

		// As in the deprecated paged read, the caller's map is changed in place, and a null map is
		// replaced with a new one.
		if(filters == null)
			filters = new HashMap<String, Object>();

		// The task key is added only when a task uid is given.
		if(taskUid != null) {
			filters.put("taskUid", taskUid);
		}
		// Overwrites any certificationId value already in the map.
		filters.put("certificationId", certificationId);

		// The UDF filters are removed from the plain filters and sent to the DAO as a separate
		// map.
		Map<String, Object> udfMap = filterCatalogUDF(filters);

		// Returns the DAO's count as is, which may be null.
		return entitlementCertificationDao.getEntitlementCount(filters, udfMap, excludeReassignedLineItems);
	}

	/**
	 * Counts the matching entitlement line items with the same UDF split as the SearchCriteria
	 * paged read, so a count and its pages use the same filter inputs.
	 */
	@Override
	public Long getEntitlementCount(long certificationId,
			String taskUid,
			SearchCriteria sc,
			boolean excludeReassignedLineItems){
		Map<String, Object> udfMap = filterCatalogUDF(sc, CertificationConstants.EntityType.ENTITLEMENT_DEFINITION);
		return entitlementCertificationDao.getEntitlementCount(certificationId, taskUid, sc, excludeReassignedLineItems, udfMap);
	}

	/**
	 *
	 * @param certificationId
	 * @param taskUid
	 * @param certified
	 * @param entityIds
	 * @param comments
	 */
	@Override
	public void certifyEntitlements(long certificationId, String taskUid, Integer certified, Set<Long> entityIds,
                                    String comments) {
        // A null or empty set makes no DAO calls; only a warning is logged.
        if(entityIds != null && !entityIds.isEmpty()) {
    		// Each id is handled on its own. An exception for one id stops the loop, and the ids
    		// already handled keep their writes.
    		for(Long id : entityIds) {
    			// belongsToMe, certified and lastAction all take the requested decision, stamped
    			// with the current time and the acting user from whoami().
    			IDCEndPointAttributeValue value = new IDCEndPointAttributeValue();
    			value.setEntityId(id);
    			value.setBelongsToMe(certified);
    			value.setCertified(certified);
    			value.setLastAction(certified);
    			value.setCertificationDate(new Date());
    			value.setCertificationComments(comments);
    			value.setCertifiedBy(whoami());

    			// The stored row is looked up by entity id alone when no task uid is given, and by
    			// entity id and task uid otherwise.
    			IDCEndPointAttributeValue currentValue = getCurrentEntitlement(id, taskUid);
    			// A missing row aborts the whole call with InvalidArgumentException; the ids
    			// before it are not rolled back here.
    			if(currentValue == null) {
                    // The localized string is passed as the name argument of the exception.
                    String certName = LRB.getLocalizedStringByContextLocale("IAM-8010036", null);
    				// the line item could not be found: <entityId, certificationId, taskUid>
    				throw new InvalidArgumentException(IDCEndPointAttributeValue.class, id,
                            certName, certificationId, taskUid);
    			}

    			// The stored last action, not the requested one, decides whether this reviewer may
    			// still act on the row.
    			Integer currentStatus = currentValue.getLastAction();

    			// task mode: an item delegated since then cannot be certified again with this taskUid.
    			if(taskUid != null && currentStatus != null && currentStatus.equals(LINE_ITEM_DELEGATED)) {
    				// Delegated items are skipped only when a task uid is given; without one, a
    				// delegated item goes on to the reassigned check and is then processed.
    				logger.info(" entitlement id:" + id + " is delegated in task:" + taskUid + " cannot be certified again, certification id:"+certificationId);
    				// A skipped item gets no DAO writes, and the loop moves to the next id.
    				continue;
    			}

    			// certification mode: a reassigned item no longer belongs to this reviewer.
    			if(currentStatus != null && currentStatus.equals(LINE_ITEM_REASSIGNED)) {
    				// A reassigned item is skipped whether or not a task uid is given.
    				logger.info( " entitlement id:" + id + " is already reassigned in certification id:"+certificationId);
    				// No definition, child or task action update happens for this id.
    				continue;
    			}

    			// assign the latest taskUid to this entitlement.
    	        value.setLastReviewerTaskUid( findLatestTaskUid(taskUid, currentValue, CertificationConstants.EntityType.ENTITLEMENT_DEFINITION, certificationId) );

    			// update entitlement status ...
    			entitlementCertificationDao.certifyEntitlement(value);

    			// Must follow setLastReviewerTaskUid, because the action's task uid comes from the
    			// value. The action takes belongsToMe as its action, so it holds the requested
    			// decision code even after the revoke branch changes certified below.
    			CertificationTaskAction action = createTaskAction(value);
    			// Records the decision on the task action row found by task uid, entity id and
    			// entity type. The last argument, which the end-point user methods fill with a
    			// status end date, is null for definitions.
    			certificationTaskDao.updateTaskActionJDBC(action.getTaskUid(), action.getEntityId(), action.getEntityType(), action.getAction(), action.getActionComments(), action.getRecipientId(), action.getActionDate(), null);

    			// On revoke the definition row has already been written with the requested revoke
    			// code, while the user assignments and child task actions below get STATUS_REVOKED
    			// instead.
    			if(certified != null && certified.equals(LINE_ITEM_REVOKED)) {
    				// set entitlement revoked
    				value.setCertified(STATUS_REVOKED);
    				// Changing the shared value object here affects only the child writes, because
    				// the definition row was written above.
    				value.setLastAction(STATUS_REVOKED);

    				// update all user-entitlement status
    				entitlementCertificationDao.certifyAllEntitlementUsers(value, false);

    				// ... and task decision status
    				action.setAction(STATUS_REVOKED);
    				// The boolean is false here; certifyRemainingEntitlementContent passes its
    				// stopOnCommentFailure flag (true) to the same call.
    				entitlementCertificationDao.updateChildTaskActions(action, false);

    			} else if(certified != null && certified.equals(LINE_ITEM_ABSTAINED)) {
    				// update all u-e status
    				entitlementCertificationDao.certifyAllEntitlementUsers(value, false);

    				// ... and task decision status
    				entitlementCertificationDao.updateChildTaskActions(action, false);

    			} else {
    				// certified or null (new or undo)
    				if(hasStatusChanged(currentStatus, certified)) {
    					// In this branch the children are reset rather than copied: when
    					// hasStatusChanged reports a change, the value is blanked (no decision,
    					// date, certifier or comments) before it goes to all user assignments. A
    					// changed certify or undo on the definition therefore clears the users'
    					// earlier decisions. If hasStatusChanged reports no change, the children
    					// are left as they are.
    					value.setCertified(null);
    					value.setLastAction(null);
    					value.setCertificationDate(null);
    					value.setCertifiedBy(null);
    					value.setCertificationComments(null);
    					// update all u-e status
    					entitlementCertificationDao.certifyAllEntitlementUsers(value, false);

    					// ... and task decision status
    					action.setAction(null);
    					// The child task actions are blanked as well, while their task uid and
    					// entity id still come from createTaskAction.
    					action.setActionDate(null);
    					action.setActionComments(null);
    					// The same false flag as in the other two branches.
    					entitlementCertificationDao.updateChildTaskActions(action, false);

    				}
    			}
    		}
        } else {
        	// The empty-input path logs at warning level and returns without writes.
        	logger.warning( " empty list of entity ids for certifiying entitlements,certId:"+certificationId);
        }
	}

	/**
	 * Maps a line item's decision fields into a task action of type ENTITLEMENT_DEFINITION. The
	 * task uid is read from lastReviewerTaskUid, so callers set that first. No recipient is set
	 * here.
	 */
	private CertificationTaskAction createTaskAction(IDCEndPointAttributeValue value) {
		CertificationTaskAction action = new CertificationTaskAction();
		action.setAction(value.getBelongsToMe());
		action.setActionComments(value.getCertificationComments());
		action.setActionDate(value.getCertificationDate());
		action.setReviewerId(value.getLastReviewerId());
		action.setEntityId(value.getEntityId());
		action.setEntityType(CertificationConstants.EntityType.ENTITLEMENT_DEFINITION);
		action.setTaskUid(value.getLastReviewerTaskUid());
		return action;
	}


	/**
	 * Populate a new certification, based on the original certification, with the line items
	 * selected by the user and initialize its task.
	 */
	@Override
	public String populateEntitlementCertificationWithItems(IdentityCertification origCert, IdentityCertification newCert,
			User newReviewer,
                                                      Set<Long> entDefnEntityIds ) {
	    // Line items are copied before the task is created, so the decision rows of the new
	    // certification already exist when initializeCertificationTask stamps them with the task
	    // uid.
	    createLineItemsAndDetails(entDefnEntityIds, origCert, newCert);
		// The newReviewer argument is not used; the task is created for the certifier held by
		// newCert.
		String newTaskUid = initializeCertificationTask(newCert);

		// Returns the task uid created for the new certification.
		return newTaskUid;
	}

	/**
	 * Create entitlement definition records in the new certification for
	 * each line item selected by the user.
	 *
	 * @param entDefnEntityIds
	 * @param origCert
	 * @param newCert
	 */
	private void createLineItemsAndDetails( Set<Long> entDefnEntityIds,
												IdentityCertification origCert,
												IdentityCertification newCert ){

		// A null set throws NullPointerException as soon as the loop starts. An empty set copies
		// nothing, and the caller still initializes a task.
		for(Long origEntDefnEid:entDefnEntityIds) {
			entitlementCertificationDao.getIDCEndPointAttributeValueByEntityId(origCert.getId(), origEntDefnEid);
			// Each copied definition gets a new entity id from CERTD_ENT_DEFN_SEQ, so the copy
			// never shares line-item ids with the original.
			Long newEntDefEid = findNextSequenceId("CERTD_ENT_DEFN_SEQ");
			// The copy is marked STATUS_CERTIFIED for both certified and last action, whatever
			// decision the original held.
			Integer certified = IdentityCertification.STATUS_CERTIFIED;
			Integer lastAction = IdentityCertification.STATUS_CERTIFIED;

			// Copies the definition row from the original certification into the new one under the
			// new entity id.
			entitlementCertificationDao.copyIDCEndPointAttributeValue(origCert.getId(), newCert.getId(), origEntDefnEid, newEntDefEid,  certified, lastAction );
			// Copied after the definition so the user rows can be attached to it through
			// newEntDefEid.
			entitlementCertificationDao.copyIDCEndPointUsers(origCert.getId(), newCert.getId(), origEntDefnEid, newEntDefEid);
		}
	}

	/**
	 *	Returns the filtered list of endpoint users which are linked to given value for current taskUid.
	 *
	 *	@param certificationId
	 *	@param taskUid
	 *	@param attributeValueEntityId
	 *	@param context
	 *	@param sc
	 *	@return
	 */
	@Override
	public List<IDCEndPointUser> getAttributeValueUsersWithFilter( long certificationId,
																   String taskUid,
																   Long attributeValueEntityId,
																   PaginationContext context,
																   SearchCriteria sc ) {
		
		// Splits the UDF criteria for the USER entity type, since this search filters users and
		// not definitions.
		Map<String, Object> udfMap = filterCatalogUDF(sc, CertificationConstants.EntityType.USER);
		
		// More than one UDF only produces an info log; the map is still passed to the DAO
		// unchanged.
		if((udfMap != null) && (udfMap.size() > 1)) 
			logger.info("Search on mulitple udf is not currently supported:Please refer ER 22518020 for more details.");
			
		//execute EndpointUser DAO query
		List<IDCEndPointUser> users = null;
		// Returns the users linked to one entitlement value, filtered by sc and paged by context.
		users = entitlementCertificationDao.getIDCEndPointUsersByParam(certificationId, taskUid, attributeValueEntityId, sc, udfMap, context);
		// A null result is returned as is, with no account lookup.
		if (users  != null){
			logger.info("Number of users returned from search criteria : "+users.size());
			// One account id per user, duplicates included, in the same order as the users.
			ArrayList<Long>accountIds = new ArrayList<Long>();
			for(IDCEndPointUser user : users){
				accountIds.add(user.getAccountId());
			}
			// All accounts are fetched in one call and matched back by id, instead of one lookup
			// per user.
			List<IDCAccount> IDCAccountsList = identityCertificationDao.getIDCAccountsByIds(accountIds);
			IDCAccount account = null;
			IDCEndPointUser euser= null;
			
			// If the account query returns null, the users are returned without accounts and
			// without request ids.
			if (IDCAccountsList != null){
				Iterator ite = IDCAccountsList.iterator();
				// Keyed by account id; if the same id appears twice, the last account wins.
				Map<Long, IDCAccount> accountMap = new HashMap<Long, IDCAccount>();
				while(ite.hasNext()){
					account = (IDCAccount)ite.next();
					Long accountIdAccObj = account.getId();
					accountMap.put(accountIdAccObj,account);
				}
				
                                Iterator<IDCEndPointUser> users2fixItr = users.iterator();
                                // Each user gets its account from the map; a user whose account
                                // was not returned gets null.
                                while (users2fixItr.hasNext()) {
                                    euser = users2fixItr.next();
					Long accountIDUserObj = euser.getAccountId();
					// The request id is looked up only for users provisioned by request, using
					// their provisionedBy value as the request key.
					euser.setAccount(accountMap.get(accountIDUserObj));
                                //populate requestId for where provisioningMethod is Request for req Link.
					if(euser.getProvisioningMethod() != null && euser.getProvisioningMethod().equals(RiskConstants.PROVISIONING_METHOD_REQUEST))
						euser.setRequestId(getRequestIdByRequestKey(euser.getProvisionedBy()));
				}
			}
		}
		
		// The same list the DAO returned, with accounts and request ids filled in.
		return users;
	}
	
	/**
	 * Returns the endpoint users linked to given value, filtered by a parameter map.
	 *
	 * @param certificationId
	 * @param taskUid
	 * @param attributeValueEntityId
	 * @param context
	 * @param params
	 * @return
	 * @deprecated
	 */
	@Deprecated	
	@Override
	public List<IDCEndPointUser> getAttributeValueUsersWithFilter(long certificationId,
	                                                              String taskUid,
	                                                              Long attributeValueEntityId,
	                                                              PaginationContext context,
	                                                              Map<String, Object> params) {
		//execute EndpointUser DAO query
		
		if(params == null) params = new HashMap<String, Object>();
	
		// Sort attribute and order from the context are copied into params. The caller's map is
		// changed, and a null map is replaced with a new one.
		if(context != null){
			params.put("sortAttribute", context.getSortAttribute());
			params.put("sortOrder", context.getSortOrder());
		}
		List<IDCEndPointUser> users = null;
		// Uses the map-based DAO query instead of SearchCriteria and UDF splitting.
		users =	entitlementCertificationDao.getIDCEndPointUsersByParam(certificationId, taskUid,
				attributeValueEntityId, context, params);
		// One account lookup per user, unlike the SearchCriteria overload, which fetches all
		// accounts in one call.
		if(users != null) {
			for(IDCEndPointUser user : users) {
				user.setAccount(identityCertificationDao.getIDCAccount(user.getAccountId()));
			}
		}
		// May be null when the DAO returned null.
		return users;
	}

	/**
	 *	Certify all the endPointUsers given in the given list.
	 *
	 *
	 *	@param certificationId
	 *	@param taskUid
	 *	@param attributeValueEntityId
	 */
	@Override
	public void certifyEndPointUsers(long certificationId, String taskUid,  Long attributeValueEntityId,
	                          Set<Long> endPointUserAccountEntityIds, Integer certified, Date statusEndDate, String certificationComments) {
		// Reused across the loop; a new object is built for each user before the write.
		IDCEndPointUser idcEndPointUser = null;
		// Progress for this bulk operation is logged at warning level at start and end.
		logger.warning("EntitlementCertificationManagerImpl.certifyEndPointUsers started for certfication ID."+ certificationId);

		// A null id set throws NullPointerException when copied into the list. The result is
		// dereferenced directly, so this method relies on the DAO returning a list, possibly
		// empty.
		List<IDCEndPointUser> EndPointUsers = entitlementCertificationDao.getEndPointUsersByEntityIds(
				new ArrayList<Long>(endPointUserAccountEntityIds));
		
		logger.warning("EntitlementCertificationManagerImpl.certifyEndPointUsers Starts for number of endpoint users : "+ EndPointUsers.size());
		
		// Each stored row found for the given ids is processed in turn; ids with no row are not
		// reported.
		Iterator<IDCEndPointUser> iterator = EndPointUsers.iterator();
		while(iterator.hasNext()) {
			IDCEndPointUser currentEndPointUser = iterator.next();
			logger.finest("EntitlementCertificationManagerImpl.certifyEndPointUsers begin for entityId :"+
					currentEndPointUser.getEntityId());
			
			// A fresh object carries the identifying fields of the stored row plus the new
			// decision; certified and lastAction both take the requested value.
			idcEndPointUser = new IDCEndPointUser();
			idcEndPointUser.setId(currentEndPointUser.getId());
			idcEndPointUser.setAttributeValueId(currentEndPointUser.getAttributeValueId());
			idcEndPointUser.setCertificationId(certificationId);
			idcEndPointUser.setAccountId(currentEndPointUser.getAccountId());
			idcEndPointUser.setCertified(certified);
			idcEndPointUser.setCertificationDate(new Date());
			idcEndPointUser.setStatusEndDate(statusEndDate);
			idcEndPointUser.setCertificationComments(certificationComments);
			// Records the acting user as the certifier of this decision.
			idcEndPointUser.setCertifiedBy(whoami());
			idcEndPointUser.setLastAction(certified);
			// The last reviewer is kept from the stored row and not replaced by the acting user.
			idcEndPointUser.setLastReviewerId(currentEndPointUser.getLastReviewerId());
			idcEndPointUser.setEntityId(currentEndPointUser.getEntityId());

			// The row is written before the task uid is resolved, so the lastReviewerTaskUid set
			// below reaches only the task action update.
			entitlementCertificationDao.certifyEndPointUserByEntityId(idcEndPointUser);

			// taskUid may be null here; resolve the latest task of the line item.
			String itemTaskUid = findLatestTaskUid(taskUid, currentEndPointUser, CertificationConstants.EntityType.ENTITLEMENT_DEFINITION_USER, certificationId);
			// The resolved uid is kept on the object so it matches the uid passed to the task
			// action update.
			idcEndPointUser.setLastReviewerTaskUid(itemTaskUid);
			// Updates the task action for this user assignment with the decision, comments, date
			// and statusEndDate; the recipient argument is null.
			certificationTaskDao.updateTaskActionJDBC(itemTaskUid, idcEndPointUser.getEntityId(), CertificationConstants.EntityType.ENTITLEMENT_DEFINITION_USER,
					idcEndPointUser.getCertified(), idcEndPointUser.getCertificationComments(), null,
					idcEndPointUser.getCertificationDate(), statusEndDate);

			logger.finest("EntitlementCertificationManagerImpl.certifyEndPointUsers done for tentityId :"
					+ currentEndPointUser.getEntityId());
		}
		// Reports the number of stored rows found, which can be less than the number of ids passed
		// in.
		logger.warning("EntitlementCertificationManagerImpl.certifyEndPointUsers completed for Certification ID : "
				+ certificationId + ". The number of endpoint users processed  is : " + EndPointUsers.size());
		
	}

	@Override
	public void certifyEndPointUser(long certificationId, String taskUid,
			Long attributeValueEntityId, Long endPointUserAccountEntityId,
			Integer certified, Date statusEndDate, String certificationComments) {

        // Single-item form of certifyEndPointUsers with the same field mapping. If the DAO returns
        // null, the next dereference throws NullPointerException.
        IDCEndPointUser currentEndPointUser =
                entitlementCertificationDao.getEndPointUserByEntityId(endPointUserAccountEntityId);

		IDCEndPointUser idcEndPointUser = new IDCEndPointUser();
		idcEndPointUser.setId(currentEndPointUser.getId());
		idcEndPointUser.setAttributeValueId(currentEndPointUser.getAttributeValueId());
		idcEndPointUser.setCertificationId(certificationId);
		idcEndPointUser.setAccountId(currentEndPointUser.getAccountId());
		idcEndPointUser.setCertified(certified);
		idcEndPointUser.setCertificationDate(new Date());
		idcEndPointUser.setStatusEndDate(statusEndDate);
		idcEndPointUser.setCertificationComments(certificationComments);
		idcEndPointUser.setCertifiedBy(whoami());
		idcEndPointUser.setLastAction(certified);
		idcEndPointUser.setLastReviewerId(currentEndPointUser.getLastReviewerId());
		// The entity id comes from the argument, not from the stored row as in the bulk method.
		idcEndPointUser.setEntityId(endPointUserAccountEntityId);

		// Written before the task uid is resolved, as in the bulk method.
		entitlementCertificationDao.certifyEndPointUserByEntityId(idcEndPointUser);

		// taskUid may be null here; resolve the latest task of the line item.
		taskUid = findLatestTaskUid(taskUid, currentEndPointUser, CertificationConstants.EntityType.ENTITLEMENT_DEFINITION_USER, certificationId);
		// The resolved uid is used for the task action update below.
		idcEndPointUser.setLastReviewerTaskUid(taskUid);
		// Updates the task action for this assignment with the new decision, comments, date and
		// status end date.
		certificationTaskDao.updateTaskActionJDBC(taskUid, idcEndPointUser.getEntityId(), CertificationConstants.EntityType.ENTITLEMENT_DEFINITION_USER,
				idcEndPointUser.getCertified(), idcEndPointUser.getCertificationComments(), null,
				idcEndPointUser.getCertificationDate(), statusEndDate);
	}

	@Override
	public void updateEndPointUserComments(long certificationId, String taskUid,
			Long attributeValueEntityId, Long endPointUserAccountEntityId,
			String certificationComments) {

		// Changes only the comments. Decision, status end date, certifier and last action are
		// copied from the stored row, but the certification date is set to now.
		IDCEndPointUser currentEndPointUser =
				entitlementCertificationDao.getEndPointUserByEntityId(endPointUserAccountEntityId);

		IDCEndPointUser idcEndPointUser = new IDCEndPointUser();
		idcEndPointUser.setId(currentEndPointUser.getId());
		idcEndPointUser.setAttributeValueId(currentEndPointUser.getAttributeValueId());
		idcEndPointUser.setCertificationId(certificationId);
		idcEndPointUser.setAccountId(currentEndPointUser.getAccountId());
		idcEndPointUser.setCertified(currentEndPointUser.getCertified());
		// Unlike the other fields, the date is not kept, so editing a comment moves the
		// certification date to the time of the edit.
		idcEndPointUser.setCertificationDate(new Date());
		idcEndPointUser.setStatusEndDate(currentEndPointUser.getStatusEndDate());
		idcEndPointUser.setCertificationComments(certificationComments);
		idcEndPointUser.setCertifiedBy(currentEndPointUser.getCertifiedBy());
		idcEndPointUser.setLastAction(currentEndPointUser.getLastAction());
		idcEndPointUser.setLastReviewerId(currentEndPointUser.getLastReviewerId());
		idcEndPointUser.setEntityId(endPointUserAccountEntityId);

		// Reuses the certify DAO call to write the comment, with the other decision fields
		// unchanged.
		entitlementCertificationDao.certifyEndPointUserByEntityId(idcEndPointUser);

		// taskUid may be null here; resolve the latest task of the line item.
		taskUid = findLatestTaskUid(taskUid, currentEndPointUser, CertificationConstants.EntityType.ENTITLEMENT_DEFINITION_USER, certificationId);
		// The task uid found for the item is used for its task action update.
		idcEndPointUser.setLastReviewerTaskUid(taskUid);
		// The task action is rewritten with the kept decision, the new comments and the new date.
		certificationTaskDao.updateTaskActionJDBC(taskUid, idcEndPointUser.getEntityId(), CertificationConstants.EntityType.ENTITLEMENT_DEFINITION_USER,
				idcEndPointUser.getCertified(), idcEndPointUser.getCertificationComments(), null,
				idcEndPointUser.getCertificationDate(), idcEndPointUser.getStatusEndDate());

	}

	/**
	 *	Mark the given entitlement definitions and children as reassigned in current active task.
	 *
	 *	@param origTaskUid      the original task uid
	 *	@param entDefnEntityIds the entity ids of the entitlement definitions to be reassigned.
	 *	@param entityType       the entity type of the entity ids (identity/entitlement/role)
	 *	@param origReviewerId   the certifier user id of the task
	 *  @param newReviewerId    the new reviewer's user id
	 *	@param comments         any open text comments associated with the action.
	 *	@param actionDate       the date and time when the reassign action was issued.
	 */
	@Override
	public void markItemsReassigned( String origTaskUid,
			Set<Long> entDefnEntityIds,
			CertificationConstants.EntityType entityType,
			Long origReviewerId,
			Long newReviewerId,
			String comments,
			Date actionDate) {

		// Task records are marked reassigned first. Then the decision rows of the definitions and
		// of their user assignments get LINE_ITEM_REASSIGNED with the same comments and date.
		certificationTaskManager.markItemsReassigned(origTaskUid, entDefnEntityIds, CertificationConstants.EntityType.ENTITLEMENT_DEFINITION,
				origReviewerId, newReviewerId, comments);

		// mark entitlement entities' decisions as reassigned
		List<Long> entDefnEntityIdList = new ArrayList<Long>(entDefnEntityIds);
		// Marks the definition decision rows reassigned; certifyEntitlements and
		// certifyRemainingEntitlementContent then skip these items.
		entitlementCertificationDao.updateEntitlementActions(LINE_ITEM_REASSIGNED, comments, actionDate, entDefnEntityIdList);
		// Marks the user assignments under the same definition ids with the same code and date.
		entitlementCertificationDao.updateEntitlementUserActions(LINE_ITEM_REASSIGNED, comments, actionDate, entDefnEntityIdList);
	}

	/**
	 * Without a task uid the row is found by entity id alone; with one, the lookup is also keyed
	 * by that task uid.
	 */
	private IDCEndPointAttributeValue getCurrentEntitlement(Long id, String taskUid) {
        if(taskUid == null) {
            return  entitlementCertificationDao.getCurrentEntitlementByEntityId(id);
        } else {
        	// The task-scoped lookup; callers treat a null result as a missing line item.
        	return entitlementCertificationDao.getCurrentEntitlement(id, taskUid);
        }
	}

 	/**
	 * 	Forcibly set the certification status of all entitlement content - the entitlement, (optionally)
	 * 	the user-entitlement relationship and contained account-attributes.
	 *
	 *	@param certificationId - a long representing the certificationID to force-certify
	 * 	@param taskUid - a String representing the taskUid to use
	 *	@param entityIds -  a Set<Long> representing the entityIDs to force certify
	 *	@param comments - a String representing the certification comments
	 */
	@Override
	public void certifyRemainingEntitlementContent( long certificationId, String taskUid, Set<Long> entityIds,
			                        String comments ) {
        // Both flags are passed as true to the child updates, where certifyEntitlements passes
        // false.
        boolean stopOnFailure = true;
        boolean stopOnCommentFailure = true;
        // A null or empty set makes no DAO calls and only logs a warning.
        if(entityIds != null && !entityIds.isEmpty()) {
    		for(Long id : entityIds) {
    			// The decision is always ATTRIBUTE_VALUE_BELONGS_TO_ME for belongsToMe, certified
    			// and lastAction, whatever the reviewer chose elsewhere.
    			IDCEndPointAttributeValue value = new IDCEndPointAttributeValue();
    			value.setEntityId(id);
    			value.setBelongsToMe(ATTRIBUTE_VALUE_BELONGS_TO_ME);
    			value.setCertified(ATTRIBUTE_VALUE_BELONGS_TO_ME);
    			value.setLastAction(ATTRIBUTE_VALUE_BELONGS_TO_ME);
    			value.setCertificationDate(new Date());
    			value.setCertificationComments(comments);
    			value.setCertifiedBy(whoami());

    			// Found the same way as in certifyEntitlements: by entity id alone, or by entity
    			// id and task uid.
    			IDCEndPointAttributeValue currentValue = getCurrentEntitlement(id, taskUid);
    			// A missing row stops the call with InvalidArgumentException; ids handled earlier
    			// keep their writes.
    			if(currentValue == null) {
                    String certName = LRB.getLocalizedStringByContextLocale("IAM-8010036", null);
                    // the line item could not be found
    				throw new InvalidArgumentException(IDCEndPointAttributeValue.class, id,
                            certName, certificationId, taskUid);
    			}

    			// The stored last action decides both the skip checks and whether the definition
    			// row is rewritten.
    			Integer currentStatus = currentValue.getLastAction();

    			// task mode: an item delegated since then cannot be certified again with this taskUid.
    			if(taskUid != null && currentStatus != null && currentStatus.equals(LINE_ITEM_DELEGATED)) {
    				// The delegated check applies only when a task uid is given.
    				logger.info(" entitlement id:" + id + " is delegated in task:" + taskUid + " cannot be certified again, certification id:"+certificationId);
    				// A delegated item is skipped completely: no definition, child or task action
    				// update.
    				continue;
    			}

    			// certification mode: a reassigned item no longer belongs to this reviewer.
    			if(currentStatus != null && currentStatus.equals(LINE_ITEM_REASSIGNED)) {
    				// A reassigned item is skipped whether or not a task uid is given.
    				logger.info( " entitlement id:" + id + " is already reassigned in certification id:"+certificationId);
    				// The loop continues with the next id.
    				continue;
    			}

    			// assign the latest taskUid to this entitlement.
    	        value.setLastReviewerTaskUid( findLatestTaskUid(taskUid, currentValue, CertificationConstants.EntityType.ENTITLEMENT_DEFINITION, certificationId) );

                // Built after the task uid is assigned, and used for the child task actions even
                // when the definition row is left alone.
                CertificationTaskAction action = createTaskAction(value);

                // if there is no status yet ... update it
                if(currentStatus == null) {

        			// update entitlement status ...
        			entitlementCertificationDao.certifyEntitlement(value);

        			// The definition row and its task action are written only when the definition
        			// has no decision yet, so an earlier decision on it is kept. The user
        			// assignments and child task actions that follow are updated in every case.
        			certificationTaskDao.updateTaskActionJDBC(action.getTaskUid(), action.getEntityId(),
                            action.getEntityType(), action.getAction(), action.getActionComments(),
                            action.getRecipientId(), action.getActionDate(), null);
                }

    			// update all user-entitlement status
                entitlementCertificationDao.certifyAllEntitlementUsers(value, stopOnFailure);

    			// ... and task decision status
                entitlementCertificationDao.updateChildTaskActions(action, stopOnCommentFailure);
    		}
        } else {
        	// Same warning as certifyEntitlements for empty input.
        	logger.warning( " empty list of entity ids for certifiying entitlements,certId:"+certificationId);
        }
	}

	/**
	 *	Update the certification comments for a list of entitlement records.
     *
	 *	@param entityIds - a set of entitlement entity ids being updated
	 *	@param comments - a String representing the comments
	 */
	@Override
	public void updateEntitlementCertificationComments( long certificationId,
			                        String taskUid,
			                        Set<Long> entityIds,
			                        String comments ) {
        // A null or empty set makes no DAO calls; the FINE log is the only effect.
        if(entityIds != null && !entityIds.isEmpty()) {

			// decision comments are updated with or without a task id.
			entitlementCertificationDao.updateDeicisonTableComments( entityIds, comments);


	        // Without a task uid, each item is looked up to find its own last reviewer task uid,
	        // so the comment goes to the task that last handled it. With a task uid, all ids are
	        // updated under it in one call.
	        if( taskUid == null ) {
	            for( Long id : entityIds ) {
	            	// get the current entitlement.
	            	IDCEndPointAttributeValue currentEntitlement = getCurrentEntitlement(id, taskUid);
	            	// A missing item throws after the decision-table comments were already updated
	            	// for all ids, and after the items before it got their task comments.
	            	if(currentEntitlement == null) {
                        String certName = LRB.getLocalizedStringByContextLocale("IAM-8010036", null);
	    				// the line item could not be found: <entityId, certificationId, taskUid>
						throw new InvalidArgumentException(IDCEndPointAttributeValue.class, id,
                                certName, certificationId, taskUid);
	            	}
	            	// update for one entity id with its current taskUid.
	            	Set<Long> eIdSet = new HashSet<Long>();
	            	// A set with one element, because each item may have a different last reviewer
	            	// task uid.
	            	eIdSet.add(id);
	            	// Writes the comment to the task action of that one item under its own last
	            	// reviewer task uid.
	            	entitlementCertificationDao.updateEntitlementTaskCommentsByEntityIdsAndTaskId( eIdSet, currentEntitlement.getLastReviewerTaskUid(), comments );
	            }
	        }else{
	        	// One call for all ids under the given task uid; the ids are not checked to exist
	        	// first.
	        	entitlementCertificationDao.updateEntitlementTaskCommentsByEntityIdsAndTaskId(
		        		entityIds, taskUid, comments );
			}
        } else {
        	// Logs at FINE only; the method has no other effect on empty input.
        	logger.fine(" empty role entity ids for updating entitlement comments, certification id:"+certificationId);
        }
    }

	
	/**
	 * Determine which entitlement line items are ready to be updated.
	 * @param lineItemEntityIds
	 * @param currentTaskUid
	 */
	@Override
	public List<Long> activeLineItemFilterPhaseOne(Collection<Long> lineItemEntityIds,
												   String currentTaskUid) {
		// Calls the inherited activeLineItemFilter in phase-one state for entitlement definitions
		// and returns the subset of ids it accepts.
		List<Long> activeEntityIds =
				activeLineItemFilter( lineItemEntityIds, currentTaskUid, STATE_PHASE_1,
										CertificationConstants.EntityType.ENTITLEMENT_DEFINITION );
		// The returned list comes from the shared filter as is.
		return activeEntityIds;
	}
	
	/**
	 * Determine which entitlement line items are ready to be undelegated.
	 * @param lineItemEntityIds
	 * @param currentTaskUid
	 */
	@Override
	public List<Long> undelegationFilterPhaseOne(Collection<Long> lineItemEntityIds,
												   String currentTaskUid) {
		// Calls the inherited undelegation filter in phase-one state for entitlement definitions
		// and returns the ids it accepts.
		List<Long> delegationEntityIds =
				undelegationLineItemFilter( lineItemEntityIds, currentTaskUid, STATE_PHASE_1,
										CertificationConstants.EntityType.ENTITLEMENT_DEFINITION );
		// The returned list comes from the shared filter as is.
		return delegationEntityIds;
	}

	/**
	 *	Delegate a list of entitlements to a new userId.
	 *	@param idc - an IdentityCertification object
	 *	@param currentTaskUid - a String representing the current taskUid
	 *	@param currentReviewerId - the user id of the certifier or current reviewer.
	 *	@param entityIds a list of entity ids for the entitlement entities being delegated.
	 *	@param recipientId - the user id of the recipient of the item being delegated.
	 *	@param comments - open text comments.
	 *	@return the new taskUid using the delegated reviewer.
	 */
	@Override
	public String delegateItems( IdentityCertification idc, String currentTaskUid,
			Long currentReviewerId, Long recipientId, List<Long> entityIds, String comments ) {

		// action date, used to update entities for eligible for delegation
        User delegatedReviewer = userService.getUser(recipientId);
        // One timestamp is shared by the task delegation and both decision-table updates, so all
        // three carry the same action date.
        Date actionDate = new Date();
        // The task manager creates the task for the delegated reviewer and returns its uid.
        String delegatedTaskUid = certificationTaskManager.delegateEntities( idc, currentReviewerId, entityIds,
                CertificationConstants.EntityType.ENTITLEMENT_DEFINITION, delegatedReviewer, comments, actionDate, currentTaskUid );


        // mark the endpoint attr values and users below this certification as delegated.
		entitlementCertificationDao.updateEntitlementActions( LINE_ITEM_DELEGATED, comments, actionDate, entityIds );
		// Definitions and their user assignments are marked LINE_ITEM_DELEGATED. When called with
		// a task uid, certifyEntitlements and certifyRemainingEntitlementContent then skip them.
		entitlementCertificationDao.updateEntitlementUserActions( LINE_ITEM_DELEGATED, comments, actionDate, entityIds );

        // The uid of the delegate's task, not of the current one.
        return delegatedTaskUid;
	}

	/**
	 *	Un-Delegate a list of entitlements.
	 *	@param idc - an IdentityCertification object
	 *	@param currentTaskUid - a String representing the current task uid.
	 *	@param currentReviewerId - the user id of the certifier or current reviewer.
	 *	@param entityIdList a list of entity ids for the entitlement entities being undelegated.
	 *	@param comments - open text comments.
	 */
	@Override
	public void unDelegateItems( IdentityCertification idc, String currentTaskUid, Long currentReviewerId,
	        List<Long> entityIdList, String comments ) {

        // Shared by the task undelegation and both clearing updates below.
        Date actionDate = new Date();
        // Undelegation of the task records runs first, in phase-one state, with the literal true
        // passed through as its last argument.
        certificationTaskManager.unDelegateItems(STATE_PHASE_1, currentReviewerId, entityIdList,
        		CertificationConstants.EntityType.ENTITLEMENT_DEFINITION, comments, actionDate, true);

        // mark the endpoint attr values and users below this certification as cleared of delegation.
		entitlementCertificationDao.updateEntitlementActions( null, comments, actionDate, entityIdList );
		// A null action removes LINE_ITEM_DELEGATED from definitions and user assignments, so the
		// delegated-item skip in the certify methods no longer applies.
		entitlementCertificationDao.updateEntitlementUserActions( null, comments, actionDate, entityIdList );
	}

    /**
     *	Create phase one verification task for any remaining active phase one
	 *	certifications of all types.
     *	@param idc
     *	@param actionDate
     *	@return the new task created.
     */
	@Override
    public String createP1VerfificationTask( IdentityCertification idc, Date actionDate ) {

        // The task manager fills this set with the entities whose decision rows need the new task
        // action; the DAO then writes them in one call.
        Set<CertificationEntity> entitiesToUpdate = new HashSet<CertificationEntity>();

        // Creates the phase-one verification tasks for the certification and records which
        // entities they affect.
        List<String> p1vTaskUids = certificationTaskManager.createP1VerificationTask( idc, actionDate, entitiesToUpdate );

        // update entities with populated task action
        entitlementCertificationDao.updateDecisionTables(entitiesToUpdate);

        // Only the first created task uid is returned. A null list gives null, and an empty list
        // throws IndexOutOfBoundsException.
        return (p1vTaskUids != null ? p1vTaskUids.get(0) : null);
    }

	/**
	 * Persist endPoint attribute values and associated users for a current target system.
	 * @param idc
	 * @param attributeValues
	 * @param _certifications - prior certificatons, used for incremental certfications
	 * @param context
	 * @return
	 */
	@Override
	public int persistDataOwnersBatch(IdentityCertification idc,
									  List<IDCEndPointAttributeValue> attributeValues,
									  List<IdentityCertification> _certifications,
                                      CertificationCreationContext context) {

		// Used only for the entering and exiting trace logs.
		String METHODNAME = "persistDataOwnersBatch";
		logger.entering(CLASSNAME, METHODNAME);

		// The creation context must be non-null; its stop watches collect the timings of each
		// numbered phase below.
		MTSRMStopWatches stopWatches = context.getStopWatches();
		
		// These sets hold the lookup keys gathered in one pass over the batch, without duplicates.
		Set<String> usernames = new HashSet<String>();
		Set<String> accountNames = new HashSet<String>();
		Set<Long> iamIds = new HashSet<Long>();

		// A null list returns 0 without touching the database.
		if(attributeValues != null) {
			//Collect the unique usernames
			for(IDCEndPointAttributeValue idcValue : attributeValues) {
				// Iam value ids are collected even for values with no users, although such values
				// are skipped later.
				iamIds.add(idcValue.getIamAttributeValueId());

				// Values without a user list add nothing to the user and account name sets.
				if(idcValue.getUsers() == null) {
					continue;
				}
				for(IDCEndPointUser user : idcValue.getUsers()) {
					usernames.add(user.getUserName());
                    if(user.getAccount() != null)
						accountNames.add(user.getAccount().getName());
				}
			}

			// Existing value snapshots are grouped by the key iamAttributeValueId@endPointId; a
			// key can hold several snapshot versions. For example, iam id 42 on end point 7 has
			// key "42@7".
			Map<String, List<IDCEndPointAttributeValue>> existingAttributeValues =
					new HashMap<String, List<IDCEndPointAttributeValue>>();
			// Keyed by iam user id, holding the latest stored snapshot for each user name in the
			// batch.
			Map<Long, IDCUser> existingUsers = new HashMap<Long, IDCUser>();
			// Starts empty and is filled only by this batch, so accounts are reused only between
			// users of the same batch, never from earlier runs.
			Map<String, List<IDCAccount>> existingAccounts = new HashMap<String, List<IDCAccount>>();
			// Built only when an incremental certification that carries previous status first
			// needs it.
			Map<String, IDCEndPointAttributeValue> existingCertAttributeValues = null;

			// 1. find existing snapshot users
			SRMStopWatch checkExistingUsersWatch = stopWatches.getStopWatch("1.1.7.1 checkExistingUsersWatch", "users");
			// Each phase resumes its watch and then suspends it with the number of rows handled.
			checkExistingUsersWatch.resume();
			// The result is iterated without a null check.
			List<IDCUser> idcUsers =
					identityCertificationDao.getLatestIDCUserSnapshotsJDBC(new ArrayList<String>(usernames));

			// If two snapshots share an iam user id, the later one in the list overwrites the
			// earlier one in the map.
			for(IDCUser user : idcUsers) {
				existingUsers.put(user.getIamUserId(), user);
			}
			checkExistingUsersWatch.suspend(idcUsers.size());

			// 1. find existing snapshot attribute values

			SRMStopWatch checkExistingAttributeValueWatch = stopWatches.getStopWatch("1.1.7.2 checkExistingAttributeValueWatch", "users");
			checkExistingAttributeValueWatch.resume();
			// Loads the stored snapshots for every iam value id in the batch, so the matching
			// below needs no further queries.
			List<IDCEndPointAttributeValue> idcValue =
					entitlementCertificationDao.getEntitlementDefinitions(iamIds);
			// Groups the snapshots under the same key used for incoming values, so each value is
			// compared only with versions of itself on the same end point.
			for(IDCEndPointAttributeValue value : idcValue) {
				List<IDCEndPointAttributeValue> existingAttributeValuesByIamIds = existingAttributeValues.get(value.getIamAttributeValueId() + "@" + value.getEndPointId());
				if(existingAttributeValuesByIamIds == null) {
					existingAttributeValuesByIamIds = new ArrayList<IDCEndPointAttributeValue>();
					existingAttributeValues.put(value.getIamAttributeValueId()+"@" +value.getEndPointId(), existingAttributeValuesByIamIds);
				}
				existingAttributeValuesByIamIds.add(value);
			}
			checkExistingAttributeValueWatch.suspend(idcValue.size());

			// Times the whole per-value loop; the sequence and compare watches nested inside it
			// time the sub-steps.
			SRMStopWatch processValuesWatch = stopWatches.getStopWatch("1.1.7.3 processValuesWatch", "entitlements");
			processValuesWatch.resume();

			SRMStopWatch getNextSequenceValueWatch = stopWatches.getStopWatch("1.1.7.3.1 getNextSequenceValueWatch", "values");
			SRMStopWatch compareEntitlementSnapShotWatch = stopWatches.getStopWatch("1.1.7.3.2 compareEntitlementSnapShotWatch", "values");
			SRMStopWatch compareUserSnapShotWatch = stopWatches.getStopWatch("1.1.7.3.3 compareUserSnapShotWatch", "values");
			// These accumulators are filled by the loop and inserted after it in a fixed order.
			List<IDCEndPointAttributeValue> newEndPointAttributeValues = new ArrayList<IDCEndPointAttributeValue>();
			List<IDCEndPointAttributeValue> certEndPointAttributeValues = new ArrayList<IDCEndPointAttributeValue>();
			List<IDCUser> newEndPointUsers = new ArrayList<IDCUser>();
			List<IDCEndPointUser> attributeValueUsers = new ArrayList<IDCEndPointUser>();
			List<IDCAccount> newAccounts = new ArrayList<IDCAccount>();
			
			// 2. find existing or insert new endpoint attribute values
			for(IDCEndPointAttributeValue value : attributeValues) {
				// Values with no users are skipped entirely: no snapshot, no certification link,
				// no assignments.
				if(value.getUsers() == null || value.getUsers().size() <= 0) {

					logger.log(Level.FINE, "------> Attribute Value "+ value.getValue() +" with id:" + value.getIamAttributeValueId() +"" +
							" does not have any linked active accounts, will not be included in certification.");

					continue;
				}

				boolean oldIncrementalAttributeValue = false;

				boolean found = false;
				IDCEndPointAttributeValue valueWeSave = null;
				// Same key format as the snapshot grouping above.
				List<IDCEndPointAttributeValue> existingAttributeValuesByIamIds = existingAttributeValues.get(value.getIamAttributeValueId() + "@"+value.getEndPointId());
				compareEntitlementSnapShotWatch.resume();
				if(existingAttributeValuesByIamIds != null) {
					for(IDCEndPointAttributeValue existingValue : existingAttributeValuesByIamIds) {
						if(existingValue != null) {
							// The first snapshot equivalent to the incoming value is reused, so
							// unchanged values share one stored row across certifications.
							if(existingValue.isSnapshotEquivalent(value)) {
								valueWeSave = existingValue;
								found = true;
								break;
							}
						}
					}
				}else{
					// An empty bucket is registered for this key, so a later equivalent value in
					// this batch reuses the snapshot about to be created.
					existingAttributeValuesByIamIds = new ArrayList<IDCEndPointAttributeValue>();
					existingAttributeValues.put(value.getIamAttributeValueId() + "@"+value.getEndPointId(), existingAttributeValuesByIamIds);
				}
				compareEntitlementSnapShotWatch.suspend(1);

				if(!found) {
					logger.log(Level.FINE, "inserting new idc_endpoint_attribute_value" + value.getValue());
					getNextSequenceValueWatch.resume();
					// A new snapshot id comes from CERTS_ENT_DEFN_SEQ, and the incoming object
					// itself becomes the snapshot to insert.
					value.setId(findNextSequenceId("CERTS_ENT_DEFN_SEQ"));
					getNextSequenceValueWatch.suspend(1);
					existingAttributeValuesByIamIds.add(value); // Not very thread safe

					// Either the reused stored snapshot or the new one; its id is what the link
					// and assignment rows point to.
					valueWeSave = value;
					newEndPointAttributeValues.add( valueWeSave );
				}else{
					logger.log(Level.FINE, "found existing value, " + valueWeSave);
				}

				// A separate certification link row points at the snapshot id and gets its own
				// entity id from CERTD_ENT_DEFN_SEQ. The user assignments below use that entity id
				// as their parent.
				IDCEndPointAttributeValue certEndPointAttributeValue = new IDCEndPointAttributeValue();
				certEndPointAttributeValue.setId(valueWeSave.getId());
				certEndPointAttributeValue.setCertificationId(idc.getId());
				getNextSequenceValueWatch.resume();
				certEndPointAttributeValue.setEntityId(findNextSequenceId("CERTD_ENT_DEFN_SEQ"));
				getNextSequenceValueWatch.suspend(1);
				// A decision already on the incoming value is copied only when belongsToMe is set;
				// otherwise the link starts with no decision.
				if(value.getBelongsToMe() != null) {
					certEndPointAttributeValue.setBelongsToMe(value.getBelongsToMe());
					certEndPointAttributeValue.setCertificationDate(value.getCertificationDate());
					certEndPointAttributeValue.setCertifiedBy(value.getCertifiedBy());
				}
				// Glossary fallback: definition, else short description, else the raw value; text
				// that is empty or only blanks counts as missing. For example, definition "  "
				// with short description "Admin" gives "Admin".
				if(value.getGlossaryDefinition() != null && value.getGlossaryDefinition().trim().length() != 0) {
					// There is a glossary definition already, use that
					certEndPointAttributeValue.setGlossaryDefinition(value.getGlossaryDefinition());
				} else if(value.getGlossaryShortDescription() != null && value.getGlossaryShortDescription().trim().length() != 0) {
					// See if short description exisits, if so, use that
					certEndPointAttributeValue.setGlossaryDefinition(value.getGlossaryShortDescription());
				}else {
					// no glossary info, use the value
					certEndPointAttributeValue.setGlossaryDefinition(value.getValue());
				}

				// The short and technical descriptions are copied as they are, whichever text
				// became the definition.
				certEndPointAttributeValue.setGlossaryShortDescription(value.getGlossaryShortDescription());
				certEndPointAttributeValue.setTechnicalDescription(value.getTechnicalDescription());
				certEndPointAttributeValue.setIamAttributeValueId(value.getIamAttributeValueId());
				certEndPointAttributeValue.setEndPointId(value.getEndPointId());
				certEndPointAttributeValues.add(certEndPointAttributeValue);
				

				// 3. find existing or insert new endpoint users
				List<IDCEndPointUser> _attributeValueUsers = new ArrayList<IDCEndPointUser>();
				// Every user on the value gets one assignment row, with a reused or new user
				// snapshot and account.
				for(IDCEndPointUser _user : value.getUsers()) {
					IDCUser userWeSave = null;
					IDCUser existingUser = existingUsers.get(_user.getIamUserId());
					compareUserSnapShotWatch.resume();

					// A new user snapshot is made when none exists, or when isUserUpdated or
					// isUserUpdatedSRM reports a change; otherwise the stored snapshot is reused.
					if(existingUser == null || isUserUpdated(_user, existingUser) || isUserUpdatedSRM(_user)) {
						compareUserSnapShotWatch.suspend(1);
						// another thread of this creation may already have created a snapshot for this user
						synchronized (context.getNewUsersMapForEntitlementCertification()) {
							// The check and the put happen under the same lock, so two batches
							// cannot both see null for one user.
							if(context.getNewUsersMapForEntitlementCertification().get(_user.getIamUserId()) == null) {

								logger.log(Level.FINE, "----> inserting new idc_user " + _user.getUserName());
								getNextSequenceValueWatch.resume();
								// The incoming object becomes the snapshot, with a new id from
								// CERTS_USER_SEQ.
								_user.setId(findNextSequenceId("CERTS_USER_SEQ"));
								getNextSequenceValueWatch.suspend(1);
								userWeSave = _user;
								// Also stored locally, so later values in this batch find the user
								// without the shared map.
								existingUsers.put(_user.getIamUserId(), _user);
								// Only the batch that created the snapshot inserts it.
								newEndPointUsers.add(userWeSave);

								context.getNewUsersMapForEntitlementCertification().put(
										userWeSave.getIamUserId(), userWeSave);
							} else {
								logger.log(Level.FINE, "-----> Found user snapshot in thread context for iamUserId: " +  _user.getIamUserId());

								// reuse the snapshot already created in this context
								userWeSave = context.getNewUsersMapForEntitlementCertification().get(_user.getIamUserId());
							}
						}
					}else{
						compareUserSnapShotWatch.suspend(1);
						logger.log(Level.FINE, "found existing user, " + existingUser);
						userWeSave = existingUser;
					}

					// The assignment row links the snapshot user and snapshot value for this
					// certification, with a new entity id from CERTDS_ENT_ASGN_SEQ and the link
					// row as its parent. Risk and provisioning data come from the incoming user.
					IDCEndPointUser attributeValueUser = new IDCEndPointUser();
					attributeValueUser.setId(userWeSave.getId());
					attributeValueUser.setAttributeValueId(valueWeSave.getId());
					attributeValueUser.setCertificationId(idc.getId());
					getNextSequenceValueWatch.resume();
					attributeValueUser.setEntityId(findNextSequenceId("CERTDS_ENT_ASGN_SEQ"));
					getNextSequenceValueWatch.suspend(1);
					attributeValueUser.setParentEntityId(certEndPointAttributeValue.getEntityId());
					attributeValueUser.setUserName(userWeSave.getUserName());
					attributeValueUser.setIamUserId(userWeSave.getIamUserId());
					attributeValueUser.setSummaryRisk(_user.getSummaryRisk());
					attributeValueUser.setAssignmentSummaryRisk(_user.getAssignmentSummaryRisk());
					attributeValueUser.setItemRisk(_user.getItemRisk());
					attributeValueUser.setProvisioningMethod(_user.getProvisioningMethod());
					attributeValueUser.setProvisionedBy(_user.getProvisionedBy());
					attributeValueUser.setOpenSodViolations(_user.getOpenSodViolations());
					attributeValueUser.setSodRisk(_user.getSodRisk());
					attributeValueUser.setLastCertificationDecision(_user.getLastCertificationDecision());
					attributeValueUser.setLastCertRisk(_user.getLastCertRisk());
					attributeValueUser.setProvMechRisk(_user.getProvMechRisk());
					// The incoming user must carry an account; getAccount() is dereferenced here
					// and again just below.
					attributeValueUser.setIamAccountId(_user.getAccount().getIamAccountId());
					_attributeValueUsers.add(attributeValueUser);
					
					// 4. find existing or insert new accounts

					IDCAccount account = _user.getAccount();
					IDCAccount accountWeSave = null;
					// Accounts are matched by iamAccountId@appInstanceId and then by snapshot
					// equivalence, in the same way as values.
					String existingAccountKey = account.getIamAccountId()+"@" + account.getAppInstanceId(); 
					boolean foundAccount = false;
					List<IDCAccount> existingAccountsForIamId = existingAccounts.get(existingAccountKey);
					if(existingAccountsForIamId != null) {
						for(IDCAccount existingAccount : existingAccountsForIamId) {
							if(existingAccount != null) {
								if(existingAccount.isSnapshotEquivalent(account)) {
									accountWeSave = existingAccount;
									foundAccount = true;
									break;
								}
							}
						}
					}else{
						existingAccountsForIamId = new ArrayList<IDCAccount>();
						existingAccounts.put(existingAccountKey, existingAccountsForIamId);
					}

					// An unmatched account gets an id from CERTS_ACCOUNT_SEQ and goes to its
					// bucket, so later equivalent accounts in the batch reuse it.
					if(!foundAccount) {
						getNextSequenceValueWatch.resume();
						account.setId(findNextSequenceId("CERTS_ACCOUNT_SEQ"));
						getNextSequenceValueWatch.suspend(1);
						accountWeSave = account;
						newAccounts.add(accountWeSave);
						existingAccountsForIamId.add(accountWeSave); // Not thread safe
					}

					// Set after matching, so the assignment points to either the reused or the new
					// account snapshot.
					attributeValueUser.setAccountId(accountWeSave.getId());
				}

				// For incremental certifications, the users seen before for this iam value in the
				// prior certifications are gathered. Only new users remain, or, with previous
				// status, all current users with the old decisions copied onto the matched ones.
				if(idc.isIncremental() && _certifications != null) {
					List<IDCEndPointUser> _users = loadCumulativeEndPointUsersFromCertifications(
							certEndPointAttributeValue.getIamAttributeValueId(), _certifications);
					if(_users != null && _users.size() > 0) {
						oldIncrementalAttributeValue = true;
						// Matching uses iamUserId@iamAccountId, as in the cumulative load.
						List<IDCEndPointUser> updatedUsers = getIncrementalIDCEndPointUsers(_attributeValueUsers, _users, idc.isIncrementalWithPreviousStatus());
						if(updatedUsers != null && updatedUsers.size() > 0) {
							logger.log(Level.FINE, "--> " + updatedUsers.size() + " users have been updated");
							// The list is replaced in place, because the variable is the one
							// merged into attributeValueUsers below.
							_attributeValueUsers.clear();
							_attributeValueUsers.addAll(updatedUsers);
						}else{
							logger.log(Level.FINE, "--> No users have been updated, ");
							// With no users left, the value is dropped from the certification in
							// the incremental check below.
							_attributeValueUsers.clear();
						}
					}
				}

				// Adds the assignment rows that survived incremental filtering to the batch insert
				// list.
				attributeValueUsers.addAll(_attributeValueUsers);

				if(idc.isIncremental()) {
					// Only the link row is removed here. A new value snapshot created above stays
					// in newEndPointAttributeValues and is still inserted, along with any new
					// users and accounts.
					if(_attributeValueUsers == null || _attributeValueUsers.size() <= 0) {
						// no new users, the value is not added to the certification
						certEndPointAttributeValues.remove(certEndPointAttributeValue);
					}else{
						if(idc.isIncrementalWithPreviousStatus()) {
							// The map is built once per call and then reused for the later values
							// of the batch.
							if(existingCertAttributeValues == null) {
								
								existingCertAttributeValues =
										new HashMap<String, IDCEndPointAttributeValue>();
								// walk the prior certifications in reverse order, so earlier ones win
								Collections.reverse(_certifications);
								// Later puts overwrite earlier ones. With certifications [A, B],
								// the reversed walk visits B then A, so A's row is kept for a key
								// both contain.
								for(IdentityCertification cert : _certifications) {
									List<IDCEndPointAttributeValue> existingCertAVList =
											endPointAttrValDao.getIDCEndPointAttributeValues(cert.getId());
									if(existingCertAVList != null) {
										for(IDCEndPointAttributeValue existingCertAV : existingCertAVList) {
											String avName = existingCertAV.getIamAttributeValueId()+"@"+existingCertAV.getEndPointId();
											existingCertAttributeValues.put(avName, existingCertAV);
										}
									}
								}

								// Puts the caller's list back in its first order, because
								// Collections.reverse works on the list in place.
								Collections.reverse(_certifications);
							}

							// The matched prior row supplies the decision, comments, date and
							// certifier for the new link row.
							String certAVName = certEndPointAttributeValue.getIamAttributeValueId()+"@"+certEndPointAttributeValue.getEndPointId();
							if(existingCertAttributeValues != null
									&& existingCertAttributeValues.containsKey(certAVName)) {
								IDCEndPointAttributeValue existingCertAttrValue = 
										existingCertAttributeValues.get(certAVName);
								certEndPointAttributeValue.setBelongsToMe( existingCertAttrValue.getBelongsToMe() );
								certEndPointAttributeValue.setCertificationComments( existingCertAttrValue.getCertificationComments() );
								certEndPointAttributeValue.setCertificationDate( existingCertAttrValue.getCertificationDate() );
								certEndPointAttributeValue.setCertifiedBy( existingCertAttrValue.getCertifiedBy() );
							}
						}
					}
				}
			} // end of endpoint attribute values
			// Counts every value in the batch, including the ones skipped for having no users.
			processValuesWatch.suspend(attributeValues.size());

			// 5. Attr values can't be added twice so insert all of them
			SRMStopWatch insertEntDefinitionWatch = stopWatches.getStopWatch("1.1.7.4 insertEntDefinitionWatch", "entitlements");
			insertEntDefinitionWatch.resume();
			// Snapshot rows are inserted before the link rows that refer to their ids. UDFs are
			// stored for each new snapshot under the ENTITLEMENT_DEFINITION type.
			if( newEndPointAttributeValues.size() > 0 ) {
				for( IDCEndPointAttributeValue value : newEndPointAttributeValues ) {
					endPointAttrValDao.insertIDCEndPointAttributeValueJDBC(value);
					if(value.getUdfMap() != null && value.getUdfMap().size() > 0) {
						idcCatalogUDFDao.insertCatalogUDFs(value.getId(), CertificationConstants.EntityType.ENTITLEMENT_DEFINITION,
								value.getUdfMap());
					}
				}
			}
			insertEntDefinitionWatch.suspend(newEndPointAttributeValues.size());

			// Third: link the attribute values to the certification
			SRMStopWatch linkValuesToCertWatch = stopWatches.getStopWatch("1.1.7.5 linkValuesToCertWatch", "entitlements");
			linkValuesToCertWatch.resume();
			if(certEndPointAttributeValues.size() > 0) {
				// All link rows of the batch are written in one call.
				endPointAttrValDao.insertIDCertEndPointAttributeValuesJDBC(certEndPointAttributeValues);
			}
			linkValuesToCertWatch.suspend(certEndPointAttributeValues.size());

			// Forth: insert user / user DF
			SRMStopWatch insertIDCUsersWatch = stopWatches.getStopWatch("1.1.7.6 insertIDCUsersWatch", "users");
			insertIDCUsersWatch.resume();
			if(newEndPointUsers.size() > 0) {
				// New user snapshots and their UDF rows, limited to those this batch created.
				identityCertificationDao.insertIDCUsersJDBC(newEndPointUsers);
				udfUserDao.insertUserUDFList(newEndPointUsers);
			}
			insertIDCUsersWatch.suspend(newEndPointUsers.size());

			// Fifth: link the users to the value
			SRMStopWatch linkUsersToEntitlementsWatch = stopWatches.getStopWatch("1.1.7.7 linkUsersToEntitlementsWatch", "users");
			linkUsersToEntitlementsWatch.resume();
			if(attributeValueUsers.size() > 0) {
				// Assignment rows go in after the values and users they refer to.
				endPointUserDao.insertIDCEndPointAttributeValueUsers(attributeValueUsers);
			}
			linkUsersToEntitlementsWatch.suspend(attributeValueUsers.size());

			// Sixth: Insert new accounts with attributes
			SRMStopWatch insertNewAccountsWithEntitlementsWatch = stopWatches.getStopWatch("1.1.7.8 insertNewAccountsWithEntitlementsWatch", "accounts");
			insertNewAccountsWithEntitlementsWatch.resume();
			// New accounts are written in batches of getAccountsBatchSize(), 500 by default, to
			// limit the size of each insert.
			if(newAccounts.size() > 0) {
				logger.log(Level.FINE, "-------> Started persisting new accounts : Total New Accounts -  "+newAccounts.size());
				//Load new accounts in batches
				ListBatcher<IDCAccount> newAccountBatcher = new ListBatcher<IDCAccount>(newAccounts, getAccountsBatchSize());
				while (newAccountBatcher.hasValues()) {
					List<IDCAccount> newAccountsBatch = newAccountBatcher.getValues();
					StopWatch swLoadDOAccountBatch = new StopWatch();
					logger.log(Level.FINE, "-------> Started persisting accounts batch: "+newAccountsBatch.size() +" accounts");
					swLoadDOAccountBatch.start();
					List<IDCAccountAttribute> accountAttributes = new ArrayList<IDCAccountAttribute>();
					// create account attributes
					for (IDCAccount newAccountToLoad : newAccountsBatch) {
						StopWatch swLoadDOAccount = new StopWatch();
						logger.log(Level.FINE, "-------> Started loading account:'"+newAccountToLoad.getName()+"' with ID: "+newAccountToLoad.getIamAccountId());
						swLoadDOAccount.start();
						List<IDCAccountAttribute> _accountAttributes = null;
						if(newAccountToLoad.getIDCAttributes() != null) {
							_accountAttributes = createAccountAttributes(newAccountToLoad);
							accountAttributes.addAll(_accountAttributes);
						}
						swLoadDOAccount.stop();
						logger.log(Level.FINE, "-------> Finished loading account:'"+newAccountToLoad.getName()+"', took " + swLoadDOAccount.getTotalTimeMillis()+" millis.");
					}
					
					//Insert in bulk batch
					identityCertificationDao.insertIDCAccountsJDBC(newAccountsBatch);
					if(accountAttributes.size() > 0) {
						identityCertificationDao.insertIDCAccountAttributesJDBC(accountAttributes);
					}
					
					swLoadDOAccountBatch.stop();
					logger.log(Level.FINE, "-------> Finished persisting accounts batch', took " + swLoadDOAccountBatch.getTotalTimeMillis()+" millis.");

					//clear objects to free up memory
					for (IDCAccount newAccountToLoad : newAccountsBatch) {
						// Attribute trees are dropped from each account after insertion to free
						// memory; any later reader of these account objects sees null attributes.
						newAccountToLoad.setIDCAttributes(null);
					}
					accountAttributes = null;
					// Moves to the next batch; the loop ends when hasValues reports no more.
					newAccountBatcher.next();
				}
			}
			insertNewAccountsWithEntitlementsWatch.suspend(newAccounts.size());
			logger.exiting(CLASSNAME, METHODNAME, Integer.valueOf(certEndPointAttributeValues.size()));
			// The number of certification link rows inserted: values with users that survived
			// incremental filtering.
			return certEndPointAttributeValues.size();
		}
		logger.exiting(CLASSNAME, METHODNAME, Integer.valueOf(0));
		return 0;
	}
	
	/**
	 * Gathers the users linked to one iam value across prior certifications, without duplicate
	 * iamUserId@iamAccountId pairs; the first certification in list order to contain a pair wins.
	 * Rows pass through DaoUtils.cloneIDCEndPointUserList and are stamped with their certification
	 * id.
	 */
	public List<IDCEndPointUser> loadCumulativeEndPointUsersFromCertifications(Long iamAttributeValueId,
	                                                                           List<IdentityCertification> certifications) {
		logger.log(Level.FINE, "--> loading cumulative users from existing certification for iamAttributeValueId: " + iamAttributeValueId);
		Map<String, IDCEndPointUser> cumulativeUsers = new HashMap<String, IDCEndPointUser>();
		for(IdentityCertification idc : certifications) {
			logger.log(Level.FINE, " Checking Certification " + idc.getName() + " for iam value id " + iamAttributeValueId);
			
			List<IDCEndPointUser> tmpUsers = endPointUserDao.getIDCEndPointUsersByIamAttributeValueId(idc.getId(), iamAttributeValueId);
			List<IDCEndPointUser> users = DaoUtils.cloneIDCEndPointUserList(tmpUsers);
			
			// A null list for one certification is skipped.
			if(users != null) {
				logger.log(Level.FINE, "----> value had " + users.size() + " users in '"+idc.getName()+"' certification");
				for(IDCEndPointUser user : users) {
					logger.log(Level.FINE, "-----> user : " + user.getUserName());
					// Stamped with the certification it came from, and only then checked against
					// the map.
					user.setCertificationId(idc.getId());
					IDCEndPointUser _user = cumulativeUsers.get(user.getIamUserId()+"@"+user.getIamAccountId());
					// Only the first user seen for a key is kept; the same pair in later
					// certifications is ignored.
					if(_user == null) {
						cumulativeUsers.put(user.getIamUserId()+"@"+user.getIamAccountId(), user);
					}
				}
			}
		}
		// Built from a HashMap, so the order of the returned users is not defined.
		return new ArrayList<IDCEndPointUser>(cumulativeUsers.values());
	}

	/**
	 * Get the new or updated entitlement users when the incremental certification is enabled.
	 *
	 * @param currentUsers - current users discovered from target system to be added
	 * @param previousUsers - previous users from the previous certifications
	 *
	 * @param incrementalWithPreviousStatus
	 * @return
	 */
	private List<IDCEndPointUser> getIncrementalIDCEndPointUsers(List<IDCEndPointUser> currentUsers,
	                                                             List<IDCEndPointUser> previousUsers,
	                                                             boolean incrementalWithPreviousStatus) {
		// Result list of the users to keep; the incoming current users themselves are added and
		// changed, not copied.
		List<IDCEndPointUser> users = new ArrayList<IDCEndPointUser>();

		Map<String, IDCEndPointUser> previousUserMap = new HashMap<String, IDCEndPointUser>();
		// Previous users keyed by iamUserId@iamAccountId; a later duplicate overwrites an earlier
		// one.
		if(previousUsers != null)
			for(IDCEndPointUser user : previousUsers)
				if(user != null)
					previousUserMap.put(user.getIamUserId()+"@"+user.getIamAccountId(), user);

		if(currentUsers != null) {
			for(IDCEndPointUser user : currentUsers) {
				if(user != null) {
					// A current user is matched to a previous one by the same key format.
					IDCEndPointUser _user = previousUserMap.get(user.getIamUserId()+"@"+user.getIamAccountId());
					// A user not found in any previous certification is always kept.
					if(_user == null) {
						// new user, not in any previous certification
						users.add(user);
					}else{
						// A user seen before is kept only with incrementalWithPreviousStatus, and
						// then carries the earlier decision fields; otherwise it is dropped. For
						// example, previous {5@9} and current {5@9, 6@9} give [6@9], or both with
						// 5@9's old decision.
						if(incrementalWithPreviousStatus) {
							user.setCertified(_user.getCertified());
							user.setCertificationComments(_user.getCertificationComments());
							user.setCertificationDate(_user.getCertificationDate());
							user.setCertifiedBy(_user.getCertifiedBy());
							user.setStatusEndDate(_user.getStatusEndDate());
							users.add(user);
						}
					}
				}
			}
		}

		// An empty list means no new or carried-over users, and the caller then drops the value.
		return users;
	}

	/**
	 * Returns the account attributes of the given account.
	 * @param account
	 */
	private List<IDCAccountAttribute> createAccountAttributes(IDCAccount account) {
		// Top-level attributes get parentId 0; the nested ones are linked to their parent
		// attribute row by its id.
		return createAccountAttributes(account.getCertificationId(), account.getUserId(), account.getId(),
		        0l, account.getIDCAttributes(), account.getParentEntityId());
	}

	/**
	 * Returns a list of account attributes.
	 * @param certId
	 * @param userId
	 * @param accountId
	 * @param parentId
	 * @param attributes
	 * @param parentEntityId
	 */
	private List<IDCAccountAttribute> createAccountAttributes(Long certId,
			                        Long userId,
			                        Long accountId,
			                        Long parentId,
			                        IDCAttributes attributes,
                                    Long parentEntityId) {

		// Filled depth-first: each attribute row is followed by the rows of its nested attributes.
		List<IDCAccountAttribute> accountAttributes = new ArrayList<IDCAccountAttribute>();
		// A null parent id is stored as 0, the same marker used for top-level rows.
		if(parentId == null) parentId = 0l;

		// A null attribute set gives an empty list.
		if( attributes != null ) {
			// Walks each attribute and each of its values.
			for(IDCAttribute ida : attributes.getAll()) {
				for( IDCAttributeValue attributeValue: ida.getIDCAttributeValues() ) {
					// Names the properties that the bean copy must skip, because they are set
					// explicitly below.
					List<String> excludeProperties = new ArrayList<String>();
					excludeProperties.add("attributeValue");
					excludeProperties.add("id");
					excludeProperties.add("accountId");
					excludeProperties.add("certificationId");
					excludeProperties.add("userId");
					excludeProperties.add("parentId");
					excludeProperties.add("attributeId");
					excludeProperties.add("certifiable");
					excludeProperties.add("highPrivileged");

					IDCAccountAttribute accountAttribute = new IDCAccountAttribute();
					BeanWrapper bw = new BeanWrapperImpl(accountAttribute);
					// Copies the other matching properties of the value onto the account
					// attribute; the true flag makes BeanWrapper ignore properties the target
					// lacks.
					bw.setPropertyValues(CertificationUtil.getPropertyValues(attributeValue,excludeProperties), true);


					// Each row gets its own id from CERTS_ACCT_ENT_ASGN_SEQ, and nested rows use
					// that id as their parentId.
					accountAttribute.setId(findNextSequenceId("CERTS_ACCT_ENT_ASGN_SEQ"));
					accountAttribute.setCertificationId(certId);
					accountAttribute.setUserId(userId);
					accountAttribute.setAccountId(accountId);
					accountAttribute.setParentId(parentId);
                    accountAttribute.setParentEntityId( parentEntityId );

					String value = attributeValue.getValue();
					accountAttribute.setAttributeValue(value);
					accountAttribute.setAttributeId(ida.getAttributeId());
					accountAttribute.setEntitlementDefinitionId(attributeValue.getEntitlementDefinitionId());
					// Every row created here is marked changed, with the current time as its
					// update date.
					accountAttribute.setChangedSinceLast(true);
					accountAttribute.setUpdateDate(new Date());

					accountAttributes.add(accountAttribute);
					if(attributeValue.getAttributes() != null) {
						// Recurses into nested attributes of the value, under the same
						// certification, user, account and parent entity.
						accountAttributes.addAll(createAccountAttributes(certId, userId, accountId, accountAttribute.getId(), attributeValue.getAttributes(),  parentEntityId));
					}
				}
			}
		}

		return accountAttributes;
	}

    /**
     * Populates organization and manager info for the users of the given entitlement values.
     * @param values
     * @param organizationIdsForBatch
     * @param organizationIdNameMap
     * @param managerIdsForBatch
     * @param managerIdUsernameMap
     */
    @Override
    public void populateOrgAndManagerInfoForEntitlementUsers(List<IDCEndPointAttributeValue> values,
                                                             Set<Long> organizationIdsForBatch,
                                                             Map<Long, String> organizationIdNameMap,
                                                             Set<Long> managerIdsForBatch,
                                                             Map<Long, String> managerIdUsernameMap) {

        // Puts the users of all values into one list; a user linked to several values appears once
        // per value.
        List<IDCUser> users = new ArrayList<IDCUser>();
        if (values != null && !values.isEmpty()) {
            for (IDCEndPointAttributeValue v : values) {
                if (v.getUsers() != null && !v.getUsers().isEmpty()) {
                   users.addAll(v.getUsers());
                }
            }
        }
        // The inherited helper does the lookup; the sets and maps are passed through as they are.
        populateOrgAndManagerInfoForUsers(users, organizationIdsForBatch,
                organizationIdNameMap, managerIdsForBatch,
                managerIdUsernameMap);
    }
	
	public int getAccountsBatchSize() {
		return accountsBatchSize;
	}
	
	// setters for the DAO's

	public void setEntitlementCertificationDao(EntitlementCertificationDao entitlementCertificationDao) {
		this.entitlementCertificationDao = entitlementCertificationDao;
	}

	public void setEndPointAttrValDao(EndpointAttrValDao endPointAttrValDao) {
		this.endPointAttrValDao = endPointAttrValDao;
	}

	public void setEndPointUserDao(EndpointUserDao endPointUserDao) {
		this.endPointUserDao = endPointUserDao;
	}
	
	public void setAccountsBatchSize(int accountsBatchSize) {
		this.accountsBatchSize = accountsBatchSize;
	}

	@Override
	public void setMetaDataDefinitionManager( MetaDataDefinitionManager metaDataDefinitionManager ) {
		this.metaDataDefinitionManager = metaDataDefinitionManager;
	}

	@Override
	public MetaDataDefinitionManager getMetaDataDefinitionManager() {
		// Looked up from Platform on first use when no setter supplied it, then cached in the
		// field.
		if ( metaDataDefinitionManager == null ) {
			metaDataDefinitionManager =
			        Platform.getService( MetaDataDefinitionManager.class );
		}
		return metaDataDefinitionManager;
	}

	public void setCertificationStatsDao(CertificationStatsDao certificationStatsDao) {
		this.certificationStatsDao = certificationStatsDao;
	}

	@Override
	public void setUdfUserDao(UDFUserDao udfUserDao) {
	    this.udfUserDao = udfUserDao ;
	}
	
	@Override
	public UDFUserDao getUdfUserDao(){
	    return udfUserDao;
	}
}
