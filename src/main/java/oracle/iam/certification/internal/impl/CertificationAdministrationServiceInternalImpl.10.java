package oracle.iam.certification.internal.impl;

import commonj.work.WorkException;
import commonj.work.WorkManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

import oracle.iam.catalog.api.CatalogService;
import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.impl.CertificationAdministrationServiceImpl;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.support.ApplicationCertificationHelper;
import oracle.iam.certification.impl.support.CustomAccessReviewerHelper;
import oracle.iam.certification.impl.support.DataOwnerCertificationHelper;
import oracle.iam.certification.impl.support.RoleCertificationHelper;
import oracle.iam.certification.impl.support.UserCertificationHelper;
import oracle.iam.certification.impl.support.concurrent.UserCertificationWorker;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.manager.EventListenerManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.OBRManager;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.EventListener;
import oracle.iam.certification.vo.EventTriggerData;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.ModifiedUser;
import oracle.iam.oimcommon.api.AccountService;
import oracle.iam.oimcommon.api.OrganizationService;
import oracle.iam.oimcommon.api.RoleService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.base.AbstractEntity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.scheduler.vo.TaskSupport;

/**
 * Internal certification administration operations. These schedule user-entitlement certification
 * workers, including alternates that avoid self-certification, pass rule-set trigger data through
 * the OBR manager, and initialize certification statistics. Collaborators are supplied through the
 * setters below.
 */
public class CertificationAdministrationServiceInternalImpl extends CertificationAdministrationServiceImpl implements
        CertificationAdministrationServiceInternal  {

    private static String CLASSNAME = CertificationAdministrationServiceImpl.class.getName();
    private Logger            logger = SuperLogger.getLogger();

    private UserService userService;
    private OrganizationService organizationService;
    private CertificationUtil certificationUtil;
    private ApplicationCertificationHelper applicationCertificationHelper;
    private AccountService accountService;
    private DataOwnerCertificationHelper dataOwnerCertificationHelper;
    private RoleCertificationHelper roleCertificationHelper;
    private UserCertificationHelper userCertificationHelper;
    private RoleService roleService;
    private OBRManager obrManager;
    private EventListenerManager eventListenerManager;
    private CatalogService catalogService;
    private IDCManager idcManager;
    private CustomAccessReviewerHelper customAccessReviewerHelper;

    /**
     * Schedules a user-entitlement certification worker for one certifier. If self-certification
     * is disallowed, the certifier's and proxy's own IDs are first moved to a separate worker
     * under an alternate reviewer. Failures are recorded as messages on the context and never
     * rethrown, so the caller can go on to the next certifier.
     */
    private void createUserEntitlementCertifications(String certificationName, AbstractEntity certifier,
            Long businessUnitId, boolean incremental, Date incrementalBaseDate, boolean incrementalWithPreviousStatus,
            Date certificationPeriod, Date certificationEndDate, IDCConfiguration configuration,
            String certificationCreator, Set<Long> userIds, CertificationCreationContext context) {
        String certifierName = CertificationUtil.getCertifierDisplayName(certifier);
        try {
            // Self-certification is only checked when the certifier is a User and the
            // configuration disallows it; the instanceof test already rules out a null certifier.
            if (certifier != null && certifier instanceof User && configuration.isDisallowSelfCertification()) {
                // The certifier's proxy user may also be among the reviewed users, so it is looked
                // up here and checked alongside the certifier.
                User proxyUser = certificationUtil.getProxyUser((certifier.getId()).toString(), false);
                if ((userIds.contains(certifier.getId()) || (null != proxyUser && userIds.contains(proxyUser.getId())))) {
                    // This throws InvalidArgumentException when no alternate can be found; the
                    // generic catch below records it, and no worker is scheduled for this
                    // certifier at all.
                    final User alternateCertifier = findAlternateReviewerToAvoidSelfCertification((User) certifier,
                            configuration, certificationName);

                    if (null != alternateCertifier) {
                        Set<Long> alternateUserIds = new HashSet<Long>();
                        // The IDs are removed from the caller's userIds set in place, so the main
                        // worker scheduled below never sees them.
                        if (userIds.contains(certifier.getId())) {
                            userIds.remove(certifier.getId());
                            alternateUserIds.add(certifier.getId());
                        }

                        if (null != proxyUser && userIds.contains(proxyUser.getId())) {
                            userIds.remove(proxyUser.getId());
                            // From here on certifier refers to the proxy user, so the main worker
                            // is scheduled under the proxy. certifierName was resolved earlier and
                            // still names the original certifier in error messages.
                            certifier = proxyUser;
                            alternateUserIds.add(certifier.getId());
                        }

                        // The alternate certification is scheduled before the main one, and each
                        // takes its own semaphore permit.
                        createAlternateUserEntitlementCertification(certificationName, alternateCertifier,
                                alternateUserIds, certificationPeriod, certificationEndDate, businessUnitId,
                                configuration, certificationCreator, context);
                    }
                }
            }

            // Create certification worker and schedule it
            context.setCertificationHelper(userCertificationHelper);
            WorkManager wm = context.getWorkManager();

            // Blocks until the context's helper-worker semaphore grants a permit; this must happen
            // before the worker is scheduled.
            acquire(context);
            final UserCertificationWorker userWorker = new UserCertificationWorker(certificationName, certifier,
                    incremental, incrementalBaseDate, incrementalWithPreviousStatus, businessUnitId, certificationPeriod,
                    certificationEndDate, userIds, configuration, certificationCreator, context);
            // The worker is passed as both the Work and its WorkListener. The returned WorkItem is
            // kept in the context's work-items helper.
            context.getWorkItemsHelper().add(wm.schedule(userWorker, userWorker));
        } catch (SuperRuntimeException e) {
            // Two messages are added: a localized header naming the certification and certifier
            // ("-Single Instance-" when there is no certifier), then the text for the exception's
            // own error code.
            context.addMessage(LRB.getLocalizedStringByServerLocale(
                    "IAM-8030007",
                    new String[] {
                            certificationName,
                            certifier != null ? certifierName : "-Single Instance-" }));
            context.addMessage(LRB.DEFAULT.getString(e.getErrorCode(), e.getErrorData()));
            logger.log(Level.SEVERE, "Error while creating certification " + certificationName, e);
        } catch (Exception ex) {
            String msg = LRB.getLocalizedStringByServerLocale(
                    "IAM-8030007",
                    new String[] {
                            certificationName,
                            certifier != null ? certifierName : "-Single Instance-" });
            context.addMessage(msg);
            context.addMessage(ex.toString());
            logger.log(Level.SEVERE, "Error while creating certification " + certificationName, ex);
        }
    }

    /**
     * Alternate certifications are always full, never incremental: incremental is false, there is
     * no base date and no previous status.
     */
    private void createAlternateUserEntitlementCertification(String certificationName, User certifierManager,
            Set<Long> alternateUserIds, Date certificationPeriod, Date certificationEndDate, Long businessUnitId,
            IDCConfiguration configuration, String certificationCreator, CertificationCreationContext context)
            throws InvalidArgumentException, AlreadyExistsException, CertificationServiceException, NamingException,
            WorkException, InterruptedException {
        // Create certification worker and schedule it
        context.setCertificationHelper(userCertificationHelper);
        WorkManager wm = context.getWorkManager();

        acquire(context);
        UserCertificationWorker userWorker = new UserCertificationWorker(certificationName, certifierManager, false,
                null, false, businessUnitId, certificationPeriod, certificationEndDate, alternateUserIds, configuration,
                certificationCreator, context);
        context.getWorkItemsHelper().add(wm.schedule(userWorker, userWorker));
    }

    private void acquire(CertificationCreationContext context) {
        Semaphore semaphore = context.getHelperWorkerSemaphore();
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {

        }
    }

    private void checkAllowMultipleCertifiers(List<Long> organizationManagers, IDCConfiguration configuration) {
        if ( configuration.isAllowMultipleCertifiers()) {
            // When multiple certifiers are allowed, the list is cut down in place to its first
            // entry. An empty list throws IndexOutOfBoundsException here.
            Long firstManagerId = organizationManagers.get(0);
            organizationManagers.clear();
            organizationManagers.add(firstManagerId);
        }
    }

    /**
     * Find alternate reviewer for certification,
     * to avoid self certification. Note that the alternate reviewer
     * can be either the certifier's immediate manager or any other reviewer
     * whose ID is provided as a part of certification configuration.
     *
     * @param certifier The certifier for which an alternate reviewer is looked up.
     * @param configuration The IDC configuration for this certification.
     * @param certificationName The name of certification.
     * @return The alternate reviewer.
     * @throws InvalidArgumentException Thrown if invalid data is found
     * while searching for the alternate reviewer.
     */
    private User findAlternateReviewerToAvoidSelfCertification(User certifier, IDCConfiguration configuration,
            String certificationName) throws InvalidArgumentException {
        final String METHODNAME = "findAlternateReviewerToAvoidSelfCertification";
        Long alternateCertifierId = configuration.getAlternateCertifierId();
        // Disallowing self-certification with no alternate certifier configured is an error, code
        // IAM-8010022.
        if (null == alternateCertifierId) {
            // This means that self certification has to be disallowed
            // but alternate certifier is not defined. So we will throw exception.
            final InvalidArgumentException ex = new InvalidArgumentException("IAM-8010022",
                    new String[] { certificationName });
            logger.throwing(CLASSNAME, METHODNAME, ex);
            throw ex;

        } else {// If the alternate certifier ID is provided in config.
            User alternateCertifier = null;

            // The configured alternate ID may be the GLOBAL_USER_MANAGER constant rather than a
            // real user key. In that case the certifier's own manager is used.
            if (CertificationConstants.CERTIFIER_TYPE_GLOBAL_USER_MANAGER.equals(alternateCertifierId)) {
                // If the alternate certifier ID is GLOBAL_USER_MANAGER then certifier's manager will be the alternate
                // reviewer.
                final User certifierManager = certificationUtil.getUser(certifier.getManagerId());
                if (null == certifierManager) {
                    // throw exception if there is no manager to act as alternate manager
                    final InvalidArgumentException ex = new InvalidArgumentException("IAM-8010023", new String[] {
                            certificationName, certifier.getFirstName() });
                    logger.throwing(CLASSNAME, METHODNAME, ex);
                    throw ex;
                }

                alternateCertifier = certifierManager;
            } else {
                // get the userid provided as a part of config
                alternateCertifier = certificationUtil.getUser(configuration.getAlternateCertifierId());
                if (null == alternateCertifier) {
                    // throw exception if there is no user with the provided id
                    final InvalidArgumentException ex = new InvalidArgumentException("IAM-8010024", new String[] {
                            certificationName, (configuration.getAlternateCertifierId()).toString() });
                    logger.throwing(CLASSNAME, METHODNAME, ex);
                    throw ex;
                }

                // check if this user is equal to the certifier; if so, look for its manager, if not,
                // return this user.
                if (alternateCertifier.getId().equals(certifier.getId())) {
                    User alternateCertifierManager = certificationUtil.getUser(alternateCertifier.getManagerId());
                    if (null == alternateCertifierManager) {
                        final InvalidArgumentException ex = new InvalidArgumentException("IAM-8010022",
                                new String[] { certificationName });
                        logger.throwing(CLASSNAME, METHODNAME, ex);
                        throw ex;
                    }
                    alternateCertifier = alternateCertifierManager;
                }
            }
            return alternateCertifier;
        }
    }

    /**
     * Keeps only IDs present in userIdFilter. If nothing is dropped, the original set instance is
     * returned, not a copy. For example, userIds {1,2,3} with filter {2,3,9} gives {2,3} and logs
     * "1 userIds were filtered out by event listener".
     */
    private Set<Long> filterEventListenerUserIds(Set<Long> userIds, Set<Long> userIdFilter) {
        Set<Long> filteredUserIds = new HashSet<Long>();
        for (Long id : userIds) {
            if (userIdFilter.contains(id))
                filteredUserIds.add(id);
        }

        // If all ids are present, then keep the original set.
        if (filteredUserIds.size() == userIds.size())
            return userIds;

        logger.log(Level.FINE,
                (userIds.size() - filteredUserIds.size()) + " userIds were filtered out by event listener");
        return filteredUserIds;
    }

    /**
     * certifyUsers picks the high-risk filter: 1 for summaries, 2 for roles, 3 for resources, 4
     * for entitlements. Any other value returns userIds unchanged.
     */
    private Set<Long> filterHighRiskUserIds(Set<Long> userIds, IDCConfiguration configuration, String msg1, String msg2) {
        Set<Long> retUserIds = userIds;
        int certifyUsers = configuration.getCertifyUsers();
        String msg = null;
        switch (certifyUsers) {
        case 1:
            retUserIds = userService.filterHighRiskSummaryUserIds(userIds);
            msg = "summaries to certify.";
            break;
        case 2:
            retUserIds = userService.filterHighRiskRoleUserIds(userIds);
            msg = "roles to certify.";
            break;
        case 3:
            retUserIds = userService.filterHighRiskResourceUserIds(userIds);
            msg = "resources to certify.";
            break;
        case 4:
            retUserIds = userService.filterHighRiskEntitlementUserIds(userIds);
            msg = "entitlements to certify.";
            break;
        }
        // A null or empty result only logs a warning and is still returned. msg2 selects the
        // singular wording ("does not"); without it the plural "do not" is used.
        if (retUserIds == null || retUserIds.size() == 0) {
            StringBuilder tmpMsg = new StringBuilder(msg1);
            if (msg2 != null) {
                tmpMsg.append(msg2);
                tmpMsg.append(" does not contain users with high risk " + msg);
            } else
                tmpMsg.append(" do not contain users with high risk " + msg);
            logger.warning(tmpMsg.toString());
        }
        return retUserIds;
    }

    @Override
    public EventListener loadEventListenerByRuleSetName(String ruleSetName) throws CertificationEngineException {
        final String METHODNAME = "loadEventListenerByRuleSetName";
        EventListener listener = null;
        try {
            listener = eventListenerManager.getEventListenerByRuleSetName(ruleSetName);
        } catch (Exception e) {
            // Any failure from the manager is logged and rethrown as CertificationEngineException;
            // the other rule-set and trigger-data methods below follow the same pattern.
            CertificationEngineException ex = CertificationUtil
                    .logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
        return listener;
    }

    /**
     * process modified user object through the OBR manager
     * 
     * @param modUser modified user to process
     * @throws CertificationEngineException if exception occurs
     */
    @Override
    public void processModifiedUser(ModifiedUser modUser) throws CertificationEngineException {
        final String METHODNAME = "processModifiedUser";
        try {
            obrManager.processModifiedUser(modUser);
        } catch (Exception e) {
            CertificationEngineException ex = CertificationUtil
                    .logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
    }

    @Override
    public Integer getTriggerDataCountByRuleSetName(String ruleSetName) throws CertificationEngineException {
        final String METHODNAME = "getTriggerDataCountByRuleSetName";
        try {
            return obrManager.getTriggerDataCountByRuleSetName(ruleSetName);
        } catch (Exception e) {
            CertificationEngineException ex = CertificationUtil
                    .logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
    }

    @Override
    public List<EventTriggerData> getTriggerDataByRuleSetName(String ruleSetName)
            throws CertificationEngineException {
        final String METHODNAME = "getTriggerDataByRuleSetName";
        try {
            return obrManager.getTriggerDataByRuleSetName(ruleSetName);
        } catch (Exception e) {
            CertificationEngineException ex = CertificationUtil
                    .logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
    }

    @Override
    public List<String> getRuleSetNamesFromTriggerData() throws CertificationEngineException {
        final String METHODNAME = "getRuleSetNamesFromTriggerData";
        try {
            return obrManager.getRuleSetNamesFromTriggerData();
        } catch (Exception e) {
            CertificationEngineException ex = CertificationUtil
                    .logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
    }

    @Override
    public void deleteTriggerDataByRuleSetName(String ruleSetName) throws CertificationEngineException {
        final String METHODNAME = "deleteTriggerDataByRuleSetName";
        try {
            obrManager.deleteTriggerDataByRuleSetName(ruleSetName);
        } catch (Exception e) {
            CertificationEngineException ex = CertificationUtil
                    .logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
    }

    /**
     * @param context the certification creation context
     * @param methodName the method name that calls it
     * @param certifierName the certifier name
     * @param certName the cert name
     * @return true if this job stopped
     */
    private boolean jobStopped(CertificationCreationContext context, String methodName, String certifierName,
            String certName) {
        TaskSupport taskObj = context.getCertificationCreationTask();
        // A context with no creation task is never treated as stopped.
        if (taskObj != null && taskObj.isStop()) {
            logger.logp(
                    Level.WARNING,
                    this.getClass().getName(),
                    methodName,
                    LRB.getLocalizedStringByServerLocale("IAM-8030134",
                            new String[] { certifierName, certName }));
            return true;
        }
        return false;
    }

    public CatalogService getCatalogService() {
        // The catalog service is looked up from Platform on first use and cached in the field
        // after that.
        if(catalogService == null) {
            catalogService = (CatalogService) Platform.getService(CatalogService.class);
        }
        return catalogService;
    }

    @Override
    public List<Long> findCertificationsWithoutStatistics() throws CertificationEngineException {
        final String METHODNAME = "findCertificationsWithoutStatistics";
        logger.entering(CLASSNAME, METHODNAME);
        // No exception handling here, so any CertificationEngineException from the manager
        // propagates directly.
        List<Long> certificationIds = idcManager.findCertificationsWithoutStatistics();
        logger.exiting(CLASSNAME, METHODNAME);
        return certificationIds;
    }

    @Override
    public void initializeCertificationStatistics(Long certificationId) throws CertificationEngineException {
        final String METHODNAME = "initializeCertificationStatistics";
        logger.entering(CLASSNAME, METHODNAME);
        try {
            idcManager.initializeCertificationStatistics(certificationId);
        } catch (InvalidArgumentException iae) {
            logger.warning("Unable to find certification with id " + certificationId + " while populating statistics");
            throw CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, iae);
        } 
        logger.exiting(CLASSNAME, METHODNAME);
    }

    /**
     * @param userService the userService to set
     */
    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    /**
     * @param organizationService the organizationService to set
     */
    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

    /**
     * @param idcUtil the idcUtil to set
     */
    @Override
    public void setCertificationUtil(CertificationUtil idcUtil) {
        this.certificationUtil = idcUtil;
    }

    /**
     * @param applicationCertificationHelper the applicationCertificationHelper to set
     */
    public void setApplicationCertificationHelper(ApplicationCertificationHelper applicationCertificationHelper) {
        this.applicationCertificationHelper = applicationCertificationHelper;
    }

    /**
     * @param accountService the accountService to set
     */
    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }

    /**
     * @param dataOwnerCertificationHelper the dataOwnerCertificationHelper to set
     */
    public void setDataOwnerCertificationHelper(DataOwnerCertificationHelper dataOwnerCertificationHelper) {
        this.dataOwnerCertificationHelper = dataOwnerCertificationHelper;
    }

    /**
     * @param roleService the roleService to set
     */
    public void setRoleService(RoleService roleService) {
        this.roleService = roleService;
    }

    /**
     * @param roleCertificationHelper the roleCertificationHelper to set
     */
    public void setRoleCertificationHelper(RoleCertificationHelper roleCertificationHelper) {
        this.roleCertificationHelper = roleCertificationHelper;
    }

    /**
     * @param userCertificationHelper the userCertificationHelper to set
     */
    public void setUserCertificationHelper(UserCertificationHelper userCertificationHelper) {
        this.userCertificationHelper = userCertificationHelper;
    }

    /**
     * @param obrManager the obrManager to set
     */
    public void setObrManager(OBRManager obrManager) {
        this.obrManager = obrManager;
    }

    /**
     * @param eventListenerManager the eventListenerManager to set
     */
    @Override
    public void setEventListenerManager(EventListenerManager eventListenerManager) {
        this.eventListenerManager = eventListenerManager;
    }

    /**
     * @param customAccessReviewerHelper the customAccessReviewerHelper to set
     */
    public void setCustomAccessReviewerHelper(CustomAccessReviewerHelper customAccessReviewerHelper) {
        this.customAccessReviewerHelper = customAccessReviewerHelper;
    }

    /**
     * @param idcManager the idcManager to set
     */
    public void setIdcManager(IDCManager idcManager) {
        this.idcManager = idcManager;
    }
    
    /**
     * Check user availability.
     * 
     * @param userKey The key of the user.
     * @return true if the user is disabled or not exist, and false otherwise.
     */
    public boolean isUserDisabledOrNotExist(Long userKey) {
        // Build search criteria.
        ArrayList<Long> userKeys = new ArrayList<Long>();
        userKeys.add(userKey);
        // The certifier is fetched by a one-element key list with all user attributes.
        List<User> certifiers = certificationUtil.getUsers(userKeys, userService.getAllUserAttributes(), null);

        // Check certifier.
        if (certifiers.isEmpty())
            return true;
        // Comparing from the constant side makes a null status return false instead of throwing.
        return User.UserStatus.Disabled.equals(certifiers.get(0).getStatus());
    }
}
