package oracle.iam.certification.manager.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.iam.catalog.api.MetaDataDefinitionManager;
import oracle.iam.certification.dao.CertificationStatsDao;
import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.dao.domain.UserCertificationUserEntityStats;
import oracle.iam.certification.dao.jpa.DaoUtils;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.vo.CatalogItemWrapper;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.UserCertificationStats;
import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.oimcommon.vo.base.AbstractEntity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;
import org.springframework.beans.BeanUtils;

    public class UserCertificationManagerImpl extends AbstractCertificationManager implements UserCertificationManager {
        
        private Logger logger = SuperLogger.getLogger();
        
    	private ConfigManager configManager;
    	private UserCertificationDao userCertificationDao;
    	private MetaDataDefinitionManager metaDataDefinitionManager;
    	private IDCManager idcManager;
    	private CertificationStatsDao certificationStatsDao;
    	private CertificationUtil certificationUtil;
    	private Map<String, String> userKeyNamemap = null;
    	

    	/**
    	 * Sorts the catalog items into role, application instance and entitlement buckets keyed by
    	 * entity id, then asks the stats DAO for completion figures per bucket. Nothing is
    	 * returned, so any result has to reach the caller through the wrappers held in these maps.
    	 * A null list does nothing.
    	 */
    	@Override
    	public void getUserCertPhase2Progress(final long certId, final String taskUid, List<CatalogItemWrapper> catalogItemWrappers) {
    		String ROLE = "Role";
    		String ENTITLEMENT = "Entitlement";
    		String APP_INSTANCE = "ApplicationInstance";
    		Map<Long, CatalogItemWrapper> _r = new HashMap<Long, CatalogItemWrapper>(); 
    		Map<Long, CatalogItemWrapper> _a = new HashMap<Long, CatalogItemWrapper>();
    		Map<Long, CatalogItemWrapper> _e = new HashMap<Long, CatalogItemWrapper>();

    		if(catalogItemWrappers != null){
    			// Items of any other entity type are ignored. Within a bucket, a later item with
    			// the same entity id replaces the earlier one.
    			for(CatalogItemWrapper item: catalogItemWrappers){
    				if(APP_INSTANCE.equals(item.getEntityType()))
    					_a.put(item.getEntityId(), item);
    				if(ENTITLEMENT.equals(item.getEntityType()))
    					_e.put(item.getEntityId(), item);
    				if(ROLE.equals(item.getEntityType()))
    					_r.put(item.getEntityId(), item);
    			}
    			// Each stats query runs only when its bucket has items, so an empty type costs no
    			// database call.
    			if(!_r.isEmpty())
    				certificationStatsDao.getRolePct(certId, taskUid, _r);
    			if(!_a.isEmpty())
    				certificationStatsDao.getAppInstPct(certId, taskUid, _a);
    			if(!_e.isEmpty())
    				certificationStatsDao.getEntAsgnPct(certId, taskUid, _e);
    		}
  	}


    /**
     * Builds one final review task for each phase-1 task, for the same reviewer, from copies of
     * that task's line items carrying the current decisions. Reviewers that cannot be resolved are
     * skipped, and so are tasks with no actions. Returns the new task uids in phase-1 task order.
     */
    @Override
    public List<String> createFinalReviewTask(IdentityCertification idc, Date actionDate) {
        // The decision maps are loaded once per certification, one per entity type, and shared by
        // every task in the loop.
        Map<Long,Integer> userDecisions = userCertificationDao.getEntityIdDecisionMap(idc.getId(), CertificationConstants.EntityType.USER);
        Map<Long,Integer> roleDecisions = userCertificationDao.getEntityIdDecisionMap(idc.getId(), CertificationConstants.EntityType.USER_ROLE);
        Map<Long,Integer> accountDecisions = userCertificationDao.getEntityIdDecisionMap(idc.getId(), CertificationConstants.EntityType.ACCOUNT);
        Map<Long,Integer> entitlementDecisions = userCertificationDao.getEntityIdDecisionMap(
            idc.getId(), CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE);
        
        List<CertificationTaskInfo> infoList = certificationTaskDao.getTaskInfoListByCertIdPhase(
            idc.getId(), STATE_PHASE_1);
        
        List<String> finalReviewTaskUids = new ArrayList<String>();
        for (CertificationTaskInfo certTaskInfo : infoList) {
            AbstractEntity reviewer = 
                certificationUtil.getCertifier(certTaskInfo.getReviewerId(), 
                                               certTaskInfo.getReviewerType());
            if(reviewer == null){
            	continue;
            }
            List<CertificationTaskAction> oldActions = 
                certificationTaskDao.getTaskActionByTaskUid(certTaskInfo.getUid());
            if (oldActions != null && oldActions.size() > 0) {
                List<CertificationTaskAction> frTaskItems = 
                    createFRTaskItems(oldActions, 
                                      userDecisions, 
                                      roleDecisions, 
                                      accountDecisions, 
                                      entitlementDecisions);
                // The name keeps a trailing space, e.g. "Sales Review" becomes "Sales Review Final
                // Review ".
                String finalReviewTaskName = 
                    idc.getName() + " Final Review ";
                String frTaskUid = 
                    certificationTaskManager.createTask(frTaskItems, 
                                                        reviewer,  
                                                        idc, 
                                                        finalReviewTaskName);
                // This must run after createTask, because it needs the uid that createTask
                // returns.
                updateEntityDecisionTables(frTaskItems, null, reviewer.getId(), frTaskUid);
                finalReviewTaskUids.add(frTaskUid);
            }
        }

        return finalReviewTaskUids;
    }
    
    /**
     * Copies phase-1 actions into final review actions. Recipient and task uid are cleared so a
     * copy is not tied to the phase-1 task, and the phase is set to final review.
     */
    private List<CertificationTaskAction> createFRTaskItems(List<CertificationTaskAction> oldActions, 
                                                            Map<Long, Integer> userDecisions, 
                                                            Map<Long, Integer> roleDecisions, 
                                                            Map<Long, Integer> accountDecisions, 
                                                            Map<Long, Integer> entitlementDecisions) {
        List<CertificationTaskAction> frTaskItems = new ArrayList<CertificationTaskAction>();
        for (CertificationTaskAction oa : oldActions) {
            // Don't copy base user row for line items reassigned
            if(isBaseEntityAction(oa) && 
                isEqualAction(CertificationConstants.LINE_ITEM_REASSIGNED, oa)){
                continue;
            }
            CertificationTaskAction fra = new CertificationTaskAction();
            BeanUtils.copyProperties(oa, fra);
            fra.setRecipientId(null);
            fra.setTaskUid(null);
            fra.setPhase(STATE_FINAL_REVIEW);

            // The entity type must be non-null, because a switch on a null enum throws
            // NullPointerException. The action becomes the stored decision for that entity, and an
            // entity with no entry in its map gets a null action. Other types keep the copied
            // action.
            switch (fra.getEntityType()) {
            case USER:
                fra.setAction(userDecisions.get(fra.getEntityId()));
                break;
            case ACCOUNT:
                fra.setAction(accountDecisions.get(fra.getEntityId()));
                break;
            case ACCOUNT_ATTRIBUTE_VALUE:
                fra.setAction(entitlementDecisions.get(fra.getEntityId()));
                break;
            case USER_ROLE:
                fra.setAction(roleDecisions.get(fra.getEntityId()));
                break;
            default:
                break;
            }

            frTaskItems.add(fra);
        }
        return frTaskItems;
    }
    
    private boolean isBaseEntityAction(CertificationTaskAction action){
        boolean baseEntityAction = action.getParentEntityId() == null;
        return baseEntityAction;
    }
    
    /**
     * A null action never matches.
     */
    private boolean isEqualAction(Integer actionToCompare, CertificationTaskAction action){
        
        if(action.getAction() != null 
           && action.getAction().equals(actionToCompare)){
            return true;
        }
        
        return false;
    }

    @Override
    public void updateTaskInfoForUserChildrenEntities(Integer action, String comments,
                                                      Date actionDate,
                                                      List<Long> userEntityIds,
                                                      CertificationConstants.EntityType entityType) {

        userCertificationDao.updateTaskInfoForUserChildrenEntities(action, comments,
                                                                   actionDate,
                                                                   userEntityIds,
                                                                   entityType);
    }

    @Override
    public Long getUserCertEntAsgnKeyByEntDefKey(Long certId, Long entDefKey) {

        Long entAsgnKey = userCertificationDao.getUserCertEntAsgnKeyByEntDefKey(certId, entDefKey);

        return entAsgnKey;
    }
	@Override
	public List<IDCUser> getIDCUsersByCertification(Long certificationId, Integer worksForMe) {
		return identityCertificationDao.getIDCUsersByCertification(certificationId, worksForMe);
	}
    
    @Override
    public long getIndexForIDCUser(Long certificationId, String taskUid, long userId, SearchCriteria sc, PaginationContext context) {

        long userIdx = -1;

        Map<String, Object> userUDFs = getUserUDFNames(sc);
        List<String> udfNames = new ArrayList<String>(userUDFs.keySet());

        userIdx =
                        userCertificationDao.getIndexForIDCUser(certificationId, taskUid, userId, sc,
                                        udfNames, context);

        return userIdx;
    }

    
    @Override
    public Long countIDCUsersByBatch(Long certificationId, String taskUid, SearchCriteria sc) {
        Map<String, Object> userUDFs = getUserUDFNames(sc);
        List<String> udfNames = new ArrayList<String>(userUDFs.keySet());
        return userCertificationDao.countIDCUsersByBatch(certificationId, taskUid, sc, true, udfNames, null);
    }
    
        
    @Override
    public List<IDCUser> getIDCUsersByBatch(Long certificationId, String taskUid, SearchCriteria sc, boolean excludeReassignedLineItems, PaginationContext context) {
        // Reset on every call, so names resolved for an earlier batch are not reused.
        userKeyNamemap = new HashMap<String, String>();
        Map<String, Object> userUDFs = getUserUDFNames(sc);
        List<String> udfNames = new ArrayList<String>(userUDFs.keySet());

        List<IDCUser> list = userCertificationDao.getIDCUsersByBatch(certificationId, taskUid, sc, excludeReassignedLineItems, udfNames, context);

        HashSet<String> userKeysSet = new HashSet<String>();
        // Collects distinct creator and updater keys so all names are resolved in a single lookup.
        for(IDCUser u:list){
            if(u.getUpdateUser() != null) {
                userKeysSet.add(u.getUpdateUser());
            }
            if(u.getCreateUser() != null) {
                userKeysSet.add(u.getCreateUser());
            }
        }
        List<String> usersKeysList = new ArrayList<String>(userKeysSet);
        // With no keys the map stays empty and the keys below are left as they are.
        if(usersKeysList != null && !usersKeysList.isEmpty()) {
            userKeyNamemap = userCertificationDao.getUserKeyNameMap(usersKeysList);
        }
        List<Long> userEntityIds = new ArrayList<Long>();

        String userName = null;
        String updatedUserKey = null;
        String createdUserKey = null;
        if (list != null && !list.isEmpty()) {

            // The rewrites, UDF data and stats below apply to the list returned here, and that
            // list is the one returned to the caller.
            list = DaoUtils.cloneIDCUserList(list);

            for (IDCUser u : list) {
                updatedUserKey = u.getUpdateUser();
                // A key is replaced by a name only when the lookup found one. Unresolved keys stay
                // as raw keys.
                if(updatedUserKey != null){
                    userName = userKeyNamemap.get(updatedUserKey);
                    if(userName != null) {
                        u.setUpdateUser(userName);
                    }
                    
                }
                createdUserKey = u.getCreateUser();
                if(createdUserKey != null){
                    userName = userKeyNamemap.get(createdUserKey);
                    if(userName != null) {
                        u.setCreateUser(userName);
                    }
                    
                }
                u.setUDFData(udfUserDao.getUDFMap(u.getId(), userUDFs));
                userEntityIds.add(u.getEntityId());
            }
        }
        // Read on every call. Per Boolean parsing, only "true" in any letter case enables stats,
        // and any other value disables them. The default is enabled.
        boolean useCertificationStats = new Boolean(System.getProperty("useCertificationStats", "true"));
        if(useCertificationStats){
            IdentityCertification idc = identityCertificationDao.read(certificationId);
            // Stats are skipped when the certification is not found or the batch has no users.
            if (idc != null && !userEntityIds.isEmpty()) {
                Map<Long, UserCertificationUserEntityStats> userStats = 
                        certificationStatsDao.getUserCertificationUserStats(certificationId,
                                                                            userEntityIds, taskUid);
                if (list != null && !list.isEmpty()) {
                    for (IDCUser u : list) {
                        UserCertificationUserEntityStats s = userStats.get(u.getEntityId());
                        // A user with no stats row still gets a stats object, carrying only its
                        // entity id, so every returned user has stats set.
                        if (s == null) {
                            s = new UserCertificationUserEntityStats();
                            s.setUserEntityId(u.getEntityId());
                        }
                        UserCertificationStats us =
                            convertStats(s, idc, taskUid);
                        u.setCertificationStats(us);
                    }
                }
            }
        }
        return list;
    }

    @Override
    public List<IDCUser> getIDCUsersForLastCertDecision(long certId) {

        List<IDCUser> idcUserList = userCertificationDao.getIDCUsersForLastCertDecisionJDBC(certId);
        return idcUserList;
    }


    /**
     * Wraps one user's counts as certification stats. Every map holds a single entry keyed by that
     * user's entity id.
     */
    private UserCertificationStats convertStats( UserCertificationUserEntityStats s, 
                                                 final IdentityCertification idc, 
                                                 final String taskUid ) {
        // The certification id and state are unboxed here, so both must be non-null.
        UserCertificationStats stats =
            new UserCertificationStats( idc.getId().longValue(),
                                        taskUid,
                                        CertificationUtil.findPhaseCount( idc.getTotalPhases() ),
                                        CertificationUtil.findPhaseNumber(idc.getCertificationState().intValue())
                                        );
        // populate one time variables
        stats.setAccountComplete(s.getAccountComplete());
        stats.setAccountTotal(s.getAccountTotal());
        stats.setEntitlementAsgnComplete(s.getEntitlementAsgnComplete());
        stats.setEntitlementAsgnTotal(s.getEntitlementAsgnTotal());
        stats.setRoleAsgnComplete(s.getRoleAsgnComplete());
        stats.setRoleAsgnTotal(s.getRoleAsgnTotal());
        
            Map<Long,Long> userAcctTotalMap = new HashMap<Long, Long>();
            Map<Long,Long> userRoleTotalMap = new HashMap<Long, Long>();
            Map<Long,Long> userEntitlementTotalMap = new HashMap<Long, Long>();
            Map<Long,Double> userPercentCompleteMap = new HashMap<Long, Double>();
            userAcctTotalMap.put(s.getUserEntityId(), s.getAccountTotal());
            userRoleTotalMap.put(s.getUserEntityId(), s.getRoleAsgnTotal());
            userEntitlementTotalMap.put(s.getUserEntityId(), s.getEntitlementAsgnTotal());
            Double percentComplete = stats.computeUserPercentComplete(s.getRoleAsgnTotal(), s.getRoleAsgnComplete(), s.getAccountTotal(), 
                                                                     s.getAccountComplete(), s.getEntitlementAsgnTotal(), s.getEntitlementAsgnComplete());
            userPercentCompleteMap.put(s.getUserEntityId(), percentComplete);
            stats.setUserPercentCompleteMap(userPercentCompleteMap);
            stats.setUserRoleTotalMap(userRoleTotalMap);
            stats.setUserAcctTotalMap(userAcctTotalMap);
            stats.setUserEntitlementTotalMap(userEntitlementTotalMap);
            
        return stats;
    }
    
    private Map<String,Object>  getUserUDFNames(SearchCriteria sc){
        return filterCatalogUDF(sc, CertificationConstants.EntityType.USER);
    }

    /**
     * Rows provisioned by request get a request id looked up from their provisionedBy value. Other
     * rows are returned without one.
     */
    @Override
    public List<IDCAccountAttributeAndRoleWrapper> loadBatchUserEntitlements(Long certificationId, String taskUid, Long userId, SearchCriteria searchCriteria,
                    PaginationContext context) {
        Map<String, Object> filters = CertificationUtil.convertSearchCriteria(searchCriteria);
        Map<String, Object> udfMap = filterCatalogUDF(filters);

        List<IDCAccountAttributeAndRoleWrapper> wrappers =
                        userCertificationDao.getIDCAccountAttributesFlatByCertificationAndUser(certificationId, userId, taskUid, searchCriteria, context,
                                        udfMap);
        if(wrappers != null && !wrappers.isEmpty()){
            for (IDCAccountAttributeAndRoleWrapper w : wrappers) {
                if(w.getProvisioningMethod() != null && w.getProvisioningMethod().equals(RiskConstants.PROVISIONING_METHOD_REQUEST)) {
                    w.setRequestId(getRequestIdByRequestKey(w.getProvisionedBy()));
                }
                
            }
        }
        return wrappers;
    }
    /**
     * When the configuration is null or self-certification is allowed, the answer is false without
     * a database query.
     */
    @Override
    public boolean isSelfCertificationProblem(IDCConfiguration config, Long reviewerId, Set<Long> userEntityIds) {
        boolean result = false;
        if (config != null && config.isDisallowSelfCertification()) {
            logger.fine("self certification is disabled, checking if reviewer is being self certified.");
            result = userCertificationDao.isUserWithinUsers(reviewerId, userEntityIds);
        } else {
            logger.fine(" self certification is enabled. ");
        }
        return result;
    }

    /**
     * Attaches UDF data to copies of the users. If anything fails, the input list is returned in
     * place of the copies.
     */
    @Override
    public List<IDCEndPointUser> populateUDFData(List<IDCEndPointUser> users, SearchCriteria sc) {
        List<IDCEndPointUser> clonedUsers = null;
        try {
            clonedUsers = DaoUtils.cloneIDCObjects(users, IDCEndPointUser.class);
            if (clonedUsers != null && clonedUsers.size() > 0) {
                Map<String, Object> udfMap = getUserUDFNames(sc);
                for (IDCEndPointUser user : clonedUsers) {
                    user.setUDFData(udfUserDao.getUDFMap(user.getId(), udfMap));
                }
            }
        } catch (Exception e) {
            logger.severe(" Error cloning idcendpointusers:" + e.getMessage());
            clonedUsers = users;
        }

        return clonedUsers;
    }

    @Override
    public Map<Long, Long> getIDCEntityAssignIdsByEntityDefnIds(Long certificationId,
                                                                Set<Long> entitlementEntityIds) {

        return userCertificationDao.getIDCEntityAssignIdsByEntityDefnIds(certificationId, entitlementEntityIds);
    }
    @Override
    public void setConfigManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * Falls back to a Platform service lookup when nothing was injected, and caches the result.
     */
    @Override
    public ConfigManager getConfigManager() {
        if (configManager == null) {
            configManager = (ConfigManager)Platform.getService(ConfigManager.class);
        }
        return configManager;
    }

    public void setUserCertificationDao(UserCertificationDao userCertificationDao) {
        this.userCertificationDao = userCertificationDao;
    }

    public void setIdcManager(IDCManager idcMgr) {
        idcManager = idcMgr;
    }
   
    @Override
    public void setMetaDataDefinitionManager(MetaDataDefinitionManager metaDataDefinitionManager) {
        this.metaDataDefinitionManager = metaDataDefinitionManager;
    }

    /**
     * Same lazy lookup as getConfigManager.
     */
    @Override
    public MetaDataDefinitionManager getMetaDataDefinitionManager() {
        if(metaDataDefinitionManager == null){
            metaDataDefinitionManager = (MetaDataDefinitionManager)Platform.getService(MetaDataDefinitionManager.class);
        }
        return this.metaDataDefinitionManager;
    }

  
    public void setCertificationUtil(CertificationUtil certificationUtil) {
        this.certificationUtil = certificationUtil;
    }

    public CertificationUtil getCertificationUtil() {
        return certificationUtil;
    }
    public void setCertificationStatsDao(CertificationStatsDao certStatsDao) {
        this.certificationStatsDao = certStatsDao;
    }
}
