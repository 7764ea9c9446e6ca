package oracle.iam.certification.manager.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.catalog.api.MetaDataDefinitionManager;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.certification.dao.CertificationTaskDao;
import oracle.iam.certification.dao.IDCCatalogUDFDao;
import oracle.iam.certification.dao.IdcPolicyDao;
import oracle.iam.certification.dao.IdcRoleDao;
import oracle.iam.certification.dao.IdentityCertificationDao;
import oracle.iam.certification.dao.SequenceDao;
import oracle.iam.certification.dao.UDFUserDao;
import oracle.iam.certification.dao.XmlEncoding;
import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.dao.jpa.DaoUtils;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.impl.ActionHistoryHelper;
import oracle.iam.certification.manager.ActionHistoryManager;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.soa.CertificationTaskService;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCAttribute;
import oracle.iam.certification.vo.IDCAttributeValue;
import oracle.iam.certification.vo.IDCAttributes;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.base.AbstractDomainObject;
import oracle.iam.certification.vo.util.jaxb.JAXBProcessor;
import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;

import org.apache.commons.lang.StringUtils;

/*
 * This is a abstract class with members used by different certification lifecycle managers. Preferable not to change the specification of
 * the members in this class as these members are used by other classes.
 * 
 */
public abstract class AbstractCertificationManager implements CertificationConstants {

    private static final String CLASSNAME = AbstractCertificationManager.class.getName();

    protected Logger logger = SuperLogger.getLogger();

    protected IdentityCertificationDao identityCertificationDao;
    protected SequenceDao sequenceDao;
    protected IdcRoleDao idcRoleDao;
    protected IdcPolicyDao idcPolicyDao;
    protected UserService userService;
    protected CertificationTaskDao certificationTaskDao;
    protected UDFUserDao udfUserDao;
    protected IDCCatalogUDFDao idcCatalogUDFDao;
    protected CertificationTaskManager certificationTaskManager;
    protected ActionHistoryHelper actionHistoryHelper;
    protected ActionHistoryManager actionHistoryManager;
    protected MetaDataDefinitionManager metaDataDefinitionManager;
    protected ConfigManager configManager;
    protected CertificationTaskService certificationTaskService;
    
    
    // *****************************************
    // Utility Methods used across the manages
    // ******************************************

    /**
     * Get the configuration xml from table and then convert it to IDCConfiguration object
     * 
     * @return
     */
    IDCConfiguration getCertificationConfiguration(Long certificationId) {
        final String METHODNAME = "getCertificationConfiguration";
        IDCConfiguration configuration = null;
        String configXml = identityCertificationDao.getConfigurationXml(certificationId);
        if (configXml != null) {
            try {
                configuration = (IDCConfiguration) JAXBProcessor.getObject(configXml);
            } catch (Exception ex) {
                __.LOGGER.logp(Level.WARNING, this.getClass().getName(), METHODNAME, "IAM-8010016", ex);
            }
        }

        if (null == configuration) {
            throw new CertificationIllegalStateException("IAM-8010017", new String[] { String.valueOf(certificationId) } );
        }
        return configuration;
    }

    /**
     * get encoding type
     * 
     * @return
     */
    public String getEncoding() {
        // This cast requires the injected certification DAO to also implement XmlEncoding;
        // otherwise it throws ClassCastException.
        return ((XmlEncoding) identityCertificationDao).getEncoding();
    }

    /**
     * Fetches the next value of the named sequence
     */
    protected Long findNextSequenceId(String seqName) {
        return sequenceDao.getNextSequenceId(seqName);
    }

    /**
     * Returns the caller's certification user id only when the configuration disallows
     * self-certification and the caller maps to a user in this certification. Otherwise it returns
     * null. The configuration lookup may throw as described in getCertificationConfiguration.
     */
    protected Long getDisallowedSelfCertifyingUser(Long certificationId) {
        IDCConfiguration config = getCertificationConfiguration(certificationId);
        if (config.isDisallowSelfCertification()) {
            User user = userService.getUserByUsername(whoami());
            if (user != null) {
                Long selfUserId = getIdcUserIdForIamId(certificationId, user.getId());
                if (selfUserId != null) {
                    return selfUserId;
                }
            }
        }
        return null;
    }

    /**
     * Returns a fresh map holding only the total phase name under "totalPhase". It throws if
     * getTotalPhases() is null.
     */
    protected Map<String, Object> getCertificationDetailsMap(IdentityCertification idc) {
        Map<String, Object> customAttributesMap = new HashMap<String, Object>();
        String phaseInfo = idc.getTotalPhases().name();
        customAttributesMap.put("totalPhase", phaseInfo);
        return customAttributesMap;
    }

    /**
     * 
     * @param lineItemEntityIds
     * @param currentTaskUid
     * @param baseCertificationPhase
     * @param entityType
     * @return a filtered list of line item IDs that can be updated by the current task, excluding any line items that have been reassigned or
     *         delegated.
     */
    List<Long> activeLineItemFilter(Collection<Long> lineItemEntityIds, String currentTaskUid, Integer baseCertificationPhase,
            EntityType entityType) {
        final String METHODNAME = "activeLineItemFilter";
        Set<Long/* entity id */> workSet = new HashSet<Long/* entity id */>(lineItemEntityIds);
        // Only the task actions for the given phase are fetched, with 1 passed as the last
        // argument. A line item that has no such action is never matched, so it ends up neither
        // active nor logged.
        List<CertificationTaskAction/* TA */> currentActions = certificationTaskManager.getTaskActions(workSet, entityType, baseCertificationPhase, Integer.valueOf(1));

        List<Long/* eligible entity id */> activeSet = new ArrayList<Long/* eligible entity id */>();
        Map<String/* task uid */, Boolean/* is active task */> tasksIsActive = new HashMap<String/* task uid */, Boolean/* is active task */>();
        Set<String/* task uid */> inactiveLineItemTasks = new HashSet<String/* task uid */>();
        for (/* for each fetched task action */CertificationTaskAction taskAction : currentActions) {
            String taTaskUid = taskAction.getTaskUid();

            // Check if the task that generated this action is an active task, building up a map to prevent repeated calls to DAO
            boolean isTaskActive;
            if (tasksIsActive.containsKey(taTaskUid)) {
                isTaskActive = tasksIsActive.get(taTaskUid);
            } else {
                isTaskActive = certificationTaskManager.isTaskActive(taTaskUid);
                tasksIsActive.put(taTaskUid, isTaskActive);
            }

            // Each task action settles at most one line item: its entity id is removed from the
            // work set and the loop breaks at once. Removing while iterating is only safe because
            // of that immediate break; continuing after the remove would throw
            // ConcurrentModificationException.
            for (/*
                  * and for each line item remaining to be processed, validate and remove it if determined to be valid or excluded
                  */Long/* line item id */entityId : workSet) {

                if (!taskAction.getEntityId().equals(entityId)) {
                    continue;
                }

                // A line item is excluded when its task is inactive, when its last action is a
                // reassign or a delegate, or when a current task is given and the action belongs
                // to another task. With a null currentTaskUid, the task-ownership test is skipped.
                if (!isTaskActive || LINE_ITEM_REASSIGNED.equals(taskAction.getAction()) || LINE_ITEM_DELEGATED.equals(taskAction.getAction())
                        || (null != currentTaskUid && !taTaskUid.equals(currentTaskUid))) {
                    inactiveLineItemTasks.add(taTaskUid);
                } else {
                    activeSet.add(entityId);
                }
                workSet.remove(entityId);
                break;
            }
            // Stop once every line item has been processed
            if (workSet.isEmpty()) {
                break;
            }
        }
        // Each excluded task is logged once, because task uids are collected in a set. If the
        // title lookup fails, the uid itself stands in for the name.
        for (String taskUid : inactiveLineItemTasks) {
            String taskName;
            try {
                taskName = certificationTaskService.getTaskTitle(taskUid);
            } catch (Exception ex) {
                taskName = taskUid;
            }
            String errorMsg = String.format(
                    "One or more line items or line item details belonging to certification task %s (UID %s) was excluded from an update operation "
                            + "because it was delegated or reassigned, or the task was inactive, or did not belong to the task or certification being operated upon.",
                            taskName, taskUid);
            __.LOGGER.logp(Level.INFO, CLASSNAME, METHODNAME, errorMsg);
        }

        return activeSet; // fall-through
    } // end activeLineItemFilter

    /**
     * Filters the line items that are delegated and, when a current task is given, belong to that task while it is active.
     * 
     * @param lineItemEntityIds
     * @param currentTaskUid
     * @param baseCertificationPhase
     * @param entityType
     * @return
     */
    List<Long> undelegationLineItemFilter(Collection<Long> lineItemEntityIds, String currentTaskUid, Integer baseCertificationPhase,
            EntityType entityType) {
        final String METHODNAME = "undelegationLineItemFilter";
        Set<Long/* entity id */> workSet = new HashSet<Long/* entity id */>(lineItemEntityIds);
        List<CertificationTaskAction/* TA */> currentActions = certificationTaskManager.getTaskActions(workSet, entityType, baseCertificationPhase, Integer.valueOf(1));

        List<Long/* eligible entity id */> delegatedSet = new ArrayList<Long/* eligible entity id */>();
        Map<String/* task uid */, Boolean/* is active task */> tasksIsActive = new HashMap<String/* task uid */, Boolean/* is active task */>();
        Set<String/* task uid */> taskUidsOfUnmatchedItems = new HashSet<String/* task uid */>();
        for (/* for each fetched task action */CertificationTaskAction taskAction : currentActions) {
            String taTaskUid = taskAction.getTaskUid();

            // Check if the task that generated this action is an active task, building up a map to prevent repeated calls to DAO
            boolean isTaskActive;
            if (tasksIsActive.containsKey(taTaskUid)) {
                isTaskActive = tasksIsActive.get(taTaskUid);
            } else {
                isTaskActive = certificationTaskManager.isTaskActive(taTaskUid);
                tasksIsActive.put(taTaskUid, isTaskActive);
            }

            // The remove-then-break rule matches activeLineItemFilter. One action settles at most
            // one entity, and the break keeps the removal from invalidating the iterator.
            for (/*
                  * and for each line item remaining to be processed, validate and remove it if determined to be valid or excluded
                  */Long/* line item id */entityId : workSet) {

                if (!taskAction.getEntityId().equals(entityId)) {
                    continue;
                }

                String taskUid = taskAction.getTaskUid();
                // Only delegated line items are kept. When a current task is given, the action
                // must also belong to that task and the task must be active. With a null
                // currentTaskUid, any delegated item qualifies whether or not its task is active.
                if (!LINE_ITEM_DELEGATED.equals(taskAction.getAction()) || (null != currentTaskUid && (!currentTaskUid.equals(taTaskUid) || !isTaskActive))) {
                    if (null != taskUidsOfUnmatchedItems) {
                        taskUidsOfUnmatchedItems.add(taskUid);
                    }
                } else {
                    delegatedSet.add(entityId);
                }
                workSet.remove(entityId);
                break;
            }
            // Stop once every line item has been processed
            if (workSet.isEmpty()) {
                break;
            }
        }
        for (String taskUid : taskUidsOfUnmatchedItems) {
            String taskName;
            try {
                taskName = certificationTaskService.getTaskTitle(taskUid);
            } catch (Exception ex) {
                taskName = taskUid;
            }
            __.LOGGER.logp(Level.INFO, CLASSNAME, METHODNAME, "IAM-8010020", new String[] { taskName, taskUid });
        }

        return delegatedSet; // fall-through
    } // end undelegationLineItemFilter

    @Deprecated
    protected Map<String, Object> filterCatalogUDF(Map<String, Object> params) {

        Map<String, Object> udfMap = new HashMap<String, Object>();
        List<String> catalogUDFs = new ArrayList<String>();
        if (params != null && params.size() > 0) {
            try {
                List<MetaDataDefinition> defList = getMetaDataDefinitionManager().getMetadataForCatalogItem();
                if (defList != null && defList.size() > 0) {
                    for (MetaDataDefinition def : defList) {
                        if (def.isUdf()) {
                            catalogUDFs.add(def.getDbColumnName());
                        }
                    }
                }
            } catch (Exception e) {
                logger.fine("ERROR: Error finding catalog metadata info: " + e.getMessage());
                return null;
            }

            for (String filter : params.keySet()) {
                if (catalogUDFs.contains(filter)) {
                    udfMap.put(filter, params.get(filter));
                }
            }
            // Removal happens in a second loop because removing from params while iterating its
            // key set would throw ConcurrentModificationException.
            for (String udffilter : udfMap.keySet()) {
                params.remove(udffilter);
            }
        }
        return udfMap;

    }
    
    

    /**
     * For users, the certifiable user attributes count as UDF fields; for any other entity type,
     * the catalog UDF columns do. Any failure is logged and yields an empty map.
     */
    protected Map<String, Object> filterCatalogUDF(SearchCriteria sc, EntityType entityType) {

    	Map<String, Object> udfMap = new HashMap<String, Object>();
        List<String> udfFieldNames = new ArrayList<String>();
        try{
            if (EntityType.USER.equals(entityType)) {
                Map<String, AttributeDefinition> attrMap = getConfigManager().getAttributes(Constants.Entity.USER);
                if (attrMap != null && !attrMap.isEmpty()) {
                	Set<String> keySet = attrMap.keySet();
                	for (String key : keySet) {
                		AttributeDefinition d = attrMap.get(key);
                		if (d.isCertifiable()) {
                			udfFieldNames.add(key);
                		}
                	}
                }
                
            } else {
                List<MetaDataDefinition> defList = getMetaDataDefinitionManager().getMetadataForCatalogItem();                
                if (defList != null && defList.size() > 0) {
                    for (MetaDataDefinition def : defList) {
                        if (def.isUdf()) {
                            udfFieldNames.add(def.getDbColumnName());
                        }
                    }
                }
            }
            udfMap = DaoUtils.getUDFsFromSearchCriteria(sc, udfFieldNames);
        }catch (Exception e) {
            logger.info("Error:" + e.getMessage());
        }
        
        return udfMap;

    }


    /**
     * Get the IDCUser id from the table for a passed in id.
     * 
     * @param certificationId
     * @param iamUserId
     * @return
     */
    public Long getIdcUserIdForIamId(final Long certificationId, final Long iamUserId) {
        // Simply reroute the call
        return identityCertificationDao.getIdcUserIdForIamId(certificationId, iamUserId);
    }

    /**
     * @return
     */
    public String whoami() {
        return ContextManager.getOIMUser();
    }

    /**
     * Compares only whether the two values are null: two non-null values count as similar even if
     * they differ.
     */
    public boolean isStatusSimilar(Object currentStatus, Object certified) {
        if (currentStatus == null) {
            if (certified == null) {
                return true;
            }
            return false;
        } else {
            if (certified == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get the latest task identifier related with the entity
     * 
     * @param taskUid
     * @param object
     * @param enityType
     * @param certId
     * @return
     */
    protected String findLatestTaskUid(String taskUid, AbstractDomainObject object, EntityType enityType, Long certId) {
        // A caller-supplied uid always wins. Without one, a delegated item takes its delegated
        // task, and anything else takes its last reviewer's task, which may itself be null.
        Integer currentStatus = object.getLastAction();
        if (taskUid == null) {
            if (currentStatus != null && currentStatus.equals(LINE_ITEM_DELEGATED)) {
                taskUid = certificationTaskManager.findDelegatedTaskUid(object.getEntityId(), enityType, certId);
            } else {
                taskUid = object.getLastReviewerTaskUid();
            }
        }
        return taskUid;
    }

    protected CertificationEntity createEntityFromAction(CertificationTaskAction a) {
        CertificationEntity ce = new CertificationEntity();
        ce.setEntityId(a.getEntityId());
        ce.setEntityType(a.getEntityType());
        ce.setLastAction(a.getAction());
        ce.setLastReviewerId(a.getReviewerId());
        ce.setLastReviewerTaskUid(a.getTaskUid());
        return ce;
    }

    protected List<IDCAccountAttribute> getCertifiableAttributes(List<IDCAccountAttribute> attributes) {
        List<IDCAccountAttribute> certifiableAttributes = new ArrayList<IDCAccountAttribute>();
        if (attributes != null && !attributes.isEmpty()) {
            for (IDCAccountAttribute aa : attributes) {
                if (aa.isCertifiable()) {
                    certifiableAttributes.add(aa);
                } else {
                    logger.fine(" attribute value :" + aa.getAttributeValue() + " is not certifiable");
                }
            }
        }
        return certifiableAttributes;
    }

    protected boolean hasStatusChanged(Integer currentStatus, Integer certified) {
        boolean result = false;
        // Identity comparison is only a shortcut for the same reference or both null. Equal boxed
        // values outside the Integer cache fall through to equals() below.
        if (currentStatus == certified) // short-circuit check
        {
            return false;
        } else if (currentStatus == null && certified != null) {
            result = true;
        } else if (currentStatus != null && certified == null) {
            result = true;
        } else {
            result = (!currentStatus.equals(certified));
        }
        return result;
    }

    protected Integer getCertificationState(Long certificationId) {
        IdentityCertification idc = identityCertificationDao.read(certificationId);
        return idc == null ? null : idc.getCertificationState();
    }

    /**
     * Builds a new set holding only the current attributes that have changed or been carried over.
     * Matched attributes are mutated in place, so their value lists are replaced on the current
     * objects. For example, if current values are [a, b] and previous values are [a], then with
     * the flag off only [b] is kept; with the flag on, both are kept.
     */
    protected IDCAttributes getIncrementalIDCAttributes(IDCAttributes currentAttributes, IDCAttributes previousAttributes, boolean incrementalWithPreviousStatus) {
        IDCAttributes attributes = new IDCAttributes();

        if (currentAttributes != null) {
            for (String attributeName : currentAttributes.getNames()) { // for each current attribute

                IDCAttribute attribute = currentAttributes.get(attributeName);
                IDCAttribute _attribute = null;
                if (previousAttributes != null) {
                    _attribute = previousAttributes.get(attributeName);
                }
                List<IDCAttributeValue> attributeValues = getIncrementalIDCAttributeValues(attribute, _attribute, incrementalWithPreviousStatus);
                // A null value list means nothing changed and nothing was carried over, so the
                // attribute is dropped entirely.
                if (attributeValues != null) {
                    // add only the values that changed
                    attribute.setIDCAttributeValues(attributeValues);
                    attributes.add(attribute);
                }
            }
        }

        return attributes;
    }

    /**
     * Returns null rather than an empty list when no value qualifies. Values are compared after
     * trimming and ignoring case, so " Admin" matches "admin".
     */
    private List<IDCAttributeValue> getIncrementalIDCAttributeValues(IDCAttribute currentAttribute, IDCAttribute previousAttribute,
            boolean incrementalWithPreviousStatus) {
        List<IDCAttributeValue> attributeValues = null;

        // get the account attributes
        if (currentAttribute != null) {
            if (currentAttribute.getIDCAttributeValues() != null) {
                logger.log(Level.FINE, "-----> current attribute " + currentAttribute.getName() + " values: " + currentAttribute.getIDCAttributeValues());
                if (previousAttribute != null) {
                    if (previousAttribute.getIDCAttributeValues() != null) {
                        logger.log(Level.FINE,
                                "-----> previous attribute " + currentAttribute.getName() + " values: " + previousAttribute.getIDCAttributeValues());
                    }
                }
                
                // for each attribute value
                for (IDCAttributeValue av : currentAttribute.getIDCAttributeValues()) {
                    boolean found = false;
                    if (av != null) {
                        String value = av.getValue();
                        logger.log(Level.FINE, "---> checking if attribute name '" + currentAttribute.getName() + "' value [" + value
                                + "] has changed since last full certification");
                        // Need to identify if 'compare' with previousAttribute passed returns an equal value or a non-equal value
                        if (!StringUtils.isEmpty(value)) { // neither null nor empty
                            value = value.trim();
                        }
                        // With no previous values, every current value counts as changed.
                        if (previousAttribute != null && previousAttribute.getIDCAttributeValues() != null) {
                            for (/* for each previous attribute value (to identify a match if existing */IDCAttributeValue _av : previousAttribute
                                    .getIDCAttributeValues()) {
                                String anotherValue = _av.getValue();
                                if (!StringUtils.isEmpty(anotherValue)) { // neither null nor empty
                                    anotherValue = anotherValue.trim();
                                }
                                logger.log(Level.FINE, "----> comparing with last (cumulative) attribute value [" + anotherValue + "]");
                                found = StringUtils.equalsIgnoreCase(value, anotherValue);
                                if (found) { // found a previous attribute value that matches the current value
                                    // The previous value object is reused, stamped with the
                                    // current risk and decision data. Without the flag, an
                                    // unchanged value is simply left out.
                                    if (incrementalWithPreviousStatus) { // carry the previous value over only when the flag is set
                                        if (attributeValues == null) {
                                            attributeValues = new ArrayList<IDCAttributeValue>();
                                        }
                                        _av.setLastCertRisk(av.getLastCertRisk());
                                        _av.setLastCertificationDecision(av.getLastCertificationDecision());
                                        _av.setSummaryRisk(av.getSummaryRisk());
                                        attributeValues.add(_av);
                                    }
                                    break;
                                }
                            }
                        } else {
                            logger.log(Level.FINE, "----> previously account didnt' have '" + currentAttribute.getName() + "' attribute");
                        }
                        if (!found) {
                            logger.log(Level.FINE, "---> attribute '" + currentAttribute.getName() + "' value [" + value
                                    + "] has changed since last full certification");

                            if (attributeValues == null) {
                                attributeValues = new ArrayList<IDCAttributeValue>();
                            }
                            attributeValues.add(av);
                        } else {
                            logger.log(Level.FINE, "---> attribute '" + currentAttribute.getName() + "' value [" + value
                                    + "] has not changed since last full certification");
                        }
                    }
                }
            }
        }
        return attributeValues;
    }

    /**
     * Accounts missing from the previous list are always kept whole. Accounts that are present are
     * kept only when some attribute changed or was carried over. Previous accounts are matched by
     * IAM account id, and a later duplicate id overwrites an earlier one.
     */
    protected List<IDCAccount> getIncrementalIDCAccounts(List<IDCAccount> currentAccounts, List<IDCAccount> previousAccounts,
            boolean incrementalWithPreviousStatus) {
        List<IDCAccount> accounts = new ArrayList<IDCAccount>();

        Map<Long, IDCAccount> accountMap = new HashMap<Long, IDCAccount>();
        if (previousAccounts != null) {
            for (IDCAccount account : previousAccounts) { // prep a map of [account ID, account]
                if (account != null) {
                    accountMap.put(account.getIamAccountId(), account);
                }
            }
        }

        if (currentAccounts != null) { // for each current account (not just any account)
            for (IDCAccount account : currentAccounts) {
                if (account != null) {
                    IDCAccount _account = accountMap.get(account.getIamAccountId());
                    if (_account != null) {
                        IDCAttributes attributes = getIncrementalIDCAttributes(account.getIDCAttributes(), _account.getIDCAttributes(),
                                incrementalWithPreviousStatus);
                        if (attributes != null && attributes.size() > 0) {
                            account.setIDCAttributes(attributes);
                            // This carries the previous decision over so that reviewers see the
                            // earlier status on the incremental item.
                            if (incrementalWithPreviousStatus) { // carry the previous status over only when the flag is set
                                account.setCertified(_account.getCertified());
                                account.setState(_account.getState()); 
                                account.setCertificationDate(_account.getCertificationDate());
                                account.setCertificationComments(_account.getCertificationComments());
                                account.setCertifiedBy(_account.getCertifiedBy());
                                account.setStatusEndDate(_account.getStatusEndDate());
                            }
                            accounts.add(account);
                        } else {
                            logger.fine(" no attributes have been updated for account :" + account.getName() + " it wont be included in certification.");
                        }
                    } else {

                        accounts.add(account);
                    }
                }
            }
        }

        return accounts;
    }
    
    /**
     * Fetches the reconciliation request identifier for the certification requestKey
     * 
     * @param certificationRequestKey
     * @return request identifier String
     */
    protected String getRequestIdByRequestKey(Long certificationRequestKey) {
        // Simply reroute the call
        return identityCertificationDao.getRequestIdByRequestKey(certificationRequestKey);
    }
    
    /** 
     * @param roles
     * @param organizationIdsForBatch
     * @param organizationIdNameMap
     */
    public void populateOrgAndManagerInfoForRoleUsers(List<IDCRole> roles, Set<Long> organizationIdsForBatch, 
            Map<Long, String> organizationIdNameMap, Set<Long> managerIdsForBatch, Map<Long, String> managerIdUsernameMap) {
        // Users from all roles are pooled into one list so the organization and manager names are
        // fetched in a single batch.
        if (roles != null && !roles.isEmpty()) { 
            List<IDCUser> totalUsersForBatch = new ArrayList<IDCUser>();
            for (/* for each role */IDCRole role : roles) {                
                if (role.getUsers() != null) {
                    totalUsersForBatch.addAll(role.getUsers()); // we'll be pooling users across roles..
                }
            }
            if (!totalUsersForBatch.isEmpty()) {
                populateOrgAndManagerInfoForUsers(totalUsersForBatch, organizationIdsForBatch, organizationIdNameMap, 
                        managerIdsForBatch, managerIdUsernameMap);
            }
        }
    }
    
    /**
     * The caller's batch sets are trimmed and its caches filled in place, so the maps serve as
     * caches across batches. Only ids not yet cached are fetched.
     */
    public void populateOrgAndManagerInfoForUsers(List<IDCUser> users, Set<Long> organizationIdsForBatch,
            Map<Long, String> organizationIdNameMap, Set<Long> managerIdsForBatch, Map<Long, String> managerIdUsernameMap) {
        if (users != null && !users.isEmpty()) {
            // for efficiency, correct the batches to contain only the ones not already fetched
            organizationIdsForBatch.removeAll(organizationIdNameMap.keySet());
            managerIdsForBatch.removeAll(managerIdUsernameMap.keySet());
            // For each organization, fetch the name and establish a map between organizationId & organization name
            if (!organizationIdsForBatch.isEmpty()) {
                organizationIdNameMap.putAll(identityCertificationDao.getOrganizationIdToNameMap(organizationIdsForBatch));
            }
            // For each manager, fetch the name and populate a map of [managerId, managerName]
            if (!managerIdsForBatch.isEmpty()) {
                managerIdUsernameMap.putAll(identityCertificationDao.getManagerIdToNameMap(managerIdsForBatch));
            }

            for (IDCUser user : users) {
                // An organization id that cannot be resolved gives a null name, whereas an unknown
                // manager leaves the existing manager value untouched.
                user.setOrganizationName(organizationIdNameMap.get(user.getOrganizationId()));
                if (user.getManagerId() != null && managerIdUsernameMap.containsKey(user.getManagerId())) {
                    user.setManager(managerIdUsernameMap.get(user.getManagerId()));
                }
            }
        }
    }
    
	/**
	 * True only when the SRM update date is later than the user's last certification creation
	 * date. A user who was never certified yields false.
	 */
	protected boolean isUserUpdatedSRM(IDCUser newUser) {
		boolean isNeeded = false;
		if (newUser.getSrmUpdateDate() == null) {
			isNeeded = false;
		} else {
			Date lastCertDate = identityCertificationDao.getLastCertificationCreateDateForUserJDBC(newUser.getUserName());
			if (lastCertDate != null && newUser.getSrmUpdateDate().after(lastCertDate)) {
				isNeeded = true;
			}
		}
		return isNeeded;
	}

	/**
	 * A missing existing user, a missing existing update date, or an SRM update date on the new
	 * user all count as updated. Otherwise the user is updated when the update date is newer or
	 * the summary risk is newly set or differs. A risk that becomes null is not treated as a
	 * change.
	 */
	protected boolean isUserUpdated(IDCUser newUser, IDCUser existingUser) {
		boolean isUpdated = false;

		if (existingUser == null) {
			isUpdated = true;
		} else if (existingUser.getUpdateDate() != null && newUser.getSrmUpdateDate() == null) {
			if (existingUser.getUpdateDate() != null && newUser.getUpdateDate() != null && existingUser.getUpdateDate().before(newUser.getUpdateDate())) {
				isUpdated = true;
			} else if (existingUser.getSummaryRisk() == null && newUser.getSummaryRisk() != null) {
				isUpdated = true;
			} else if (existingUser.getSummaryRisk() != null && newUser.getSummaryRisk() != null && !existingUser.getSummaryRisk().equals(newUser.getSummaryRisk())) {
				isUpdated = true;
			}
		} else {
			isUpdated = true;
		}
		if (isUpdated) {
			logger.log(Level.FINE, "user:" + newUser.getUserName() + " was updated");
		}
		return isUpdated;
	}

    /**
     * Used to set identity Certification DAO
     * 
     * @param identityCertificationDao
     */
    public void setIdentityCertificationDao(IdentityCertificationDao identityCertificationDao) {
        this.identityCertificationDao = identityCertificationDao;
    }

    /**
     * Used to set sequence DAO
     * 
     * @param sequenceDao
     */
    public void setSequenceDao(SequenceDao sequenceDao) {
        this.sequenceDao = sequenceDao;
    }

    /**
     * Used to set IDCRole DAO
     * 
     * @param idcRoleDao
     */
    public void setIdcRoleDao(IdcRoleDao idcRoleDao) {
        this.idcRoleDao = idcRoleDao;
    }

    /**
     * Used to set IDCPolicy DAO
     * 
     * @param idcPolicyDao
     */
    public void setIdcPolicyDao(IdcPolicyDao idcPolicyDao) {
        this.idcPolicyDao = idcPolicyDao;
    }

    /**
     * Used to set user Service
     * 
     * @param userService
     */
    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    /**
     * Used to set certification task Dao
     * 
     * @param certificationTaskDao
     */
    public void setCertificationTaskDao(CertificationTaskDao certificationTaskDao) {
        this.certificationTaskDao = certificationTaskDao;
    }

    /**
     * Get certification task Dao
     * 
     * @return certification TaskDao
     */
    public CertificationTaskDao getCertificationTaskDao() {
        return certificationTaskDao;
    }

    /**
     * Used to set UDF Dao
     * 
     * @param udfDao
     */
    public void setUdfUserDao(UDFUserDao udfDao) {
        this.udfUserDao = udfDao;
    }

    /**
     * Use to get udf user dao
     * 
     * @return udf dao
     */
    public UDFUserDao getUdfUserDao() {
        return udfUserDao;
    }

    /**
     * Used to set IDC Catalog UDF Dao
     * 
     * @param idcCatalogUDFDao
     */
    public void setIdcCatalogUDFDao(IDCCatalogUDFDao idcCatalogUDFDao) {
        this.idcCatalogUDFDao = idcCatalogUDFDao;
    }

    /**
     * Get idc catalog udf dao
     * 
     * @return idc CatalogUDFDao
     */
    public IDCCatalogUDFDao getIdcCatalogUDFDao() {
        return this.idcCatalogUDFDao;
    }

    /**
     * Used to set action history helper
     * 
     * @param actionHistoryHelper
     */
    public void setActionHistoryHelper(ActionHistoryHelper actionHistoryHelper) {
        this.actionHistoryHelper = actionHistoryHelper;
    }

    /**
     * Get action history helper
     * 
     * @return action history helper
     */
    public ActionHistoryHelper getActionHistoryHelper() {
        return actionHistoryHelper;
    }

    /**
     * Used to set certification task manager
     * 
     * @param certificationTaskManager
     */
    public void setCertificationTaskManager(CertificationTaskManager certificationTaskManager) {
        this.certificationTaskManager = certificationTaskManager;
    }
    
    /**
     * Used to set action history manager
     * 
     * @param actionHistoryManager
     */
    public void setActionHistoryManager(ActionHistoryManager actionHistoryManager) {
        this.actionHistoryManager = actionHistoryManager;
    }
    
    /**
     * Get action history manager
     * 
     * @return action history manager
     */
    public ActionHistoryManager getActionHistoryManager() {
        return actionHistoryManager;
    }

    /**
     * Used to set meta data definition manager bean
     * 
     * @param metaDataDefinitionManager
     */
    public void setMetaDataDefinitionManager(MetaDataDefinitionManager metaDataDefinitionManager) {
        this.metaDataDefinitionManager = metaDataDefinitionManager;
    }

    /**
     * Get the metadata definition manager, looking it up from the platform if not set.
     * 
     * @return the metadata definition manager
     */
    public MetaDataDefinitionManager getMetaDataDefinitionManager() {
        // Falls back to a platform lookup when nothing was injected, and caches the result for
        // later calls.
        if (metaDataDefinitionManager == null) {
            metaDataDefinitionManager = Platform.getService(MetaDataDefinitionManager.class);
        }
        return metaDataDefinitionManager;
    }

    /**
     * Used to set config manager bean
     * 
     * @param configManager
     */
    public void setConfigManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * Get the config manager, looking it up from the platform if not set.
     * 
     * @return the config manager
     */
    public ConfigManager getConfigManager() {
        // Falls back to a platform lookup when nothing was injected, and caches the result for
        // later calls.
        if (configManager == null) {
            configManager = Platform.getService(ConfigManager.class);
        }
        
        return configManager;
    }
    
    /**
     * Used to set certification task services
     * 
     * @param certTaskService
     */
    public void setCertificationTaskService(CertificationTaskService certTaskService) {
        this.certificationTaskService = certTaskService;
    }
    
    
}
