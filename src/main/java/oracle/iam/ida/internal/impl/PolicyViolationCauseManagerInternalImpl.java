/*
 * Stores, fetches and searches PolicyViolationCause entities through EntityTypeManagerHelper. It
 * also checks bulk remediator actions before passing them to the policy violation manager. Before
 * storing, create and both modify paths that reach the store call prepareEntityStore, which turns
 * the typed cause details, status and action into string attributes and drops foreign attributes.
 * getDetails and search call prepareEntityFetch, which reverses that conversion and can also look
 * up an entitlement display name in the catalog. verifyReturnAttributes normalises the
 * return-attribute sets, and the two collaborating services are looked up from Platform on first
 * use and cached in fields.
 */
package oracle.iam.ida.internal.impl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.certification.vo.util.jaxb.JAXBProcessor;
import oracle.iam.ida.exception.IDAEngineException;
import oracle.iam.ida.exception.InvalidArgumentException;
import oracle.iam.ida.exception.InvalidRiskAcceptedExpirationDateException;
import oracle.iam.ida.exception.RemediationException;
import oracle.iam.ida.internal.api.IDAConfigurationManagerInternal;
import oracle.iam.ida.internal.api.PolicyViolationCauseManagerInternal;
import oracle.iam.ida.internal.api.PolicyViolationManagerInternal;
import oracle.iam.ida.vo.PolicyViolationCause;
import oracle.iam.ida.vo.PolicyViolationCauseDetails;
import oracle.iam.ida.vo.PolicyViolationCauseManagerResult;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntityAlreadyExistsException;
import oracle.iam.platform.entitymgr.exception.EntityCreateException;
import oracle.iam.platform.entitymgr.exception.EntityLockedException;
import oracle.iam.platform.entitymgr.exception.EntityModifyException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.BulkResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.utils.Base64;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.policyengine.vo.Condition;

/**
 * This class implements the operation to manage the PolicyViolationCause entity and commits the necessary changes.
 */
public final class PolicyViolationCauseManagerInternalImpl
    implements PolicyViolationCauseManagerInternal {


    // local constant(s)
    private static final String CLASSNAME = PolicyViolationCauseManagerInternalImpl.class.getName();

    /** Metadata constant for Risk expiration date */
    private static final String RISK_EXPIRY_DATE = "riskExpiryDate";
    
    /** Metadata constant for policyViolationCauseIds */
    private static final String POLICY_VIOLATION_CAUSE_IDS = "policyViolationCauseIds";


    // lazily resolved services

	private PolicyViolationManagerInternal policyViolationManagerInternal;


////////////////////////////////////////////////////////////////////////////////
// subcomponent accessor methods
////////////////////////////////////////////////////////////////////////////////

    private PolicyViolationManagerInternal getPolicyViolationManagerInternal() {
        // Resolved from Platform on the first call and kept in the field, so later calls reuse the
        // same service instance.
        if (null == this.policyViolationManagerInternal) {
            this.policyViolationManagerInternal = Platform.getService(PolicyViolationManagerInternal.class);
        }
        return this.policyViolationManagerInternal;
    }

	/**
	 * Cached configuration service, read only through the getter below; it supplies the
	 * risk-acceptance day limit used by submitRemediatorActions.
	 */
	private IDAConfigurationManagerInternal idaConfigurationManagerInternal;
	private IDAConfigurationManagerInternal getIdaConfigurationManagerInternal() {
        if (null == this.idaConfigurationManagerInternal) {
            this.idaConfigurationManagerInternal = Platform.getService(IDAConfigurationManagerInternal.class);
        }
        return this.idaConfigurationManagerInternal;
    }

////////////////////////////////////////////////////////////////////////////////
// interface oracle.iam.ida.internal.api.PolicyViolationCauseManagerInternal
////////////////////////////////////////////////////////////////////////////////

	@Override
	public PolicyViolationCauseManagerResult create(PolicyViolationCause entity)
    throws EntityAlreadyExistsException, ValidationFailedException, EntityCreateException {
        final String METHODNAME = "create";
	    IDAUtil.logger.entering(CLASSNAME, METHODNAME);
	    // a new PolicyViolationCause always starts as active
	    entity.setStatus(PolicyViolationCause.Status.ACTIVE);
	    entity.setAction(PolicyViolationCause.Action.ACTIVATE);
	    // Runs after status and action are set, so both are stored as their resource bundle keys;
	    // it also serialises the cause and strips foreign attributes, and any IDAEngineException
	    // it throws stops creation before the store is touched.
	    prepareEntityStore(entity);
		// save the PolicyViolationCause entity in the database
        try {
            // The admin context covers only the createEntity call; popContext in the finally block
            // keeps the context stack balanced even when creation throws.
            ContextManager.pushContext(null, ContextManager.ContextTypes.ADMIN, null);//Run as ADMIN while EntityTypeManagerHelper creates the entity
            entity = (PolicyViolationCause) EntityTypeManagerHelper.createEntity(entity);
        }
        finally {
            ContextManager.popContext();
        }
		// convert
		PolicyViolationCauseManagerResult result = new PolicyViolationCauseManagerResult(
		    entity.getEntityId(),
		    "COMPLETED"
		);
	    IDAUtil.logger.exiting(CLASSNAME, METHODNAME, result.toLogString(IDAUtil.logger.isLoggable(Level.FINER)));
		return (result);
	}

	@Override
	public PolicyViolationCauseManagerResult modify(PolicyViolationCause entity)
	throws NoSuchEntityException, AccessDeniedException, ValidationFailedException, EntitySearchException, EntityModifyException, EntityLockedException {
		// Unlike create, this runs in the caller's context and keeps whatever status and action
		// the caller set; preparation must still come first so the stored attributes match the
		// typed fields.
		prepareEntityStore(entity);
		// modify the PolicyViolationCause entity in the database
		entity = (PolicyViolationCause) EntityTypeManagerHelper.modifyEntity(entity);
		// convert
		PolicyViolationCauseManagerResult result = new PolicyViolationCauseManagerResult(
		    entity.getEntityId(),
		    "COMPLETED"
		);
		return (result);
	}

	@Override
	public BulkResult modify(String entityType, Set<PolicyViolationCause> entities)
			throws NoSuchEntityException, AccessDeniedException,
			ValidationFailedException, EntitySearchException,
			EntityModifyException, EntityLockedException {
		// Every entity is prepared before the single bulk call; if one fails to serialise, the
		// exception ends the loop and nothing is sent to the store.
		for (PolicyViolationCause entity : entities) {
			prepareEntityStore(entity);
		}
		// The prepared set goes out as one bulk modification, and the helper's BulkResult is
		// returned as it is.
		return EntityTypeManagerHelper.modifyBulkEntities(entityType, entities);
	}

	@Override
	public PolicyViolationCauseManagerResult modify(Set<String> entityIds, PolicyViolationCause entity) {
		return (null);
	}


	@Override
	public PolicyViolationCauseManagerResult delete(String entityId) {
		return (null);
	}


	@Override
	public PolicyViolationCauseManagerResult delete(String entityId, boolean forceUnlink) {
		return (null);
	}


	@Override
	public PolicyViolationCauseManagerResult delete(Set<String> entityIds, boolean forceUnlink) {
		return (null);
	}

	@Override
	public PolicyViolationCause getDetails(String entityId, Set<String> retAttrs)
			throws NoSuchEntityException, ValidationFailedException, EntitySearchException, AccessDeniedException {
	    final String METHODNAME = "getDetails";
        IDAUtil.logger.entering(CLASSNAME, METHODNAME, entityId);
		// A null or empty set is replaced by a set holding only the includeForeignAttributes
		// switch.
		retAttrs = verifyReturnAttributes(retAttrs);
		PolicyViolationCause entity = (PolicyViolationCause) EntityTypeManagerHelper.getEntity("PolicyViolationCause", entityId, retAttrs);
		// Converts the stored keys back to enums and inflates the cause, without the catalog
		// lookup for display names.
		prepareEntityFetch(entity);
        IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
		return (entity);
	}

	@Override
	public PolicyViolationCauseManagerResult lock(String entityId) {
		return (null);
	}


	@Override
	public PolicyViolationCauseManagerResult unlock(String entityId) {
		return (null);
	}

	@SuppressWarnings("unchecked")
    @Override
    public List<PolicyViolationCause> search(SearchCriteria sc, Set<String> retAttrs, Map<String, Object> config)
	throws EntitySearchException, NoSuchEntityException, ValidationFailedException {
	    final String METHODNAME = "search";
	    IDAUtil.logger.entering(CLASSNAME, METHODNAME);
	    Boolean loadCatalogDetails = false;
	    /*
	     *  Special handling for returnAttribute 'displayName' - it is resolved
	     *  dynamically from the catalog instead of being read from the store
	     */
	    if (retAttrs != null ) {
	        // The caller's set is changed here: displayName is removed before the store query
	        // because it is not read from the store. If it was the only entry, the set is now
	        // empty and verifyReturnAttributes swaps in the all-attributes request.
	        loadCatalogDetails = retAttrs.contains("displayName");
	        if (loadCatalogDetails)
	            retAttrs.remove("displayName");
         }
	    retAttrs = verifyReturnAttributes(retAttrs);
        List<PolicyViolationCause> pvs = EntityTypeManagerHelper.getEntities("PolicyViolationCause", sc, retAttrs, config);
        for (PolicyViolationCause pv : pvs) {
            // Each result is converted in place; the catalog lookup runs only when displayName was
            // requested.
            prepareEntityFetch(pv, loadCatalogDetails);
        }
	    IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
        return pvs;
	}

	/**
     * This method is used for submitting bulk remediator actions on policy violation causes.
     * 
     * @param pvcIds The ids of the PolicyViolationCause entity that is to be remediated
     * @param action The remediator action to submit
     * @param comment The comment stored with the action
     * @param riskAcceptedExpirationDate The risk acceptance expiry, required for ACCEPT_RISK
     */
    @Override
    public void submitRemediatorActions(List<String> pvcIds, PolicyViolationCause.Action action, String comment, Date riskAcceptedExpirationDate)
            throws EntitySearchException, NoSuchEntityException, ValidationFailedException, EntityAlreadyExistsException, EntityLockedException, EntityCreateException, AccessDeniedException, EntityModifyException, RemediationException, InvalidRiskAcceptedExpirationDateException {
        final String METHODNAME = "submitRemediatorActions";
        IDAUtil.logger.entering(CLASSNAME, METHODNAME);
        // A null or empty id list is rejected with IAM-8110004, naming the policyViolationCauseIds
        // argument.
        if(null == pvcIds || pvcIds.size() == 0) {
            String[] errData = new String[]{POLICY_VIOLATION_CAUSE_IDS};
            InvalidArgumentException iae = new InvalidArgumentException("IAM-8110004", errData);
            IDAUtil.logger.throwing(CLASSNAME, METHODNAME, iae);
            throw iae;
        }
        String policyViolationId = "";
        SearchCriteria searchCriteria = new SearchCriteria(PolicyViolationCause.Attribute.ENTITY_ID.attributeName, pvcIds, SearchCriteria.Operator.IN);
        // With null return attributes, search fetches all attributes; ids with no stored cause are
        // simply missing from the result, while the full pvcIds list is still the one passed on
        // below.
        List<PolicyViolationCause> policyViolationCauses = search(searchCriteria, null, null);
        // If nothing is found, policyViolationId stays the empty string, the loop below does not
        // run, and that empty id is what gets forwarded.
        if(policyViolationCauses.size() > 0)
            policyViolationId = policyViolationCauses.get(0).getPolicyViolationId();
        // all causes must belong to the same policy violation
        for(PolicyViolationCause pvc : policyViolationCauses) {
            // Each cause must carry the first cause's violation id, compared ignoring case; a
            // cause with a null id also fails, and IAM-8110002 reports the first cause's id.
            if(pvc.getPolicyViolationId() == null || !pvc.getPolicyViolationId().equalsIgnoreCase(policyViolationId)) {
                String[] errData = new String[]{policyViolationId};
                InvalidArgumentException iae = new InvalidArgumentException("IAM-8110002", errData);
                IDAUtil.logger.throwing(CLASSNAME, METHODNAME, iae);
                throw iae;
            }
        }
        // Only ACCEPT_RISK requires and checks a date; for other actions a supplied date goes
        // unchecked but is still added to attrs below.
        if(PolicyViolationCause.Action.ACCEPT_RISK.equals(action)) {
            if(null == riskAcceptedExpirationDate) {
                String[] errData = new String[]{PolicyViolationCause.Attribute.RISK_ACCEPTED_EXPIRATION.attributeName, PolicyViolationCause.Action.ACCEPT_RISK.name()};
                InvalidArgumentException iae = new InvalidArgumentException("IAM-8110003", errData);
                IDAUtil.logger.throwing(CLASSNAME, METHODNAME, iae);
                throw iae;
            }
            Calendar expirationDate = Calendar.getInstance();
            expirationDate.setTime(riskAcceptedExpirationDate);
            // today holds the current instant, not midnight, so a date earlier on the same day
            // counts as before today and is rejected.
            Calendar today = Calendar.getInstance();
            // The day limit is read from the IDA configuration service on every call.
            int boundInDays = getIdaConfigurationManagerInternal().getRiskAcceptedExpirationLimitInDays();
            Calendar limit = Calendar.getInstance();
            // The limit is now plus the configured number of days: with a limit of 90, a date 91
            // days ahead is rejected and one 89 days ahead is accepted.
            limit.add(Calendar.DAY_OF_YEAR, boundInDays);
            if(expirationDate.before(today) || expirationDate.after(limit)) {
                InvalidRiskAcceptedExpirationDateException ex = new InvalidRiskAcceptedExpirationDateException(riskAcceptedExpirationDate, limit.getTime());
                IDAUtil.logger.throwing(CLASSNAME, METHODNAME, ex);
                throw ex;
            }
        }
        // The comment is always put, even when null; the expiry date goes under the riskExpiryDate
        // key only when one is given.
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put(PolicyViolationCause.Attribute.COMMENT.attributeName, comment);
        if(null != riskAcceptedExpirationDate)
            attrs.put(RISK_EXPIRY_DATE, riskAcceptedExpirationDate);
        // The violation manager receives the violation id found above together with the caller's
        // original id list.
        getPolicyViolationManagerInternal().submitRemediatorActions(policyViolationId, pvcIds, action, attrs);
        IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
    }


////////////////////////////////////////////////////////////////////////////////
// utility and helper methods
////////////////////////////////////////////////////////////////////////////////

    /**
     * This method prepares the entity attributes before storing them into the database
     * @param entity The PolicyViolationCause entity whose attributes to prepare for storing
     * @throws IDAEngineException On engine failure to prepare the entity
     */
    private void prepareEntityStore(PolicyViolationCause entity)
    throws IDAEngineException {
        final String METHODNAME = "prepareEntityStore";
        try {
            // The typed cause details are serialised to a string with JAXB and written to the
            // cause attribute; any failure is logged and rethrown as an IDAEngineException.
            String serializedCauseDetails = JAXBProcessor.getString(entity.getCause());
            entity.setAttribute(PolicyViolationCause.Attribute.CAUSE.attributeName, serializedCauseDetails);
        } catch (Exception e) {
            IDAEngineException ie = IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ie;
        }
        // Status and action are stored as their resource bundle keys; a null value leaves the
        // existing attribute untouched.
        PolicyViolationCause.Status status = entity.getStatus();
        if (null != status)
            entity.setAttribute(PolicyViolationCause.Attribute.STATUS.attributeName, status.resourceBundleKey);
        PolicyViolationCause.Action action = entity.getAction();
        if (null != action)
            entity.setAttribute(PolicyViolationCause.Attribute.ACTION.attributeName, action.resourceBundleKey);
        // foreign attributes are not stored
        for(PolicyViolationCause.ForeignAttribute fa : PolicyViolationCause.ForeignAttribute.values()) {
            // Each ForeignAttribute name is removed from the attribute map so it is not written
            // with the entity.
            entity.getAttributes().remove(fa.attributeName);
        }
    }

    /**
     * This method prepares a fetched PolicyViolationCause before the caller actually consumes the entity
     * 
     * @param entity The PolicyViolationCause entity to convert for convenience
     * @throws IDAEngineException On engine failure to prepare the entity
     */
    private void prepareEntityFetch(PolicyViolationCause entity)
            throws IDAEngineException {
        // Delegates with the catalog display-name lookup turned off.
        prepareEntityFetch(entity, false);
    }
    
    private void prepareEntityFetch(PolicyViolationCause entity, boolean loadCatalogDetails)
    throws IDAEngineException {
        // Reverses prepareEntityStore by mapping the stored resource bundle keys back to the
        // Status and Action enums; a missing key leaves the typed field untouched.
        String statusKey = (String) entity.getAttribute(PolicyViolationCause.Attribute.STATUS.attributeName);
        if (null != statusKey)
            entity.setStatus(PolicyViolationCause.Status.resourceBundleKeyToInstance(statusKey));
        String action = (String) entity.getAttribute(PolicyViolationCause.Attribute.ACTION.attributeName);
        if (null != action)
            entity.setAction(PolicyViolationCause.Action.resourceBundleKeyToInstance(action));
        String causeDetailsBlobString = (String)entity.getAttribute(PolicyViolationCause.Attribute.CAUSE.attributeName);
        if(null!= causeDetailsBlobString){
            // The stored cause string is inflated back into PolicyViolationCauseDetails, and the
            // raw attribute is then removed so only the typed cause remains.
            PolicyViolationCauseDetails causeDetails = (PolicyViolationCauseDetails) IDAUtil.inflateXMLClob(causeDetailsBlobString);
            entity.setCause(causeDetails);
            entity.getAttributes().remove(PolicyViolationCause.Attribute.CAUSE.attributeName);
            //Resolve Attribute display name
            if(loadCatalogDetails && causeDetails.getType() == PolicyViolationCauseDetails.CauseType.Attribute) {
                String entitlementKey = null;
                for(String contextEntry: causeDetails.getContext()) {
                    if(contextEntry.startsWith("entKey")) {
                        int startPoint = contextEntry.indexOf("=");
                        // The key starts two characters past the first '='; for the entry "entKey=
                        // 42", indexOf gives 6 and substring(8) yields "42".
                        entitlementKey = contextEntry.substring(startPoint+2);
                    }
                    // Stops at the first entry that starts with entKey, so later entries cannot
                    // replace the key.
                    if(entitlementKey !=null)
                        break;
                }
                if(entitlementKey != null) {
                    // The entitlement catalog item is read through ElevatedPrivilegeUtil; a null
                    // result leaves the display name unset.
                    Catalog entitlementCatalog = ElevatedPrivilegeUtil.catServiceCatalogItemDetails(null, entitlementKey, OIMType.Entitlement);
                    if(entitlementCatalog != null) {
                        causeDetails.setAttributeDisplayName(entitlementCatalog.getEntityDisplayName());
                    }
                }
            }
        }
        // A foreign rule condition arrives as a string and is replaced by the decoded Condition.
        // If decoding fails, the error is logged at FINE, the string value stays in place and the
        // fetch still succeeds.
        if(entity.getAttribute(PolicyViolationCause.ForeignAttribute.RULE_CONDITION.attributeName) != null) {
            try {
                Condition condition = deserializeCondition((String) entity.getAttribute(PolicyViolationCause.ForeignAttribute.RULE_CONDITION.attributeName));
                entity.setAttribute(PolicyViolationCause.ForeignAttribute.RULE_CONDITION.attributeName, condition);
            } catch (Exception e) {
                IDAUtil.logger.log(Level.FINE, "Failed to de-serialize the rule condition while fetching cause with id:"+ entity.getEntityId(), e);
            }
        }
    }
    
    private Condition deserializeCondition(String searchRuleStr) throws ClassNotFoundException, IOException {
        SearchRule condition = null;
        // The string is Base64-decoded and read back with Java object serialization; the object is
        // cast to SearchRule and then to Condition, and a failed cast surfaces as a
        // ClassCastException that the caller's handler catches.
        byte[] baosByte = Base64.decode(searchRuleStr);
        ObjectInputStream objectIn = new ObjectInputStream(new ByteArrayInputStream(baosByte));
        Object obj = objectIn.readObject();
        condition = (SearchRule) obj;
        return (Condition) condition;
    }

    /**
     * This method returns the attribute set that requests all attributes, with the
     * 'includeForeignAttributes' switch turned on
     */
    private Set<String> prepareAllReturnAttributesForPVC() {
        // A new set is built on each call, so a caller that changes it does not affect later
        // requests.
        Set<String> returnAttributes = new HashSet<String>();
        returnAttributes.add("includeForeignAttributes");
        return returnAttributes;
    }

    
    /**
     * This method returns the given return attributes, or the full set when none are given.
     */
    private Set<String> verifyReturnAttributes(Set<String> returnAttributes) {
        /*
         * If no attributes are to be returned or all attributes are to be returned,
         * then just pay attention to 'includeForeignAttributes'
         */
        if (returnAttributes == null || returnAttributes.isEmpty()) {
            // Only null or empty input is replaced; a non-empty set is returned as the same
            // object, unchanged.
            returnAttributes = prepareAllReturnAttributesForPVC();
        }
        return returnAttributes;
    }
}
