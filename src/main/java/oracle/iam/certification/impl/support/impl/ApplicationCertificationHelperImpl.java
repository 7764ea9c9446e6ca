package oracle.iam.certification.impl.support.impl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.support.AbstractCertificationHelper;
import oracle.iam.certification.impl.support.ApplicationCertificationHelper;
import oracle.iam.certification.manager.ApplicationInstanceCertificationManager;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCApplicationInstance;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.ApplicationInstance;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.base.AbstractEntity;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.scheduler.vo.TaskSupport;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.util.StopWatch;

/**
 * This is a helper class for dealing with application instance certifications.
 */

public class ApplicationCertificationHelperImpl extends AbstractCertificationHelper implements ApplicationCertificationHelper {

    /** The Constant CERT_TYPE. */
    public static final String CERT_TYPE = "Application";

    /** The application instance certification manager. */
    // IDC Persistence
    protected ApplicationInstanceCertificationManager applicationInstanceCertificationManager;


    /**
     * Creates the application certification.
     *
     * @param certificationName the certification name
     * @param certifier the certifier
     * @param incremental the incremental
     * @param incrementalBaseDate the incremental base date
     * @param incrementalWithPreviousStatus the incremental with previous status
     * @param certificationPeriod the certification period
     * @param certificationEndDate the certification end date
     * @param userIds the user ids
     * @param endPointIds the end point ids
     * @param configuration the configuration
     * @param certificationCreator the certification creator
     * @param context the context
     * @return the identity certification
     * @throws AlreadyExistsException
     * @throws InvalidArgumentException the invalid argument exception
     */
    @Override
    public IdentityCertification createApplicationCertification(String certificationName, AbstractEntity certifier, boolean incremental,
            Date incrementalBaseDate, boolean incrementalWithPreviousStatus, Date certificationPeriod, Date certificationEndDate,
            Set<Long> userIds, Set<Long> endPointIds, IDCConfiguration configuration, String certificationCreator,
            CertificationCreationContext context) throws AlreadyExistsException, InvalidArgumentException {

        return createApplicationCertification(certificationName, certifier, incremental, incrementalBaseDate,
                incrementalWithPreviousStatus, null, certificationPeriod, certificationEndDate, userIds, endPointIds, configuration,
                certificationCreator, context);
    }

    /**
     * Creates the application certification.
     *
     * @param certificationName the certification name
     * @param certifier the certifier
     * @param incremental the incremental
     * @param incrementalBaseDate the incremental base date
     * @param incrementalWithPreviousStatus the incremental with previous status
     * @param businessUnitId the business unit id
     * @param certificationPeriod the certification period
     * @param certificationEndDate the certification end date
     * @param userIds the user ids
     * @param appInstanceIds the App Instance ids
     * @param configuration the configuration
     * @param certificationCreator the certification creator
     * @param context the context
     * @return the identity certification
     * @throws AlreadyExistsException
     * @throws InvalidArgumentException the invalid argument exception
     */
    @Override
    @SuppressWarnings("unchecked")
    public IdentityCertification createApplicationCertification(String certificationName, AbstractEntity certifier, boolean incremental,
            Date incrementalBaseDate, boolean incrementalWithPreviousStatus, Long businessUnitId, Date certificationPeriod,
            Date certificationEndDate, Set<Long> userIds, Set<Long> appInstanceIds, IDCConfiguration configuration,
            String certificationCreator, CertificationCreationContext context) throws AlreadyExistsException, InvalidArgumentException {
        String METHODNAME = "createApplicationCertification";
        boolean certificationHasAccounts;
        /** The key in the map is the AppInstanceId **/
        Map<Long, Long> applicationInstanceIdsToEntityIds = new HashMap<Long, Long>();
        
        TaskSupport taskObj = context.getCertificationCreationTask();
        
        // Check certifier validity
        if (!CertificationUtil.isValidCertifier(certifier)) {
            context.addMessage(LRB.getLocalizedStringByServerLocale(
                    "IAM-8030109",
                    new String[] { certificationName, certifier != null ? CertificationUtil.getCertifierDisplayName(certifier) : "" }));
            logger.warning("---> Invalid certifier selection for certification " + certificationName);
            logger.warning("---> Certifier is not valid(may be inactive user). Skipping certification " + certificationName
                    + " for this certifier: " + (certifier != null ? CertificationUtil.getCertifierDisplayName(certifier) : ""));
            return null;
        }
        // This runs before anything is persisted, so a duplicate open certification for the same
        // certifier, business unit and configuration stops creation with nothing to clean up.
        checkMultipleOpenCertifications(16, certifier.getId(), businessUnitId, configuration);
        StopWatch sw = new StopWatch();
        sw.start("createCertification");
        logger.log(Level.FINE, "---> creating " + (incremental ? "incremental" : "full") + " type 'application instance' "
                + " certification '" + certificationName + "'");
        // The literal 16 is the certification type passed here and to
        // checkMultipleOpenCertifications above; both places must use the same value.
        IdentityCertification idc = initialize(certificationName, 16, certifier, incremental,
                incrementalBaseDate, incrementalWithPreviousStatus, businessUnitId, certificationPeriod, certificationEndDate,
                configuration, certificationCreator);
        // certified high risk applications list.
        int certifyResourceOptions = configuration.getCertifyResourceOptions();
        // The instance id set is narrowed before it is used for anything, so the persisted
        // instances, the catalog lookup and the account query all see the same filtered set. Any
        // value other than 1 or 2 keeps every requested instance.
        if (certifyResourceOptions == 1) {
            /** Reduce the appInstanceIds to filter high item risk Application Instances Only **/
            appInstanceIds = applicationInstanceService.filterHighItemRiskEndpointIds(appInstanceIds);
        } else if (certifyResourceOptions == 2) {

            /** Filter High Risk App Instances with High risk Entitlements **/
            appInstanceIds = applicationInstanceService.filterHighItemRiskEntitlementEndpointIds(appInstanceIds);
        }

        int totalIDCAccounts = 0;
        certificationHasAccounts = false;

        // initialize Certification and get ID for it
        idcManager.initializeCertification(idc);
        // Previous certifications and the required account status are read once, after the new
        // certification has an id, and reused by every user batch below.
        List<IdentityCertification> previousCertifications = getPreviousCertifications(idc);
        int accountStatus = getRequiredAccountStatus(configuration);
        try {
            List<String> excludeProperties = new ArrayList<String>();
            // Application instances are read and persisted in batches of getResourcesBatchSize();
            // e.g. 250 ids with a batch size of 100 give three rounds of 100, 100 and 50.
            ListBatcher<Long> applicationInstanceIdsBatcher = new ListBatcher<Long>(appInstanceIds, getResourcesBatchSize());

            while (applicationInstanceIdsBatcher.hasValues()) {

                List<ApplicationInstance> applicationInstances = applicationInstanceService
                        .getApplicationInstancesByIds(applicationInstanceIdsBatcher.getValues());
                List<IDCApplicationInstance> idcApplicationInstances = new ArrayList<IDCApplicationInstance>();

                // Remap all properties from Application Instance to IDCApplicationInstance
                for (ApplicationInstance applicationInstance : applicationInstances) {

                    /* Copy the properties of ApplicationInstance onto corresponding idc object **/
                    IDCApplicationInstance idcApplicationInstance = new IDCApplicationInstance();

                    BeanWrapper bw = new BeanWrapperImpl(idcApplicationInstance);
                    // Properties in excludeProperties are not copied; the list is empty here, so
                    // every matching property is copied. The explicit setters that follow
                    // overwrite any values copied under the same names.
                    bw.setPropertyValues(CertificationUtil.getPropertyValues(applicationInstance, excludeProperties), true);

                    // Set a few more properties on the idc App Instance
                    // Claim Automatically if the parameter is set
                    if (configuration.isAllowAutoClaim()) {

                        // With auto claim, each instance is stored as already certified by
                        // "System" at creation time, and a claim event is recorded once the
                        // certification is complete.
                        idcApplicationInstance.setCertified(CertificationConstants.STATUS_CERTIFIED);
                        idcApplicationInstance.setCertificationDate(new Date());
                        idcApplicationInstance.setCertifiedBy("System");

                    }
                    idcApplicationInstance.setIamApplicationInstanceId(applicationInstance.getId());
                    idcApplicationInstance.setName(applicationInstance.getName());
                    idcApplicationInstance.setNamespaceName(applicationInstance.getResourceType());

                    // Instances without a catalog keep only their id, name and namespace; audit
                    // objective, data owner, risk and UDF data stay unset.
                    if (applicationInstance.getCatalog() != null) {
                        idcApplicationInstance.setAuditObjective(applicationInstance.getCatalog().getAuditObjectives());
                        idcApplicationInstance.setEntityDisplayName(applicationInstance.getCatalog().getEntityDisplayName());
                        idcApplicationInstance.setEntityType(applicationInstance.getCatalog().getEntityType().getValue());
                        idcApplicationInstance.setEntityDescription(applicationInstance.getCatalog().getEntityDescription());
                        idcApplicationInstance.setCategory(applicationInstance.getCatalog().getCategoryName());

                        // The catalog certifier user is held as a string and turned into a Long
                        // owner id; a non-numeric value throws NumberFormatException here, which
                        // the surrounding catch logs before deleting the certification.
                        idcApplicationInstance.setDataOwner(applicationInstance.getCatalog().getCertifierUser() != null ? Long
                                .valueOf(applicationInstance.getCatalog().getCertifierUser()) : null);

                        idcApplicationInstance.setItemRisk(applicationInstance.getCatalog().getItemRisk());
                        idcApplicationInstance.setUDFData(applicationInstance.getUdfAttributeMap());

                    }

                    idcApplicationInstances.add(idcApplicationInstance);
                }
                // persist idcApplicationInstance Batch
                applicationInstanceIdsToEntityIds.putAll(applicationInstanceCertificationManager
                        .persistApplicationInstanceBatch(idc, idcApplicationInstances));

                applicationInstanceIdsBatcher.next();
            }

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error persisting resources during cert creation:" + e.getMessage());
            logger.log(Level.SEVERE, this.getStackTrace(e));
            idcManager.deleteCertification(idc);
            return null;
        }

        // The catalog map is keyed by the instance key parsed from the catalog entity key, so it
        // can be joined to account.getAppInstance().getId() below. If a key appears twice, the
        // last catalog read wins.
        Map<Long, Catalog> appInstanceKeyCatalogMap = new HashMap<Long, Catalog>();
        // A null or empty instance set skips the lookup; the map stays empty and no account gets a
        // catalog.
        if (appInstanceIds != null && appInstanceIds.size() > 0) {
            List<Catalog> catalogs = idcCatalogUtil.findCatalogs(OIMType.ApplicationInstance, new ArrayList<Long>(appInstanceIds));

            if (catalogs != null) {
                for (Catalog catalog : catalogs) {
                    appInstanceKeyCatalogMap.put(Long.parseLong(catalog.getEntityKey()), catalog);
                }
            }
        }

        MTSRMStopWatches stopWatches = new MTSRMStopWatches("Stats for processing AppInstance's user accounts/entitlements");
        SRMStopWatch getUsersSW = stopWatches.getStopWatch("IDCUtil.getUsers");
        SRMStopWatch getUserAccountsSW = stopWatches.getStopWatch("AccountService.getUserAccountsByAppInstance");
        SRMStopWatch createIDCAccountsSW = stopWatches.getStopWatch("CertificationUtil.createIDCAccounts");
        SRMStopWatch persistAppInstEntUsersSW = stopWatches.getStopWatch("Persist App Instance Ent Users");

        // Batch it

        ListBatcher<Long> userIdsBatcher = new ListBatcher<Long>(userIds, getAppInstUsersBatchSize());

        // Users are handled in batches of getAppInstUsersBatchSize(), and each batch is persisted
        // before the next one starts, so a stop or failure leaves the earlier batches stored.
        while (userIdsBatcher.hasValues()) {

            long batchTime = System.currentTimeMillis();
            logger.info("createApplicationCertification: Starting batch " + userIdsBatcher.getCurrentBatchNumber() + " of "
                    + userIdsBatcher.getNumberOfBatches() + " for certification " + certificationName);
            
            // A stop request is checked before a batch starts; returning null here leaves the
            // initialized certification and earlier batches in place, because deleteCertification
            // is not called on this path.
            if (taskObj != null && taskObj.isStop()) {
            	String batchNum = "" + userIdsBatcher.getCurrentBatchNumber();
            	String numBatches = "" + userIdsBatcher.getNumberOfBatches();
            	logger.logp(Level.WARNING, this.getClass().getName(), METHODNAME, 
            			LRB.getLocalizedStringByServerLocale("IAM-8030135",
            	                new String[] {batchNum, numBatches, certificationName }));
            	return null;
	        }

            getUsersSW.resume();
            List<User> users = idcUtil.getUsers(userIdsBatcher.getValues());
            // users is counted with a null check here, but the loops below iterate it directly, so
            // a null result from getUsers throws.
            getUsersSW.suspend(users == null ? 0 : users.size());
            

            // Get all account objects of the batch's users and assign them to corresponding users
            getUserAccountsSW.resume();
            // appInstanceIds is dereferenced here without the null check used for the catalog
            // lookup, so a null set fails on the first user batch.
            Map<Long, List<Account>> userAccounts = accountService.getUserAccountsMapByAppInstanceIds(userIdsBatcher.getValues(),
                    new ArrayList(appInstanceIds), 64, false, context, accountStatus);
            Integer totalAccountsCount = 0;
            for (User gu : users) {

                // Associate User with Account List
                if (userAccounts != null) {
                    List<Account> accounts = userAccounts.get(gu.getId());

                    if (accounts != null) {

                        for (Account act : accounts) {
                            if (act.getAppInstance() != null) {
                                // Attaching the catalog lets the account builders below see the
                                // instance's catalog data, such as its risk. Accounts whose
                                // instance has no catalog entry get null.
                                Catalog appInstanceCatalog = appInstanceKeyCatalogMap.get(act.getAppInstance().getId());
                                act.getAppInstance().setCatalog(appInstanceCatalog);
                            }
                        }

                        // Accounts are appended to any the user object already holds, not
                        // substituted for them.
                        if (gu.getAccounts() != null) {
                            gu.getAccounts().addAll(accounts);
                        } else {
                            gu.setAccounts(accounts);
                        }

                        totalAccountsCount += accounts.size();

                    }
                }
            }
            getUserAccountsSW.suspend(totalAccountsCount);

            logger.log(Level.FINE, "creating IDC Users...");

            List<IDCUser> idcUsers = new ArrayList<IDCUser>();
            for (User gu : users) {
                boolean includeUserWithNoAccounts = false;
                logger.log(Level.FINE, " --> user: " + gu.getUserName());
                // only active users, and disabled users when configured, are included
                if (gu.getStatus().equals(User.UserStatus.Active)
                        || (User.UserStatus.Disabled.equals(gu.getStatus()) && configuration.getIncludeActiveUsersAndAccounts() != 0)) {

                    logger.log(Level.FINE, "ApplicationCertificationHelperImpl.createApplicationCertification(): --> user: "
                            + gu.getUserName() + " --> status: " + gu.getStatus());
                    IDCUser idcUser = idcUtil.createIDCUserFromUser(gu);

                    // get all the account attributes/entitlement values for each account.
                    List<IDCAccount> idcAccounts = null;
                    boolean includeActiveAccountsOnly = isIncludeActiveAccountsOnly(configuration);
                    /*
                     * Entitlement options: 2 = high risk accounts, 3 = accounts with only high privileged entitlements,
                     * any other value = all accounts.
                     */

                    switch (configuration.getEntitlementOption()) {
                        case 2:
                            // Cases 2 and 3 take the same flags in a different order; the argument
                            // positions must match each method's signature.
                            idcAccounts = idcUtil.createHighRiskIDCAccounts(gu, configuration.isCertifyAccountsWithNoAttributes(),
                                    includeActiveAccountsOnly);
                            // Only the default branch checks idcAccounts for null before reading
                            // its size; the two high-risk branches would throw on a null result.
                            logger.log(Level.FINE, "---> found " + idcAccounts.size() + " High Risk accounts");
                            break;
                        case 3:
                            logger.log(Level.FINE,
                                    "---> looking for accounts and only High Privileged Entitlements");
                            idcAccounts = idcUtil.createOnlyHighRiskIDCAccounts(gu, includeActiveAccountsOnly,
                                    configuration.isCertifyAccountsWithNoAttributes());
                            logger.log(Level.FINE,
                                    "---> found " + idcAccounts.size() + " High Risk account attributes");
                            break;
                        default:
                            createIDCAccountsSW.resume();
                            // Create all accounts
                            idcAccounts = CertificationUtil.createAllIDCAccounts(gu, configuration.isCertifyAccountsWithNoAttributes(),
                                    includeActiveAccountsOnly);
                            createIDCAccountsSW.suspend(idcAccounts == null ? 0 : idcAccounts.size());
                            break;
                    }

                    // do not create Idc User obj for those users who don't have any accounts to certify.
                    includeUserWithNoAccounts = (idcAccounts != null && idcAccounts.size() > 0);
                    if (idcAccounts != null && idcAccounts.size() > 0) {
                        idcUser.setAccounts(idcAccounts);
                        certificationHasAccounts = true;
                    } else {
                        logger.log(Level.FINE, "----> user '" + gu.getUserName() + "' has no accounts to certify");
                    }

                    if (includeUserWithNoAccounts) {
                        idcUsers.add(idcUser);
                    } else {
                        context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030121",
                                new String[] { idcUser.getFullName() }));
                        logger.log(Level.FINE,
                                "---> user " + idcUser.getFullName() + " has not accounts, and will not inlcluded");
                    }

                }
            }
            logger.log(Level.FINE, "created " + idcUsers.size() + " IDC Users");

            
            // A second stop check sits after the users are built and before anything for this
            // batch is persisted, so a stopped batch is never partly written.
            if (taskObj != null && taskObj.isStop()) {
            	String batchNum = "" + userIdsBatcher.getCurrentBatchNumber();
            	String numBatches = "" + userIdsBatcher.getNumberOfBatches();
            	logger.logp(Level.WARNING, this.getClass().getName(), METHODNAME, 
            			LRB.getLocalizedStringByServerLocale("IAM-8030136",
            	                new String[] {batchNum, numBatches, certificationName }));
            	return null;
	        }
            
            // IDC Persistence of the EUSR data
            persistAppInstEntUsersSW.resume();
            // The instance-to-entity map from the first phase links each account to its persisted
            // instance row, and previous certifications are passed along for incremental handling.
            Integer persistedAccountCount = applicationInstanceCertificationManager.persistApplicationInstanceEntitlementUsersBatch(idc,
                    idcUsers, previousCertifications, applicationInstanceIdsToEntityIds);
            // The running total counts the accounts that were actually persisted, not the ones
            // that were built, and it decides whether the certification survives.
            totalIDCAccounts += persistedAccountCount;
            persistAppInstEntUsersSW.suspend(persistedAccountCount);
            logger.fine(stopWatches.preetyPrintAllThreadsStopWatches());

            // Whole seconds via integer division; e.g. 2500 ms logs as 2.
            long batchTimeSecs = ((System.currentTimeMillis() - batchTime) / 1000);
            logger.info("createApplicationCertification: Finished batch " + userIdsBatcher.getCurrentBatchNumber() + " of "
                    + userIdsBatcher.getNumberOfBatches() + " for certification " + certificationName + ". Time taken: " + batchTimeSecs
                    + " (secs)");

            userIdsBatcher.next();
        }

        // When no account was persisted in any batch, the certification is deleted and null
        // returned, with the message chosen by full or incremental type.
        if (totalIDCAccounts <= 0) {
            String messageId = incremental ? "IAM-8030120"
                    : "IAM-8030119";
            context.addMessage(LRB.getLocalizedStringByServerLocale(messageId, new String[] { idc.getName() }));
            logger.log(Level.FINE, "There are no accounts to certify for certification -" + idc.getName());
            idcManager.deleteCertification(idc);
            return null;
        }
        // Populate stats tabels
        certStatsDao.insertLineItemStatsForCert(idc.getId(), idc.getType());
        // Update Certification Based in Stats
        idcManager.updateCertificationUpdateStats(idc);

        // ActionHistory and Schedule Task entries
        // update Certification with scheduleTaskUid and generate scheduled event
        String taskUid = applicationInstanceCertificationManager.initializeCertificationTask(idc);

        insertGenerateScheduledEvent(idc, taskUid);

        // A Role certifier is tagged as reviewers in role; any other certifier type passes null.
        actionHistoryHelper.insertEnterP1Event(idc, idc.getCreateDate(), taskUid,
                certifier instanceof Role ? CertificationConstants.CERTIFIER_TYPE_REVIEWERS_IN_ROLE : null);
        if (configuration.isAllowAutoClaim()) {
            insertClaimAutomaticallyEvent(idc);
        }
        idcUtil.sendNotifications(idc);
        logCertification("certification created, took " + sw, idc);
        return idc;
    }

    /**
     * Sets the application certification manager.
     *
     * @param applicationInstanceCertificationManager the new application certification manager
     */
    public void setApplicationInstanceCertificationManager(
            ApplicationInstanceCertificationManager applicationInstanceCertificationManager) {
        this.applicationInstanceCertificationManager = applicationInstanceCertificationManager;
    }

    /**
     * Gets the application certification manager.
     *
     * @return the application certification manager
     */
    public ApplicationInstanceCertificationManager getApplicationInstanceCertificationManager() {
        return applicationInstanceCertificationManager;
    }

    /**
     * Creates the cert from items.
     *
     * @param origCert the orig cert
     * @param origReviewer the orig reviewer
     * @param newReviewer the new reviewer
     * @param entityIds the entity ids
     * @param comments the comments
     * @return the identity certification
     * @throws InvalidArgumentException the invalid argument exception
     */
    @Override
    public IdentityCertification createCertFromItems(IdentityCertification origCert, User origReviewer, User newReviewer,
            Set<Long> entityIds, String comments) throws InvalidArgumentException {
        logger.fine("Creating new  application instance certification from item list based on certification: " + origCert.getName());
        logger.fine("==> Original Certifier Id: " + origReviewer.getId());
        logger.fine("==> New Certifier Id: " + newReviewer.getId());
        // A null or empty selection returns null before any new certification is created.
        if (entityIds == null || entityIds.isEmpty()) {
            logger.fine("==> Empty or null list of application instances. No items to reassign.");
            return null;
        }

        logger.fine("==> Number of entity items: " + entityIds.size());

        // The new certification needs an id before its items can be copied from origCert.
        IdentityCertification newCert = initializeNewCertForReassign(origCert, origReviewer, newReviewer);
        idcManager.initializeCertification(newCert);

        // The items are copied and the task uid returned in one call; that uid feeds the reassign
        // and action history events.
        String newTaskUid = applicationInstanceCertificationManager.populateApplicationCertificationWithItems(origCert, newCert,
                newReviewer, entityIds);
        certStatsDao.insertLineItemStatsForCert(newCert.getId(), newCert.getType());
        idcManager.updateCertificationUpdateStats(newCert);

        insertGenerateReassignedEvent(newCert, newTaskUid, origCert);
        actionHistoryHelper.insertEnterP1Event(newCert, newCert.getCreateDate(), newTaskUid,
                newCert.getCertifier() instanceof Role ? CertificationConstants.CERTIFIER_TYPE_REVIEWERS_IN_ROLE : null);
        // did the data owner have claim automatically?
        if (newCert.getConfiguration().isAllowAutoClaim()) {
            insertClaimAutomaticallyEvent(newCert);
        }
        idcUtil.sendNotifications(newCert);

        logger.fine("Created new certification from application instance item list based on certification: " + origCert.getName());

        return newCert;
    }

    /**
     * Gets the stack trace.
     *
     * @param e the e
     * @return the stack trace
     */
    private String getStackTrace(Exception e) {
        StringWriter sw = new StringWriter();
        // The full stack trace is captured as text so the SEVERE log above keeps it next to the
        // message.
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

}
