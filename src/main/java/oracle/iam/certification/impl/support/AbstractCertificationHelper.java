/*
 * Builds and records identity certifications for concrete helper subclasses, using collaborators
 * that the setters at the end inject and that the methods call without null checks. initialize
 * assembles an unsaved certification for a fresh generate and appends the certifier to its name.
 * initializeNewCertForReassign strips that bracketed suffix and copies settings from an existing
 * certification for a new reviewer. The insert methods write action history keyed by the
 * certification's id, so they belong after it has one. getIDCEndpoints turns catalog data into
 * endpoints, and findAppInstancesToSnapshot compares their update dates with stored copies to pick
 * those needing a snapshot.
 */
package oracle.iam.certification.impl.support;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.MetaData;
import oracle.iam.certification.dao.CertificationStatsDao;
import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.impl.ActionHistoryHelper;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.IDCCatalogUtil;
import oracle.iam.certification.manager.ActionHistoryManager;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.soa.CertificationTaskService;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.TotalPhases;
import oracle.iam.oimcommon.api.AccountService;
import oracle.iam.oimcommon.api.ApplicationInstanceService;
import oracle.iam.oimcommon.api.OrganizationService;
import oracle.iam.oimcommon.api.PolicyService;
import oracle.iam.oimcommon.api.RoleService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.Organization;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.base.AbstractEntity;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.platform.utils.vo.OIMType;

public abstract class AbstractCertificationHelper {
	
	protected Logger logger = SuperLogger.getLogger();	

	protected IDCManager idcManager;
	protected ActionHistoryManager actionHistoryManager;
    protected CertificationTaskManager certificationTaskManager;
	protected OrganizationService organizationService;
	protected AccountService accountService;
    protected UserService userService;
    protected RoleService roleService;
    protected ApplicationInstanceService applicationInstanceService;
    protected CertificationTaskService certificationTaskService;
    protected CertificationUtil idcUtil;
    protected ActionHistoryHelper actionHistoryHelper;
    protected PolicyService policyService;
    protected IDCCatalogUtil idcCatalogUtil;
    protected CertificationStatsDao certStatsDao;
    
    /**
     * Default batch sizes, changeable through the setters below; none is range-checked.
     * threadBatchSize has no accessor in this class.
     */
    protected int threadBatchSize          = 5;
    protected int usersBatchSize           = 25;
    protected int accountsBatchSize        = 500;
    protected int rolesBatchSize           = 500;
    protected int policiesBatchSize        = 500;
    protected int resourcesBatchSize       = 50;
    protected int attributeValuesBatchSize = 50;
    protected int appInstUsersBatchSize    = 100;

    /**
     * Returns null, not an empty list, for a non-incremental certification, so callers must check
     * for null. An incremental one loads earlier certifications with the same certifier, business
     * unit and type since its incremental base date.
     */
    protected List<IdentityCertification> getPreviousCertifications(IdentityCertification idc) {
		
		List<IdentityCertification> previousCertifications = null;
		if (idc.isIncremental()) {
			logger.log(Level.FINE, "--> incremental certification, loading all previous certifications since last full certification");
			previousCertifications = 
			idcManager.getPreviousCertifications(idc.getCertifier().getId(), idc.getBusinessUnitId(), idc.getType(), idc.getIncrementalBaseDate());
		}
		return previousCertifications;
	}	
	
	/**
	 * Throws for the first existing certification of the same type, certifier and business unit
	 * whose state is not complete. No check runs when the unit id is null or not positive, and in
	 * that case the configuration is never read. The check is also skipped when the configuration
	 * allows several open certifications per unit.
	 */
	protected void checkMultipleOpenCertifications(int type, Long certifierId,
			Long businessUnitId, IDCConfiguration configuration)
			throws AlreadyExistsException {
		// check for existing multiple open certifications for same BU and HR
		if (businessUnitId != null && businessUnitId > 0
				&& !configuration.isAllowMultipleOpenPerBu()) {
			List<IdentityCertification> existingCertifications = idcManager
					.getCertifications(type, certifierId, businessUnitId);
			for (IdentityCertification idc : existingCertifications) {
				if (!idc.getState().equals(
						CertificationConstants.STATE_COMPLETE)) {
					throw new AlreadyExistsException("IAM-8010015", new String[] {
							idc.getName(), String.valueOf(type),
							String.valueOf(certifierId),
							String.valueOf(businessUnitId) });
				}
			}
		}
	}
	/**
	 * Builds an unsaved certification for a reassignment, leaving its id unset. It always marks
	 * the copy incremental and restarts it at phase one. Period, end date, business unit, type,
	 * configuration, incremental base date and flag, and total phases come from the original.
	 */
	protected IdentityCertification initializeNewCertForReassign(
			IdentityCertification origCert, User originalReviewer,
			User newReviewer) {
		IdentityCertification newCert = new IdentityCertification();

		// name
		int bracketIndex = origCert.getName().indexOf('[');
		// Cuts the name at its first '[' to drop the reviewer suffix that initialize adds. For
		// example, "Q1 Review [ R1 ] " has '[' at index 10, giving base "Q1 Review " with its
		// trailing space; a name without '[' is kept whole.
		String baseCertName = bracketIndex < 0 ? origCert.getName() : origCert
				.getName().substring(0, bracketIndex);
		// l10n
		String newCertName = CertificationUtil.getLocalizedStringByUser(
				newReviewer,
				"IAM-8010000",
				new String[] { baseCertName, originalReviewer.getDisplayName(),
						newReviewer.getDisplayName() });
		// The name is localized for the new reviewer and formatted with the base name and both
		// reviewers' display names.
		newCert.setName(newCertName);

		// certifier
		newCert.setCertifier(newReviewer);

		// create user
		String createUser = idcManager.whoami();
		// A missing current user, or "quartz" in any letter case, is recorded as "SYSTEM".
		if (createUser == null || createUser.equalsIgnoreCase("quartz")) {
			// no oim username, use "SYSTEM"
			createUser = "SYSTEM";
		}
		newCert.setCreateUser(createUser);

		// create date
		newCert.setCreateDate(new Date());

		// state
		newCert.setCertificationState(CertificationConstants.STATE_PHASE_1);

		// period
		newCert.setPeriod(origCert.getPeriod());

		// end date
		newCert.setEndDate(origCert.getEndDate());

		// organization ID
		newCert.setBusinessUnitId(origCert.getBusinessUnitId());
		// type
		newCert.setType(origCert.getType());
		// incremental
		newCert.setIncremental(true);

		// configuration
		newCert.setConfiguration(origCert.getConfiguration());
		newCert.setIncrementalBaseDate(origCert.getIncrementalBaseDate());
		newCert.setIncrementalWithPreviousStatus(origCert
				.isIncrementalWithPreviousStatus());
		newCert.setTotalPhases(origCert.getTotalPhases());
		return newCert;
	}
	
	/**
	 * Builds an unsaved certification for a new generate. configuration must be non-null because
	 * its phase flags are read unconditionally; a null organizationId skips the organization
	 * lookup.
	 */
	protected IdentityCertification initialize(String certificationName,  
			int certificationType, 
			AbstractEntity certifier, 
			boolean incremental,
			Date incrementalBaseDate, 
			boolean incrementalWithPreviousStatus, 
			Long organizationId,
			Date certificationPeriod, 
			Date certificationEndDate,
			IDCConfiguration configuration,
            String certificationCreator) {
		
		logger.log(Level.FINE, "==> Start initializing certification: " + certificationName);
		
		
		IdentityCertification idc = new IdentityCertification();
		
		if (certifier != null) {
			// Appends the certifier's display name in brackets, so "Quarterly" with certifier
			// "Sales" becomes "Quarterly [ Sales ] ", trailing space included. A null certifier
			// leaves the name unchanged.
			certificationName += 
				" [ " + 
			    CertificationUtil.getCertifierDisplayName(certifier) +
			    " ] ";
		}
		
		idc.setName(certificationName);
		idc.setPeriod(certificationPeriod);
		idc.setEndDate(certificationEndDate);		
				
		idc.setBusinessUnitId(organizationId);
		
		// if org, setorganizationName
		if (organizationId != null) {
			// An unknown organization leaves the business unit name null while the id stays
			// stored.
			Organization org = organizationService.getOrganization(organizationId);
            idc.setBusinessUnitName((org != null) ? org.getName() : null);			
		}
		idc.setType(certificationType);
		idc.setIncremental(incremental);

		logger.log(Level.FINE, "====> Setting configuration ");
		idc.setConfiguration(configuration);
		idc.setCertifier(certifier);
		
		logger.log(Level.FINE, "====> Trying to find whoami ");
		// An explicit creator takes precedence over the current user. The log on the next line
		// calls whoami again, so it shows the current user even when a creator was passed.
		String createUser = (null != certificationCreator)? certificationCreator : idcManager.whoami();
        logger.log(Level.FINE, "====> Found whoami " + idcManager.whoami());		
				
		// This mapping leaves createUser non-null, which matters because
		// insertGenerateScheduledEventInternal calls equals on the stored value.
		if (createUser == null || createUser.equalsIgnoreCase("quartz")) {
            // no oim username, use "SYSTEM"
            createUser = "SYSTEM";
        }
        idc.setCreateUser(createUser);
		
		idc.setCreateDate(new Date());
		idc.setIncrementalBaseDate(incrementalBaseDate);
		idc.setIncrementalWithPreviousStatus(incrementalWithPreviousStatus);
		
		idc.setCertificationState(CertificationConstants.STATE_PHASE_1);
		
		logger.log(Level.FINE, "====> Finding total phases to set ");
		// When both multi-phase and phase two are allowed, the result is FINAL_REVIEW if final
		// review is also allowed, else TWO_PHASE. If either of the first two is off, the result is
		// ONE_PHASE whatever the final review flag says.
		if (configuration.isAllowMultiPhase() && configuration.isAllowPhaseTwo()) {
			if (configuration.isAllowFinalReview()) {
				idc.setTotalPhases(TotalPhases.FINAL_REVIEW);
			} else {
				idc.setTotalPhases(TotalPhases.TWO_PHASE);
			}
		}
		else {
			idc.setTotalPhases(TotalPhases.ONE_PHASE);
		}
		
		logger.log(Level.FINE, "==> Finish initializing certification: " + certificationName);
		
		return idc;
	}	
	
	/**
	 * Prints detailed information about what certification is being processed
	 * @param message
	 * @param certification
	 */
	protected void logCertification( String message, IdentityCertification certification ) {
		// Any exception while building the message is logged at SEVERE and swallowed, so logging
		// never interrupts the caller; a null certification prints a placeholder.
		try {
			this.logger.log(Level.FINE, message + " " + ( certification != null ? certification.getName() : "[unnamed certification]" ) );
		} catch ( Exception e ) {
			this.logger.log(Level.SEVERE, "Error logging certification: ", e );
		}
	}
	
	
	/**
	 * Creates default configuration on a first time Generate. 
	 * No default values are set here.
	 */
	protected IDCConfiguration loadConfiguration() {
		return new IDCConfiguration();
	}
	
	
	
	
	/**
	 * Passes a null recipient id, so the event goes to the certification's certifier, and the
	 * returned action list is dropped.
	 */
	protected void insertGenerateScheduledEvent( IdentityCertification idc, String recipientTaskUId ) {
		insertGenerateScheduledEventInternal( idc, recipientTaskUId, null );
	}

    /**
     * Passes the given recipient id; a non-null one produces a line-item-scoped event, whose
     * returned actions are dropped here.
     */
    protected void insertGenerateScheduleEvent(IdentityCertification idc, String recipientTaskUid, Long recipientId ) {
        insertGenerateScheduledEventInternal( idc, recipientTaskUid, recipientId );
    }

    /**
     * Same as insertGenerateScheduleEvent, but returns the created task actions
     * @param idc
     * @param recipientTaskUId
     * @param recipientId
     */
    protected List<CertificationTaskAction> insertGenerateScheduledEventRetActions( IdentityCertification idc, String recipientTaskUId,
                                                                                    Long recipientId) {
        return insertGenerateScheduledEventInternal( idc, recipientTaskUId, recipientId );
    }

    /**
     * The actor is the certification's scheduler, the current user's id, or null when no user
     * matches; the actor task id is always null. Only a Role certifier sets a recipient type. With
     * no recipient id, the certifier's id is used, a plain event is written and an empty list is
     * returned. With a recipient id, the event also carries the certification's state and type,
     * and the created actions are returned.
     */
    private List<CertificationTaskAction> insertGenerateScheduledEventInternal(IdentityCertification idc, String recipientTaskUId,
                                             Long recipientId){
        Long actorId = null;
        String actorTaskUId = null;
        List <CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction>();

        // Compared case-sensitively, unlike the "quartz" check in initialize.
        if (idc.getCreateUser().equals("oiminternal")) {
            // invoked through scheduler job
            actorId = CertificationConstants.ACTION_HISTORY_SCHEDULER_ID;
        } else {
            // invoked by manual generate
            User actorUser = userService.getUserByUsername(idcManager.whoami());
            if (actorUser != null) {
                actorId = actorUser.getId();
            }
        }

        Long recipientType = null;
        if (idc.getCertifier() instanceof Role) {
            recipientType = CertificationConstants.CERTIFIER_TYPE_REVIEWERS_IN_ROLE;
        }
        if (recipientId == null) {
            recipientId = idc.getCertifier().getId();
            actionHistoryHelper.insertGenerateScheduledEvent
                    ( idc.getId(), idc.getCreateDate(), actorId, actorTaskUId, recipientId, recipientTaskUId, recipientType);
        } else {
            // create an action history record for the designated approver
            listOfCertTaskActions = actionHistoryHelper.insertGenerateScheduledEventWithLineItemScope
                    (idc.getId(), idc.getCreateDate(), actorId, actorTaskUId, recipientId,
                      recipientTaskUId, idc.getCertificationState(), idc.getType(), recipientType);
        }
        return listOfCertTaskActions;
    }


	protected void insertGenerateReassignedEvent( IdentityCertification newCert, String recipientTaskUId, IdentityCertification origCert ) {
		// The certification server is the actor, with no actor task. The recipient is the new
		// certifier, and the original certification's id links the two, so newCert needs its id
		// and certifier set.
		Long actorId = CertificationConstants.ACTION_HISTORY_CERT_SERVER_ID;
        actionHistoryHelper.insertGenerateReassignedEvent
				( newCert.getId(), newCert.getCreateDate(), actorId, null, newCert.getCertifier().getId(), recipientTaskUId, origCert.getId() );
	}
	
	
	protected void insertClaimAutomaticallyEvent( IdentityCertification idc ) {
		// Stamped with the current time rather than the certification's create date.
		Long actorId = CertificationConstants.ACTION_HISTORY_CERT_SERVER_ID; 
		actionHistoryHelper.insertClaimAutomaticallyEvent( idc.getId(), new Date(), actorId );
	}
	
	
	
	/**
	 * Fetches stored endpoints for all input names in one lookup and returns those whose stored
	 * copy is missing or older. Every other input endpoint gets the stored copy's id written into
	 * it, changing the input objects in place.
	 */
	protected List<IDCEndPoint> findAppInstancesToSnapshot( List<IDCEndPoint> idcEndPoints ) {
		Map<String, IDCEndPoint> idcEndpointMap = new HashMap<String, IDCEndPoint>();
		List<String> endpointNames = new ArrayList();		
		
		for ( IDCEndPoint ep : idcEndPoints ) {
			idcEndpointMap.put( ep.getName(), ep );
			endpointNames.add( ep.getName() );
		}
		
		Map<String, IDCEndPoint> existingEndPointsMap = new HashMap<String, IDCEndPoint>();
		List<IDCEndPoint> existingEndpoints = idcManager.getIDCEndPoints( endpointNames );
		if (existingEndpoints != null) {
			for (IDCEndPoint existingEndPoint : existingEndpoints) {
				IDCEndPoint epInMap = existingEndPointsMap.get(existingEndPoint.getName());

				// duplicate entries possible, keep the latest one
				if (epInMap == null || (epInMap != null && epInMap.getId() < existingEndPoint.getId())) {
					existingEndPointsMap.put(existingEndPoint.getName(), existingEndPoint);
				}
			}
		}

		
		List<IDCEndPoint> idcEndpointsToSnapshot = new ArrayList();
		for ( IDCEndPoint ep : idcEndPoints ) {
			IDCEndPoint existing = existingEndPointsMap.get( ep.getName() );
			// An equal date counts as current and reuses the stored id. The input's update date
			// must be non-null whenever the stored one is set.
			if ( existing == null  
			     || existing.getUpdateDate() == null
				 || ep.getUpdateDate().after(existing.getUpdateDate() ) 
				 ) {
				idcEndpointsToSnapshot.add( ep );
			} else {
				
				// already have current version of this endpoint, put in id
				ep.setId( existing.getId() );
			}
		}
		
		return idcEndpointsToSnapshot;
	}

    /**
     * Builds one endpoint per catalog entry, so instance ids without an entry yield nothing, and a
     * null result yields an empty list. The entity key must be numeric because it is parsed for
     * the endpoint id and the resource-name lookup. The certifier role and user strings must be
     * numeric when present.
     */
    protected List<IDCEndPoint> getIDCEndpoints( Set<Long> appInstanceIds, Map<Long, String> appIdResourceNameMap) {
	    List<IDCEndPoint> idcEndPoints = new ArrayList<IDCEndPoint>();

	    List<Long> entityIds = new ArrayList();
        entityIds.addAll(appInstanceIds);
        List<Catalog> catalogs = idcCatalogUtil.findCatalogs( OIMType.ApplicationInstance, entityIds );
        if ( catalogs != null ) {
            for ( Catalog catalog : catalogs ) {
                IDCEndPoint endpoint = new IDCEndPoint();
                endpoint.setName( catalog.getEntityName() );
                endpoint.setDisplayName( catalog.getEntityDisplayName() );
                endpoint.setItemRisk( catalog.getItemRisk() );
                endpoint.setAuditObjective( catalog.getAuditObjectives() );
                endpoint.setEntityType( catalog.getEntityType().getValue() );
                endpoint.setCategory( catalog.getCategoryName() );
                endpoint.setDataOwnerRole( catalog.getCertfierRole() != null ? Long.valueOf( catalog.getCertfierRole() ) : null );
                endpoint.setDataOwner( catalog.getCertifierUser() != null ? Long.valueOf( catalog.getCertifierUser() ) : null );
                endpoint.setDataOwner( catalog.getCertifierUser() != null ? Long.valueOf( catalog.getCertifierUser() ) : null );
                endpoint.setEntityDescription( catalog.getEntityDescription() );
                endpoint.setIamEndPointId( Long.parseLong( catalog.getEntityKey() ) );
                endpoint.setUpdateDate( catalog.getUpdateDate() );
                endpoint.setEntityDisplayName( catalog.getEntityDisplayName() );
                // The namespace stays unset when the map holds no resource type name for this
                // instance.
                String resourceTypeName = appIdResourceNameMap.get(Long.parseLong(catalog.getEntityKey())); 
                if ( resourceTypeName != null )
                	endpoint.setNamespaceName( resourceTypeName );
				// Application Instance UDFs
				Map<String, Object> endpointUdfMap = new HashMap<String, Object>();
				// Copies only metadata that is a user-defined field, certifiable and non-null,
				// keyed by database column name. An entry with none of these gets an empty map.
				for ( MetaData metadata : catalog.getMetadata() ) {
					if ( metadata.getMetaDataDefinition().isUdf() 
							&& metadata.getMetaDataDefinition().isCertifiable()
                            && metadata.getValue() != null) {
						endpointUdfMap.put( metadata.getMetaDataDefinition().getDbColumnName(), metadata.getValue() ) ;
					}
				}
				endpoint.setUdfMap( endpointUdfMap );
                idcEndPoints.add( endpoint );
            }
        }
        return idcEndPoints;
    }


	
	
	protected int getRequiredAccountStatus( IDCConfiguration config ) {
		// Returns 1 only for a non-null configuration whose includeActiveUsersAndAccounts is 2. A
		// null configuration or any other value, such as 0 or 1, yields 2.
		int requiredAccountStatus = 1;
		
		if ( config != null && config.getIncludeActiveUsersAndAccounts() != 2 ) {			
			requiredAccountStatus = 2;
		}
		
		return requiredAccountStatus;
	}
    
    
    /**
	 * Gets a useful boolean for if the config only dictates to include active accounts
	 * @param config
	 * @return
	 */
	protected boolean isIncludeActiveAccountsOnly( IDCConfiguration config ) {
		
		// False only when the required status is 1, that is, for a non-null configuration set to
		// 2; a null configuration yields true.
		boolean includeActiveAccountsOnly = true;
		int requiredAccountStatus = getRequiredAccountStatus( config );
		
		if ( requiredAccountStatus == 1 ) {
			includeActiveAccountsOnly = false;
		}
		
		return includeActiveAccountsOnly;
	}
		
	/**
	 * Builds the custom attributes of the certification
	 * @param idc
	 * @return
	 */
	protected Map<String,Object> getCertificationDetailsMap(IdentityCertification idc){
		Map<String,Object> customAttributesMap = new HashMap();
		// Total phases must be set, as initialize always does; the map then holds one "totalPhase"
		// entry such as "TWO_PHASE".
		String phaseInfo=idc.getTotalPhases().name();
		customAttributesMap.put("totalPhase", phaseInfo);
		return customAttributesMap;
	}
	
	
	public Long batchPurgeCertificationById(CertificationCreationContext context) {
		final String METHODNAME = "batchPurgeCertificationById";
		
		// Returns 0 when the context or its certification is missing. Otherwise it returns the
		// record count from the rollback purge of that certification's id and logs it at WARNING.
		Long numRecs = 0L;
		
		if ( null != context &&
			 null != context.getIdentityCertification() ) {
			
			Long certId = context.getIdentityCertification().getId();
			
			numRecs = idcManager.rollbackPurgeCertificationById(certId);

			logger.log(Level.WARNING, "certification job rolled back, total records " + numRecs);
		}
		
		return numRecs;
	}
	
	protected void acquire(CertificationCreationContext context) {
		// Takes one permit from the context's semaphore, blocking while none is free, so no more
		// callers proceed at once than it has permits. An interrupt is logged and the method
		// returns normally.
		Semaphore semaphore = context.getBatchWorkerSemaphore();
		try {
			logger.log(Level.FINE, "---------------> Attempting to acquire semaphore.... No of available permits: " + semaphore.availablePermits());
			semaphore.acquire();
			logger.log(Level.FINE, "---------------> Successfully acquired semaphore. No of available permits: " + semaphore.availablePermits());
		} catch (InterruptedException e) {
			logger.log(Level.FINE, "---------------> Failed to acquire semaphore...." + e.getMessage());
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Batch size accessors store any int as given.
	 */
	public int getUsersBatchSize() {
		return usersBatchSize;
	}
	public void setUsersBatchSize(int usersBatchSize) {
		this.usersBatchSize = usersBatchSize;
	}
	public int getAccountsBatchSize() {
		return accountsBatchSize;
	}
	public void setAccountsBatchSize(int accountsBatchSize) {
		this.accountsBatchSize = accountsBatchSize;
	}
	public int getRolesBatchSize() {
		return rolesBatchSize;
	}
	public void setRolesBatchSize(int rolesBatchSize) {
		this.rolesBatchSize = rolesBatchSize;
	}
	public int getPoliciesBatchSize() {
		return policiesBatchSize;
	}
	public void setPoliciesBatchSize(int policiesBatchSize) {
		this.policiesBatchSize = policiesBatchSize;
	}
	public int getResourcesBatchSize() {
		return resourcesBatchSize;
	}
	public void setResourcesBatchSize(int resourcesBatchSize) {
		this.resourcesBatchSize = resourcesBatchSize;
	}
	public int getAttributeValuesBatchSize() {
		return attributeValuesBatchSize;
	}
	public void setAttributeValuesBatchSize(int attributeValuesBatchSize) {
		this.attributeValuesBatchSize = attributeValuesBatchSize;
	}

	/**
	 * The methods above call these collaborators directly, so each one a method uses must be set
	 * before that method runs.
	 */
	public void setIdcManager(IDCManager idcManager) {
		this.idcManager = idcManager;
	}

	public IDCManager getIdcManager() {
		return idcManager;
	}

	public void setActionHistoryManager(ActionHistoryManager actionHistoryManager) {
		this.actionHistoryManager = actionHistoryManager;
	}

	public ActionHistoryManager getActionHistoryManager() {
		return actionHistoryManager;
	}
	public void setOrganizationService(OrganizationService organizationService) {
		this.organizationService = organizationService;
	}

	public OrganizationService getOrganizationService() {
		return organizationService;
	}

	public void setAccountService(AccountService accountService) {
		this.accountService = accountService;
	}

	public AccountService getAccountService() {
		return accountService;
	}

	public void setUserService(UserService userService) {
		this.userService = userService;
	}

	public UserService getUserService() {
		return userService;
	}

	public void setRoleService(RoleService roleService) {
		this.roleService = roleService;
	}

	public RoleService getRoleService() {
		return roleService;
	}

	public void setIdcUtil(CertificationUtil idcUtil) {
		this.idcUtil = idcUtil;
	}

	public CertificationUtil getIdcUtil() {
		return idcUtil;
	}

	public void setCertificationTaskService(
			CertificationTaskService certificationTaskService) {
		this.certificationTaskService = certificationTaskService;
	}

	public CertificationTaskService getCertificationTaskService() {
		return certificationTaskService;
	}

	public void setPolicyService(PolicyService policyService) {
		this.policyService = policyService;
	}

	public void setApplicationInstanceService(
			ApplicationInstanceService applicationInstanceService) {
		this.applicationInstanceService = applicationInstanceService;
	}

	public ApplicationInstanceService getApplicationInstanceService() {
		return applicationInstanceService;
	}

	public void setActionHistoryHelper(ActionHistoryHelper actionHistoryUtil) {
		this.actionHistoryHelper = actionHistoryUtil;
	}

	public ActionHistoryHelper getActionHistoryHelper() {
		return actionHistoryHelper;
	}
	
	public void setIdcCatalogUtil(IDCCatalogUtil idcCatalogUtil) {
		this.idcCatalogUtil = idcCatalogUtil;
	}

	public IDCCatalogUtil getIdcCatalogUtil() {
		return idcCatalogUtil;
	}

	public void setCertificationTaskManager(
			CertificationTaskManager certificationTaskManager) {
		this.certificationTaskManager = certificationTaskManager;
	}

	public CertificationTaskManager getCertificationTaskManager() {
		return certificationTaskManager;
	}

	public void setAppInstUsersBatchSize(int appInstUsersBatchSize) {
		this.appInstUsersBatchSize = appInstUsersBatchSize;
	}

	public int getAppInstUsersBatchSize() {
		return appInstUsersBatchSize;
	}

	/**
	 * Stores into certStatsDao; this class offers no getter for it.
	 */
	public void setCertificationStatsDao(CertificationStatsDao certificationStatsDao) {
		this.certStatsDao = certificationStatsDao;
		
	}
		
}
